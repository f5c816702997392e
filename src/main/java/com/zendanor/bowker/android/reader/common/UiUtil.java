/*
 * Loads font files from app assets and sets them on views. Typefaces are cached in one static
 * table keyed by asset path. The attribute-based entry point reads the path from a styled
 * attribute and hands it to the private overload, which fetches the font through the cache.
 */
package com.zendanor.bowker.android.reader.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zendanor.android.commons.log.Logger;

import java.util.Hashtable;

public class UiUtil {
	
	public static final String TAG = "UiUtil";

	private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

	/**
	 * The lock covers the check, the create and the put, so two threads cannot both create the
	 * same font. A failed load returns null and caches nothing, so the next call tries again.
	 */
	public static Typeface get(Context c, String assetPath) {
		synchronized (cache) {
			if (!cache.containsKey(assetPath)) {
				try {
					Typeface t = Typeface.createFromAsset(c.getAssets(),
							assetPath);
					cache.put(assetPath, t);
				} catch (Exception e) {
					if(Logger.isDebugLevel()){
					Log.e(TAG, "Could not get typeface '" + assetPath
							+ "' because " + e.getMessage());
					}
					return null;
				}
			}
			return cache.get(assetPath);
		}
	}

	public static void setCustomFont(View view, Context ctx,
			AttributeSet aSet, int[] attributeIdentifier, int index) {
		TypedArray a = ctx.obtainStyledAttributes(aSet, attributeIdentifier);
		String customFont = a.getString(index);
		setCustomFont(view, ctx, customFont);
		a.recycle();
	}

	private static boolean setCustomFont(View v, Context ctx,
			String asset) {
		if (TextUtils.isEmpty(asset))
			return false;
		try {
			Typeface tf = UiUtil.get(ctx, asset);
			if (v instanceof TextView) {
				TextView tv = (TextView) v;
				tv.setTypeface(tf);
			} else {
				// Other views are cast to Button, which is itself a TextView subclass, so they
				// throw ClassCastException here and the catch turns that into false.
				Button btn = (Button) v;
				btn.setTypeface(tf);
			}
		} catch (Exception e) {
			if(Logger.isDebugLevel()){
			Log.e(TAG, "Could not get typeface: " + asset, e);
			}
			return false;
		}

		return true;
	}
}
