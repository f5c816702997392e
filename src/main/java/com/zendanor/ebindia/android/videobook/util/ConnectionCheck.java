/*
 * Tracks network connectivity through a broadcast receiver and keeps the result in static fields.
 * It can also show an indefinite "network not available" snackbar on an anchor view picked by
 * hint. onReceive saves the context in static mContext, checks the active network and sets
 * isOnline. When the device is online, it dismisses the snackbar if it is showing. customSnackbar
 * builds and styles the snackbar, and isTablet reads the resource through mContext, so it returns
 * false until a broadcast has set that context.
 */
package com.zendanor.ebindia.android.videobook.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;
import com.zendanor.ebindia.android.videobook.R;

public class ConnectionCheck extends BroadcastReceiver {

	public static Snackbar snackbar;
	/**
	 * The instance check clears the static only when the dismissed bar is still the current one,
	 * so a newer snackbar is not lost.
	 */
	private static final Snackbar.Callback CLEAR_ON_DISMISS = new Snackbar.Callback() {
		@Override
		public void onDismissed(Snackbar dismissed, int event) {
			if (snackbar == dismissed)
				snackbar = null;
		}
	};
	public static boolean isOnline;
    public static int hint;
    public static Context mContext;
	RelativeLayout relativeAnchor;
	CoordinatorLayout coordinatorAnchor;

	/**
	 * hint 1 keeps the RelativeLayout anchor, hint 2 keeps the CoordinatorLayout anchor, and any
	 * other value keeps neither. hint is static, so each new instance overwrites it for all.
	 */
	public ConnectionCheck(RelativeLayout relativeAnchor,
                           CoordinatorLayout coordinatorAnchor, int hint) {

        this.hint = hint;
		if (hint == 1)
			this.relativeAnchor = relativeAnchor;
		else if (hint == 2)
			this.coordinatorAnchor = coordinatorAnchor;

	}

	public static void customSnackbar(RelativeLayout relativeAnchor,
                                CoordinatorLayout coordinatorAnchor, int hint) {
		try {
			// Any other hint keeps the previous static snackbar, or lands in the catch if none
			// is held (it is cleared once dismissed).
			if (hint == 1) {

				snackbar = Snackbar.make(relativeAnchor,
						R.string.network_not_available, Snackbar.LENGTH_INDEFINITE)
						.setAction("", null).addCallback(CLEAR_ON_DISMISS);

			} else if (hint == 2) {

				snackbar = Snackbar.make(coordinatorAnchor,
						R.string.network_not_available, Snackbar.LENGTH_INDEFINITE)
						.setAction("", null).addCallback(CLEAR_ON_DISMISS);

			}

            View sncolorView = snackbar.getView();
            sncolorView.setBackgroundColor(Color.DKGRAY);
			TextView textView = sncolorView.findViewById(R.id.snackbar_text);
			textView.setTextColor(Color.WHITE);
            textView.setGravity(Gravity.CENTER);
            // Forcing MATCH_PARENT makes the bar span the full width of its parent.
            snackbar.getView().getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;


			// Text is 15sp on tablets and 10sp otherwise.
			if (isTablet()){
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);}
			else{
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);}

			snackbar.show();



		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static boolean isTablet() {
		boolean xlarge = false;
		try {
			Resources resources = mContext.getResources();
			xlarge = resources.getBoolean(R.bool.isTablet);
		} catch (Exception e) {
			xlarge = false;
		}

		return xlarge;
	}

	/**
	 * Returns true for a network that is connected or still connecting. Any exception, such as a
	 * null mContext, yields false.
	 */
	public boolean isOnline() {
		boolean flag=false;
		try {
			ConnectivityManager cm = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			if (netInfo != null && netInfo.isConnectedOrConnecting())
			{	flag= true;
			}
			else{
				flag= false;
			}
			return flag;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// This context is what isTablet and isOnline later read through the static field.
		mContext = context;

		if (isOnline()) {
			try {
				isOnline = true;
				if (snackbar != null) {
					if (snackbar.isShown())
                        snackbar.dismiss();

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {

			// Going offline only records the flag. Showing the snackbar is left to callers of
			// customSnackbar.
			isOnline = false;
		}
	}

}
