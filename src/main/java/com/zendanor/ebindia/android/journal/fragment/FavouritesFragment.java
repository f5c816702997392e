/*
 * Lists a journal's favourite articles in a grid and reacts to local broadcasts about article
 * downloads. onCreate reads the journal id and gets the bookstore client. onCreateView registers
 * three LocalBroadcastManager receivers (refresh and progress, URL not found, no connection), then
 * builds the FavouritesListingAdapter with this fragment as its FavouritesHandler, so the adapter
 * can show or hide the error container. onDestroyView unregisters the receivers, so they are live
 * only while the view exists. The receivers share selection state with the adapter through its
 * static alSelectedBooks and mapSelectedBook and its instance mapSelectedView, and clear entries
 * from them when a download fails or the network is lost.
 */
package com.zendanor.ebindia.android.journal.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.StorageFactory;
import com.zendanor.ebindia.android.journal.R;
import com.zendanor.ebindia.android.journal.adapter.FavouritesListingAdapter;
import com.zendanor.ebindia.android.journal.webservice.download.ArticleDownloadService;

/**
 * Favourites Fragment
 */
public class FavouritesFragment extends Fragment implements FavouritesListingAdapter.FavouritesHandler {

    /**
     * Opened in onCreateView from the "pending_download_url" preferences file with mode 0;
     * protected, so subclasses can read it.
     */
    protected SharedPreferences pendingDownloadPrefs;
    private ServiceClient client;
    private Context mContext;
    private String journalID;
    private FavouritesListingAdapter favouritesListingAdapter;
    private RefreshArticleReceiver refreshReceiver;
    private UrlNotFoundReceiver urlNotReceiver;
    private ConnectionChange connectionchange;

    /**
     * Toggled only through the handler callbacks hideErrorMsg and showErrorMsg, which the adapter
     * invokes.
     */
    View errorMsgContainer;

    RecyclerView favouritesList;

    public FavouritesFragment() {

    }

