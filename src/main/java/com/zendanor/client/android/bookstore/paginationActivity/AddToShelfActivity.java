/*
 * Lists the user's shelves and lets them create a new shelf through a dialog. Tapping a shelf
 * opens MyShelvesActivity for that shelf. onCreate builds the views and toolbar, then starts
 * SyncOnlineShelves. That task fetches shelves from the service on a pool thread while a
 * "Syncing..." dialog is shown, then refreshes the list. The shelves field is reloaded from the
 * client at creation, after a successful insert, in onResume and after the sync, and each new list
 * is handed to the adapter. Leaving by back or up navigation pushes offline shelves when a network
 * is present.
 */
package com.zendanor.client.android.bookstore.paginationActivity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.BookstoreException;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.adapters.ShelvesAdapter;
import com.zendanor.client.android.bookstore.paginationAdapters.ShelfOnItemClickListener;
import com.zendanor.client.android.bsa.dao.impl.SqliteStorageImpl;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.client.android.bsa.dao.model.Shelf;
import com.zendanor.client.android.bsa.provider.SQLLiteHelper;
import com.lexisnexisindia.LNknowlEdgeBooks.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Receives shelf taps from ShelvesAdapter through ShelfOnItemClickListener.
 */
public class AddToShelfActivity extends AppCompatActivity implements ShelfOnItemClickListener {

    private ServiceClient client;
    private Context mContext;
    private SQLiteDatabase db;
    /**
     * Replaced by each reload from the client, so code holding an older list reference will not
     * see later shelves.
     */
    List<Shelf> shelves = new ArrayList<>();
    ShelvesAdapter shelvesAdapter;
    RecyclerView shelvesRecyclerView;
    Button addShelfButton;
    /**
     * Read from the "productid" extra only in the second onCreate branch, and only stored here.
     */
    String productId;
    TextView noShelvesText;
    Toolbar toolbar;
    ActionBar actionBar;
    /**
     * Created in the sync's onPreExecute; dismissed in onPostExecute and in onDestroy.
     */
    protected ProgressDialog progressDialog;
    protected Context context = this;
    /**
     * Set from the "myshelf" extra; it is false when that extra is absent, and when true the
     * toolbar title becomes "My Shelves".
     */
    boolean myShelf;
    LinearLayout addShelfLayout;

