/*
 * Lets the user create named shelves and add a book, identified by the "productid" intent extra,
 * to one of them. onCreate binds the layout, wires the buttons and attaches a ShelvesAdapter.
 * loadShelves and onResume then fetch the shelf list from the ServiceClient, and onResume also
 * pushes it into the adapter. The add button opens a dialog that writes a new shelf through
 * SqliteStorageImpl and refetches the list. The activity passes itself to the adapter as its
 * ShelfOnItemClickListener, so a chosen shelf arrives in onShelfClicked, which stores the book in
 * that shelf.
 */
package com.zendanor.client.android.bookstore.paginationActivity;

import android.content.Context;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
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
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.adapters.ShelvesAdapter;
import com.zendanor.client.android.bookstore.paginationAdapters.ShelfOnItemClickListener;
import com.zendanor.client.android.bsa.dao.impl.SqliteStorageImpl;
import com.zendanor.client.android.bsa.dao.model.Shelf;
import com.zendanor.client.android.bsa.provider.SQLLiteHelper;
import com.lexisnexisindia.LNknowlEdgeBooks.R;

import java.util.ArrayList;
import java.util.List;

public class ShelfCreateActivity extends AppCompatActivity implements ShelfOnItemClickListener {

    LinearLayout shelfLayout;
    TextView emptyText;
    ImageView closeButton;
    Toolbar toolbar;
    ShelvesAdapter shelvesAdapter;
    RecyclerView recyclerView;
    /**
     * Starts as an empty list, which is what initView hands to the adapter; later fetches reassign
     * this field and pass the result on with updateList.
     */
    List<Shelf> shelves = new ArrayList<>();
    Button addShelfButton;
    /**
     * Set only when the launching intent carries extras; onShelfClicked passes it to
     * insertBookToShelf as the book to store.
     */
    String productId;
    private ServiceClient client;
    private SQLiteDatabase db;
    private Context mContext;
    protected Context context = this;
    ActionBar actionBar;

    /**
     * Must run after setContentView, since each findViewById here looks up the
     * activity_shelf_create layout, and before anything touches shelvesAdapter or emptyText.
     */
    private void initView() {
        addShelfButton = findViewById(R.id.btn_addShelf);

        recyclerView = findViewById(R.id.recyclerview_addshelf);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        emptyText = findViewById(R.id.txt_noShelves);
        shelfLayout = findViewById(R.id.ll_addshelf);
        // On a device reporting the ARC device-management system feature while in landscape, the
        // shelf container gets a weight sum of 6 for its children's layout weights.
        boolean hasArc = context.getPackageManager().hasSystemFeature("org.chromium.arc.device_management");
        if (hasArc && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            shelfLayout.setWeightSum(6);
            shelfLayout.setWeightSum(6);

        }
        closeButton = findViewById(R.id.img_close);
        // The adapter receives this activity as its click listener, so shelf selections come back
        // through onShelfClicked.
        shelvesAdapter = new ShelvesAdapter(shelves, this, mContext);
        recyclerView.setAdapter(shelvesAdapter);
        shelvesAdapter.notifyDataSetChanged();
        addShelfButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddShelfPopup();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Reassigns the field with the client's list but does not touch the adapter; the onResume that
     * follows onCreate is what hands the list to the adapter.
     */
    private void loadShelves() {
        shelves = client.getShelfByShelfName();

    }

    /**
     * Builds a fresh dialog on each call; the close icon and a successful save dismiss it, while
     * an empty name or a failed insert leaves it open and shows a toast.
     */
    private void showAddShelfPopup() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.popup_add_shelf, null);
        builder.setView(dialogView);

        EditText itemNameEditText = dialogView.findViewById(R.id.itemNameEditText);
        Button saveButton = dialogView.findViewById(R.id.saveButton);
        ImageView close = dialogView.findViewById(R.id.img_close);
        itemNameEditText.requestFocus();

        final AlertDialog dialog = builder.create();
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leading and trailing spaces are trimmed first, so "  " counts as empty and "
                // Fiction " is saved as "Fiction".
                String shelfName = itemNameEditText.getText().toString().trim();
                if (!shelfName.isEmpty()) {
                    SqliteStorageImpl storage = new SqliteStorageImpl(ShelfCreateActivity.this);
                    // The shelf id is the current time in milliseconds as text, e.g. 1234567 ms
                    // gives "1234567"; ids stay distinct only while saves fall in different
                    // milliseconds.
                    String shelfId = System.currentTimeMillis() + "";
                    // A false result from insertShelf is reported to the user as a duplicate shelf
                    // name.
                    if (storage.insertShelf(shelfName, shelfId)) {
                        Toast.makeText(ShelfCreateActivity.this, "Shelf is created", Toast.LENGTH_SHORT).show();
                        // Refetches from the client instead of appending locally, so the adapter
                        // shows whatever list the client now returns.
                        shelves = client.getShelfByShelfName();
                        shelvesAdapter.updateList(shelves);
                        shelvesAdapter.notifyDataSetChanged();
                        // Only a non-null list reveals the shelf layout; after a null fetch the
                        // visibility stays as it was.
                        if (shelves != null) {
                            emptyText.setVisibility(View.GONE);
                            shelfLayout.setVisibility(View.VISIBLE);
                        }
                        dialog.dismiss();

                    } else {
                        Toast.makeText(ShelfCreateActivity.this, "Shelf name is already exists", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ShelfCreateActivity.this, "Please enter Shelf name", Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialog.show();
    }

    public void initToolBar() {
        toolbar = findViewById(com.zendanor.client.android.commons.R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shelf_create);
        client = BookstoreClient.getInstance(this);
        db = SQLLiteHelper.getInstance(this).getDB();
        initView();
        final Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            productId = bundle.getString("productid");
            // This check runs before loadShelves, so it sees the list from the field initializer,
            // not the client's data.
            if (shelves == null) {
                emptyText.setVisibility(View.VISIBLE);
            } else {
                productId = bundle.getString("productid");
                shelfLayout.setVisibility(View.VISIBLE);
            }
        }


        loadShelves();


    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }

    /**
     * Refreshes on every return to the foreground; a null fetch keeps the adapter's previous list
     * and shows the empty text together with the shelf layout.
     */
    @Override
    protected void onResume() {
        super.onResume();
        shelves = client.getShelfByShelfName();
        if (shelves != null) {
            shelvesAdapter.updateList(shelves);
            shelvesAdapter.notifyDataSetChanged();
        } else {
            emptyText.setVisibility(View.VISIBLE);
            shelfLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onShelfClicked(String shelfId, String shelfName) {
        // A null shelf id is ignored; otherwise the insertBookToShelf result picks the toast, and
        // false is reported as the book already being in that shelf.
        if (shelfId != null) {
            Log.i("shelfid", shelfId);
            SqliteStorageImpl storage = new SqliteStorageImpl(this);
            {
                Toast.makeText(this,storage.insertBookToShelf(productId,shelfId) ? "Book added" : "Book already exists",Toast.LENGTH_SHORT).show();
            }
        }
    }
}
