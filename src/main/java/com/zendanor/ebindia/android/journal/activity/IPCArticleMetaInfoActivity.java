/*
 * Shows one article's meta information in a fragment and, when the article has been downloaded,
 * offers a toolbar icon that opens its file in a PDF viewer or an EPUB reader. onCreate reads the
 * launch extras, builds the SQLite storage and the toolbar, then lets initview fill the fragment
 * container. It also registers a connectivity receiver and publishes it through the static
 * connectionCheck until onDestroy. openArticle takes the key and iv saved in the
 * "pending_download_url" preferences and picks the viewer from the item's format. For a PDF it
 * takes the password either from that key or from the decrypted stored key, depending on the
 * login-level setting.
 */
package com.zendanor.ebindia.android.journal.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.reader.activity.ReaderActivity;
import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.StorageFactory;
import com.zendanor.client.android.bsa.dao.impl.SqliteStorageImpl;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.ebindia.android.journal.R;
import com.zendanor.ebindia.android.journal.fragment.ArticleMetaInfoAbstractFragment;
import com.zendanor.ebindia.android.videobook.util.ConnectionCheck;
import com.zendanor.ioffline.sdk.eservice.crypto.DecryptionTool;
import com.zendanor.pdftron.PDFTronActivity;

import java.io.File;
import java.util.Map;

public class IPCArticleMetaInfoActivity extends AppCompatActivity {


    Toolbar toolbar;
    ImageView tocImageView, readerImageView;
    CoordinatorLayout coordinatorLayout;
    FrameLayout articleContainer;
    IntentFilter connectivityFilter;
    /**
     * Public static, so one slot is shared by every instance of this activity; onDestroy empties
     * it only while it still holds this instance's receiver.
     */
    public static ConnectionCheck connectionCheck;
    /**
     * Kept apart from the static field so onDestroy unregisters exactly the receiver this instance
     * registered, even after the static slot has been replaced.
     */
    private ConnectionCheck ownConnectionCheck;
    String articleId, metaValue, journalId = "";
    /**
     * Filled by openArticle from the pending-download preferences; as fields they keep an earlier
     * value, or null, when the item has no preference entry.
     */
    private String iv_string, key_string;
    int metaType;
    private Context mContext;
    SqliteStorageImpl storage;
    protected SharedPreferences pendingDownloadPrefs;