    /**
     * Must run after setContentView and after client is assigned, because it looks up views and
     * calls client.getShelfByShelfName(). The adapter gets this activity as its click listener, so
     * taps land in onShelfClicked.
     */
    private void initView() {
        addShelfButton = findViewById(R.id.btn_addShelf);

        shelvesRecyclerView = findViewById(R.id.recyclerview_addshelf);
        shelvesRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        noShelvesText = findViewById(R.id.txt_noShelves);
        addShelfLayout = findViewById(R.id.ll_addshelf);
        // The weight sum changes only when the package manager reports this feature and the screen
        // is in landscape; otherwise the layout keeps its own value.
        if (context.getPackageManager().hasSystemFeature("org.chromium.arc.device_management") && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            addShelfLayout.setWeightSum(6);
            addShelfLayout.setWeightSum(6);
        }

// Get the saved data
        shelves = client.getShelfByShelfName();
// Set the shelf data in the RecyclerView
        shelvesAdapter = new ShelvesAdapter(shelves, AddToShelfActivity.this, mContext);
        shelvesRecyclerView.setAdapter(shelvesAdapter);
        shelvesAdapter.notifyDataSetChanged();



        addShelfButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddShelfPopup();
            }
        });

    }



    /**
     * The dialog stays open on an empty name or a failed insert so the user can retry. It closes
     * only on success or through the close icon.
     */
    private void showAddShelfPopup() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.popup_add_shelf, null);
        builder.setView(dialogView);

        final EditText itemNameEditText = dialogView.findViewById(R.id.itemNameEditText);
        Button saveButton = dialogView.findViewById(R.id.saveButton);
        ImageView close = dialogView.findViewById(R.id.img_close);
        AlertDialog alertDialog;

        itemNameEditText.requestFocus();
        // The dialog is created before the listeners are attached because both click handlers
        // dismiss this same instance.
        alertDialog = builder.create();

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes input such as "   " empty, so it is rejected by the check below.
                String shelfName = itemNameEditText.getText().toString().trim();
                if (!shelfName.isEmpty()) {

                    SqliteStorageImpl sqliteStorage = new SqliteStorageImpl(AddToShelfActivity.this);
                    // The creation date is stored as the current epoch milliseconds written as
                    // decimal text.
                    String creationDate = System.currentTimeMillis() + "";
                    // A false result from insertShelf is reported to the user as a name that
                    // already exists.
                    boolean shelfAdded = sqliteStorage.insertShelf(shelfName, creationDate);
                    if (shelfAdded) {
                        Toast.makeText(AddToShelfActivity.this, "Shelf is created", Toast.LENGTH_SHORT).show();
                        // The list is reloaded from the client rather than appended locally, so it
                        // comes back in whatever order the client returns.
                        shelves = client.getShelfByShelfName();
                        shelvesAdapter.updateList(shelves);
                        shelvesAdapter.notifyDataSetChanged();
                        if (shelves != null) {
                            noShelvesText.setVisibility(View.GONE);
                            addShelfLayout.setVisibility(View.VISIBLE);
                        }
                        alertDialog.dismiss();
                    } else {
                        Toast.makeText(AddToShelfActivity.this, "Shelf name is already exists", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(AddToShelfActivity.this, "Please enter Shelf name", Toast.LENGTH_SHORT).show();

                }

            }
        });

        alertDialog.show();
    }

    /**
     * Enabling home-as-up shows the toolbar's up arrow; pressing it reaches onSupportNavigateUp.
     */
    public void initToolBar() {
        toolbar = findViewById(com.zendanor.client.android.commons.R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if(actionBar!=null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

    }

    /**
     * Returns true only when there is active network info that is connected or connecting. Null
     * network info or any thrown exception yields false.
     */
    public boolean isOnline()
    {
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            return netInfo != null && netInfo.isConnectedOrConnecting();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    @Override
    public void onBackPressed() {
        // Offline-created shelves are pushed on leaving, off the UI thread; a BookstoreException
        // is only logged.
        if (isOnline()){
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        client.syncOfflineShelves("");
                    } catch (BookstoreException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        super.onBackPressed();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_to_shelf);
        // The client has to be assigned before initView, which reads shelves from it.
        client = BookstoreClient.getInstance(this);
        db = SQLLiteHelper.getInstance(this).getDB();
        initView();
        initToolBar();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            myShelf = extras.getBoolean("myshelf");
            // With myShelf set, only the add-shelf row is shown. Otherwise, a non-null list also
            // replaces the toolbar title with the launch logo. A null list shows the no-shelves
            // text. None of these branches runs when the intent has no extras.
            if (myShelf && shelves!=null){
                addShelfLayout.setVisibility(View.VISIBLE);
            }
            else if (shelves!=null){
                productId = extras.getString("productid");
                addShelfLayout.setVisibility(View.VISIBLE);
                actionBar.setDisplayShowTitleEnabled(false);
                actionBar.setLogo(com.zendanor.ebindia.android.journal.R.drawable.launch_icon);
            }
            else {
                noShelvesText.setVisibility(View.VISIBLE);
            }
        }
        if (myShelf){
            Objects.requireNonNull(getSupportActionBar()).setTitle("My Shelves");
        }
        try {
            // Started only after initView, because onPreExecute shows the dialog on this activity
            // and onPostExecute updates the adapter. Running on the thread pool keeps it from
            // waiting behind other AsyncTasks on the serial executor.
            SyncOnlineShelves syncOnlineShelves = new SyncOnlineShelves();
            syncOnlineShelves.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here also picks up changes made in MyShelvesActivity when the user returns to
        // this screen.
        shelves = client.getShelfByShelfName();
        shelvesAdapter.updateList(shelves);
        shelvesAdapter.notifyDataSetChanged();
        if (shelves == null) {
            noShelvesText.setVisibility(View.VISIBLE);
            addShelfLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        // The sync's dialog goes with the window; its later dismiss in onPostExecute does nothing.
        progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onShelfClicked(String shelfId, String shelfName) {

        // The shelf's id and name go to MyShelvesActivity as the "shelfid" and "shelfname" extras.
        Intent intent = new Intent(AddToShelfActivity.this, MyShelvesActivity.class);
        intent.putExtra("shelfid", shelfId);
        intent.putExtra("shelfname", shelfName);
        startActivity(intent);
    }

    @Override
    public boolean onSupportNavigateUp() {

        // Up navigation goes through onBackPressed so the offline-shelf sync runs for both ways of
        // leaving.
        onBackPressed();
        return true;
    }

    /**
     * The Exception result is always null, because doInBackground only logs a BookstoreException.
     * onPostExecute therefore reloads the list the same way whether or not the fetch succeeded.
     */
    public class SyncOnlineShelves extends AsyncTask<String, String, Exception> {

        List<EpubSelectionItem> epubSelectionItems = new ArrayList<EpubSelectionItem>();

        @Override
        protected Exception doInBackground(String... arg0) {

            try {
                // Offline, the fetch is skipped, and onPostExecute still runs, which reloads the
                // list and closes the dialog.
                if (isOnline()){
                epubSelectionItems = BookstoreClient.getInstance(AddToShelfActivity.this)
                        .syncOnlineShelves("");}
            } catch (BookstoreException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
        }

        @SuppressLint("NewApi")
        @Override
        protected void onCancelled(Exception e) {
            // Runs on cancellation instead of onPostExecute, so the reload and the dialog dismiss
            // in onPostExecute do not happen on that path.
            Log.i("", "Inside OnCancelled::" + e);

            super.onCancelled(e);
        }

        @Override
        protected void onPostExecute(Exception result) {
             // Runs on the UI thread after the background fetch and reads the shelves back from
             // the client rather than from epubSelectionItems.
             shelves = client.getShelfByShelfName();
            shelvesAdapter.updateList(shelves);
            progressDialog.dismiss();
            if (shelves != null) {
                noShelvesText.setVisibility(View.GONE);
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            // Shown on the UI thread before doInBackground starts; the dialog is kept in the
            // activity field so both onPostExecute and onDestroy can dismiss it.
            progressDialog = ProgressDialog.show(context, null, "Syncing...");
            super.onPreExecute();
        }

    }
}