    public static FavouritesFragment newInstance(String journalId) {
        FavouritesFragment fragment = new FavouritesFragment();
        Bundle args = new Bundle();
        args.putString("journalId", journalId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void hideErrorMsg() {
        // The adapter calls this only after onCreateView has assigned errorMsgContainer.
        errorMsgContainer.setVisibility(View.GONE);
    }

    @Override
    public void showErrorMsg() {
        errorMsgContainer.setVisibility(View.VISIBLE);
    }

    private static void doKeepDialog(Dialog dialog) {
        // Copies the dialog's current window attributes and changes only width and height to
        // WRAP_CONTENT, so the dialog sizes to its content; showAlert calls it after show().
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
    }

    /*
     * Method Name: urlNotFoundAlert
     * Method Description:In case the Url is not found
     */
    private void urlNotFoundAlert(final String itemId) {
        // The OK button dismisses the dialog and tells the adapter the item's URL was not found;
        // any failure while building or showing the dialog is printed and swallowed.
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.alert_title);
            builder.setMessage(R.string.alert_no_url);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    favouritesListingAdapter.urlNotFound(itemId);
                }
            });
            AlertDialog mDialog = builder.create();
            mDialog.show();
            // Touching outside does not dismiss the dialog; the dialog stays cancelable in other
            // ways because setCancelable is not called.
            mDialog.setCanceledOnTouchOutside(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            journalID = getArguments().getString("journalId");
        }
        // getContext is non-null here because onCreate runs after the fragment is attached.
        mContext = getContext();
        client = BookstoreClient.getInstance(mContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_favourites, container, false);
        // New receiver instances are made for each view, so onDestroyView unregisters exactly the
        // ones registered for that view.
        refreshReceiver = new RefreshArticleReceiver();
        urlNotReceiver = new UrlNotFoundReceiver();
        connectionchange = new ConnectionChange();
        Log.e("Fragement", "FavouritesFragment onCreateView ");
        pendingDownloadPrefs = getActivity().getSharedPreferences("pending_download_url", 0);
        // These action strings must match the ones the download side broadcasts, or the receivers
        // never fire.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshReceiver,
                new IntentFilter("article_downloading"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(urlNotReceiver,
                new IntentFilter("article_urlnot_found"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(connectionchange,
                new IntentFilter("article_no_connection"));
        errorMsgContainer = rootView.findViewById(R.id.error_msg_container);
        favouritesList = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        // Runs after favouritesList is found, because the adapter is attached to it there.
        setRecyclerViewAdapter();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e("onDestroyView", "FavouritesFragment onDestroyView");
        // Pairs with the three registrations in onCreateView; without it a destroyed view would
        // keep receiving broadcasts.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(urlNotReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(connectionchange);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Relies on onCreateView having created the adapter, which happens before onResume.
        favouritesListingAdapter.refreshPage();
    }

    public void prepareGridAdapter(RecyclerView recyclerView, final int spanCount) {
        if (recyclerView != null) {
            recyclerView.setLayoutManager(new GridLayoutManager(mContext, spanCount, RecyclerView.VERTICAL, false));
            recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_AUTO);
            recyclerView.setAdapter(favouritesListingAdapter);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                }
            });
        }
    }

    /**
     * Creates the adapter first, because prepareGridAdapter installs the favouritesListingAdapter
     * field. Small and normal screens get 1 column, or 2 in landscape when the checked system
     * feature is present; large and extra-large screens get 2 in portrait and 3 otherwise.
     */
    public void setRecyclerViewAdapter() {
        favouritesListingAdapter = new FavouritesListingAdapter(mContext, client, journalID, getActivity(), this);
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_SMALL ||
                (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                        == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            if ((getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) ||
                    !mContext.getPackageManager().hasSystemFeature("org.chromium.arc.device_management")) {
                prepareGridAdapter(favouritesList, 1);
            } else {
                prepareGridAdapter(favouritesList, 2);
            }
        } else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                prepareGridAdapter(favouritesList, 2);
            } else {
                //Bigger screens
                prepareGridAdapter(favouritesList, 3);
            }
        } else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                prepareGridAdapter(favouritesList, 2);
            } else {
                prepareGridAdapter(favouritesList, 3);
            }
        }

    }

    class RefreshArticleReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A "refresh" extra equal to "refreshUI" triggers a full adapter refresh and is
            // checked before the action. Any other "article_downloading" intent passes its
            // progress and bookId extras to updateProgress, and a failure there is printed and
            // ignored.
            if (intent.getStringExtra("refresh") != null && intent.getStringExtra("refresh").equals("refreshUI")) {
                Log.e("Receiver", "refresh ");
                favouritesListingAdapter.refreshPage();
            } else if (intent.getAction().equals("article_downloading")) {
                try {
                    String progress = intent.getStringExtra("progress");
                    String bookId = intent.getStringExtra("bookId");
                    Log.e("Receiver", "progress " + progress);
                    Log.e("Receiver", "bookid " + bookId);
                    favouritesListingAdapter.updateProgress(progress, bookId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // Invoked when an article url is not found
    class UrlNotFoundReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("Receiver", "UrlnotFoundReceiver FavouritesFragement");
            // Removes the item from the adapter's view map and the two static selection
            // collections, so it no longer counts as selected.
            if (intent.getAction().equals("article_urlnot_found")) {
                String itemId = intent.getStringExtra("ItemId");
                favouritesListingAdapter.urlNotFound(itemId);
                favouritesListingAdapter.mapSelectedView.remove(itemId);
                FavouritesListingAdapter.alSelectedBooks.remove(itemId);
                FavouritesListingAdapter.mapSelectedBook.remove(itemId);
                // A "canceltask" extra marks a not-found report that came from cancelling a task;
                // that case is only logged, and no alert is shown.
                String cancelTaskBookId = intent.getStringExtra("canceltask");
                if (cancelTaskBookId != null) {
                    Log.e("Receiver", "UrlnotFoundReceiver cancel the task canceltask=" + cancelTaskBookId);
                } else {
                    Log.e("Receiver", "UrlnotFoundReceiver from server");
                    // The alert is shown only while the fragment is added, visible and marked as
                    // visible to the user; otherwise the report is just logged.
                    if (isAdded() && isVisible() && getUserVisibleHint()) {
                        Log.e("Receiver", "UrlnotFoundReceiver FavouritesFragement1");
                        urlNotFoundAlert(itemId);
                    } else {
                        Log.e("Receiver", "UrlnotFoundReceiver FavouritesFragement2");
                    }
                }

            }
        }

    }

    // Shows a network alert and cancels the selected downloads when no network is available
    class ConnectionChange extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The network alert is shown first, whether or not any books are selected.
            String alertMsg = FavouritesFragment.this.getResources().getString(R.string.network_not_available);
            String title = "Network";
            showAlert(alertMsg, title);
            try {
                Storage storage = StorageFactory.getInstance(context).getStorage();
                if (FavouritesListingAdapter.alSelectedBooks != null && FavouritesListingAdapter.alSelectedBooks.size() > 0) {
                    int itemSize = FavouritesListingAdapter.alSelectedBooks.size();
                    // For each selected book, a stored download status other than 2 is rewritten
                    // as 7 with 0 and null, and status 2 is left unchanged. Every selected book
                    // then has its download cancelled and the download service stopped.
                    for (int i = 0; i < itemSize; i++) {
                        String bookId = FavouritesListingAdapter.alSelectedBooks.get(i);
                        if (storage.getBookshelfItem(bookId).getDownloadStatus() == 2) {
                            Log.e("book", "book is already downloaded");

                        } else {
                            Log.e("book", "book is in downloading/ waiting");
                            storage.updateDownloadStatus(bookId, 7, 0, null);
                        }
                        try {
                            ArticleDownloadService.cancelDownloading(bookId);
                            Intent downLoadIntent = new Intent(context, ArticleDownloadService.class);
                            // A stop request is sent once for each selected book.
                            context.stopService(downLoadIntent);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Clearing after the loop empties the static selection list and map for every
                    // adapter instance, then the list is redrawn.
                    FavouritesListingAdapter.alSelectedBooks.clear();
                    FavouritesListingAdapter.mapSelectedBook.clear();
                    favouritesListingAdapter.refreshPage();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a non-cancelable platform AlertDialog with the reader library's alert icon and OK
     * text, then resizes it to wrap its content once it is showing.
     */
    public void showAlert(String msg, String title) {
        android.app.AlertDialog objAlert = new android.app.AlertDialog.Builder(getActivity())
                .setIcon(com.zendanor.client.android.bookstore.reader.R.drawable.ic_dialog_alert)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(com.zendanor.client.android.bookstore.reader.R.string.txt_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .show();
        doKeepDialog(objAlert);
    }


}