    @Override
    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.article_meta_info);
        coordinatorLayout = findViewById(R.id.coordinatorlayout);
        articleContainer = findViewById(R.id.fl_article);
        pendingDownloadPrefs = getSharedPreferences("pending_download_url", Context.MODE_PRIVATE);
        // Must run before initview, which needs articleId and metaType.
        getIntentExtras();
        mContext = this;
        // mContext is assigned just above because the storage and, later, the fragment and service
        // client are built from it.
        storage = new SqliteStorageImpl(mContext);
        // initToolbar must come before initview: initview shows readerImageView, and that field is
        // only assigned inside initToolbar.
        initToolbar();
        initview(metaType);

        // Both fields get the same receiver before registration, so onDestroy can later tell
        // whether another instance has replaced the static one.
        connectionCheck = new ConnectionCheck(null, coordinatorLayout, 2);
        ownConnectionCheck = connectionCheck;
        connectivityFilter = new IntentFilter();
        connectivityFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // From API 33 (TIRAMISU) a receiver registered at runtime must state whether it is
        // exported; older releases use the two-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(ownConnectionCheck, connectivityFilter, Context.RECEIVER_EXPORTED);
        } else {
            this.registerReceiver(ownConnectionCheck, connectivityFilter);
        }


    }

    /**
     * Shows a one-button alert with the subscribe-no-data message; OK only dismisses it.
     */
    private void SubscribedNoData() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.alert_title);
        builder.setMessage(R.string.subscribe_no_data);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * A missing "metatype" defaults to 1, the only case initview handles; missing string extras
     * become null, which also replaces journalId's empty-string default.
     */
    private void getIntentExtras() {
        Intent intent = getIntent();
        articleId = intent.getStringExtra("articleid");
        metaType = intent.getIntExtra("metatype", 1);
        metaValue = intent.getStringExtra("metavalue");
        journalId = intent.getStringExtra("journalID");

    }

    /**
     * The toolbar becomes the action bar with a custom back indicator and no title. The reader
     * icon starts hidden, and initview reveals it for downloaded articles.
     */
    private void initToolbar() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayShowTitleEnabled(false);
            ab.setHomeAsUpIndicator(R.drawable.journal_back);
            ab.setDisplayHomeAsUpEnabled(true);
        }
        // The navigation icon behaves like the system back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tocImageView = (ImageView) toolbar.findViewById(R.id.imv_article_reader_toc);
        readerImageView = (ImageView) toolbar.findViewById(R.id.imv_article_reader);

        readerImageView.setVisibility(View.GONE);
        tocImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Storage shelfStorage = StorageFactory.getInstance(IPCArticleMetaInfoActivity.this).getStorage();
                CatalogItem catalogItem = shelfStorage.getBookshelfItem(articleId);
                if (catalogItem.getIssueType() != null && catalogItem.getIssueType().equals("AOP")) {

                } else {

                }

            }
        });
        readerImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the item from the SqliteStorageImpl built in onCreate and hands it to
                // openArticle.
                openArticle(storage.getBookshelfItem(articleId));

            }
        });


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }


    /**
     * Every menu selection is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return true;
    }

    @Override
    protected void onDestroy() {

        // unregisterReceiver throws if the receiver is not registered; any exception here is
        // ignored so super.onDestroy still runs.
        try {

            if (ownConnectionCheck != null) {
                unregisterReceiver(ownConnectionCheck);
            }
            // The static reference is cleared only when it still points at this instance's
            // receiver, so a newer instance's receiver stays published.
            if (connectionCheck == ownConnectionCheck) {
                connectionCheck = null;
            }

        } catch (Exception e) {
        }

        super.onDestroy();
    }

    /**
     * Only metaType 1 is handled: the article is loaded from storage and shown through
     * ArticleMetaInfoAbstractFragment in fl_article; any other value leaves the container empty.
     */
    private void initview(int metaType) {


        switch (metaType) {
            case 1:

                ShelfItem item = storage.getArticleItem(articleId);
                Map<?, ?> extraMeta = item.getExtraMetaInfos();
                // A downloaded article shows the reader icon, which opens it.
                if (item.getDownloadStatus() == 2) {
                    readerImageView.setVisibility(View.VISIBLE);
                }
                // The extra meta map is only logged, by its size or its absence; the fragment
                // receives the whole item either way.
                if (extraMeta == null) {
                    Log.e("ArticleMeta", " Article meta info is null");
                } else {
                    Log.e("ArticleMeta", " Article meta info is not null and size is " + extraMeta.size());
                }

                final ServiceClient client = BookstoreClient.getInstance(mContext);
                ArticleMetaInfoAbstractFragment fragment = ArticleMetaInfoAbstractFragment.createInstance(item, journalId, mContext, client);
                // replace swaps out any fragment already in fl_article instead of stacking a
                // second one.
                getSupportFragmentManager().beginTransaction().replace(R.id.fl_article, fragment).commit();

                break;

        }


    }

    private void openArticle(ShelfItem item) {

        // The preference key joins the item id and format with "_", so id A1 with format F gives
        // "A1_F".
        if (pendingDownloadPrefs.contains(item.getId() + "_" + item.getFormat())) {
            // stored value holds the key and the iv separated by '@'
            String urlPassword = pendingDownloadPrefs.getString(item.getId()
                    + "_" + item.getFormat(),
                    "");
            // Index 0 of the split is skipped, index 1 becomes the key and index 2 the iv, so the
            // stored value must have at least three '@'-separated parts.
            String[] getIntentData = urlPassword.split("@");
            key_string = getIntentData[1];
            iv_string = getIntentData[2];
        }
        // This local storage shadows the field and comes from StorageFactory, not from the
        // SqliteStorageImpl built in onCreate.
        Storage storage = StorageFactory.getInstance(this).getStorage();
        item.setBookType(8);
        // The format picks the viewer: PDF goes to PDFTronActivity, EPUB goes to ReaderActivity,
        // and anything else only gets a toast.
        if (item.isPDF()) {
            System.out.println("Inside On Post Execute  PDF Block");
            // The PDF path reloads the item from shelf storage and takes the file location from
            // that copy.
            ShelfItem bookshelfItem = storage.getBookshelfItem(item.getId());
            bookshelfItem.setBookType(8);
            String downloadPath = bookshelfItem.getDownloadedFileLocation();
            Uri fileLocationUri = Uri.fromFile(new File(bookshelfItem.getDownloadedFileLocation()));
            String fileLocation = downloadPath;
            boolean isLN = false;
            try {
                // Any "loginlevel" value other than "1" uses key_string from the preferences as
                // the password. A value of "1" or a missing setting uses the item's stored key,
                // decrypted with DecryptionTool.
                String retailLogin = BookstoreClient.getInstance(mContext).getSetting().get("loginlevel");
                if (retailLogin != null && !retailLogin.equals("1"))
                    isLN = true;
                else
                    isLN = false;

                if (isLN) {
                    String pwd = key_string;
                    Intent intentViewer = new Intent(this.mContext, PDFTronActivity.class);
                    intentViewer.putExtra("filePath", fileLocation);
                    intentViewer.putExtra("password", pwd);
                    intentViewer.putExtra("bookId", bookshelfItem.getId());
                    this.mContext.startActivity(intentViewer);
                } else {

                    String bkString = bookshelfItem.getEncKey();
                    // Without a stored key no viewer starts, and the method returns with only a
                    // log line.
                    if (bkString == null) {
                        Log.d("RetailUser", "BK string is empty");
                        return;
                    } else {

                        String pwd = DecryptionTool.decryptRetailUserString(bkString);
                        Intent intentViewer = new Intent(this.mContext, PDFTronActivity.class);

                        // set your file path
                        intentViewer.putExtra("filePath", fileLocation);
                        intentViewer.putExtra("password", pwd);
                        intentViewer.putExtra("bookId", bookshelfItem.getId());

                        this.mContext.startActivity(intentViewer);

                    }

                }

            } catch (Exception e) {
                // Any failure while opening the PDF is printed and shown as a toast, and no viewer starts.
                e.printStackTrace();
                Toast.makeText(this, "Unable to open the article", Toast.LENGTH_SHORT).show();
            }

        } else if (item.isEPUB()) {

            // The EPUB path shows a long toast, then starts ReaderActivity with the item under two
            // extra names plus the iv, the key and the stored key.
            Toast.makeText(this, this.getResources().getString(com.zendanor.client.android.bookstore.reader.R.string.opening_book), Toast.LENGTH_LONG).show();

            Intent intent = new Intent();
            intent.setClass(this, ReaderActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP reuses a ReaderActivity already in the task and finishes the
            // activities above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("com.zendanor.ebindia.android.bookstore.reader.shelf", item);
            intent.putExtra("app.bookid", item.getId());
            intent.putExtra("app.mybookshelfitem", item);
            intent.putExtra("iv_string", iv_string);
            intent.putExtra("key_string", key_string);
            intent.putExtra("BK_string", item.getEncKey());
            startActivity(intent);

            // Finishing here takes this screen off the back stack, so leaving the reader does not
            // return to the meta-info page.
            finish();
        } else
            Toast.makeText(this, getResources().getString(R.string.file_not_supported), Toast.LENGTH_SHORT).show();

    }

}
