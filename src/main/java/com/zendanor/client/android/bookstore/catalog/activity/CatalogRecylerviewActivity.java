/*
 * Hosts the store catalogue. createView builds the CatalogRecylerviewAdapter, registers it with
 * BaseActivity and loads the first page before attaching it to the RecyclerView. Scrolling down to
 * the bottom asks the adapter for more items. Search, "all books" and the layout toggle all act on
 * that one adapter. The adapter calls back into updateUI, UpdateInfoUI and initToolbar to set
 * visibility, the search banner and the title. BaseActivity hooks such as pause, refreshOnResume
 * and deleteDownloaded are routed to the adapter, while the hooks this screen does not use are
 * left empty.
 */
package com.zendanor.client.android.bookstore.catalog.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lexisnexisindia.LNknowlEdgeBooks.R;
import com.zendanor.android.commons.AWSEvents;
import com.zendanor.client.android.bookstore.activity.BaseActivity;
import com.zendanor.client.android.bookstore.awsanalytics.AppNameScreenAnalytics;
import com.zendanor.client.android.bookstore.catalog.adapter.CatalogRecylerviewAdapter;
import com.zendanor.client.android.bookstore.view.FullScreenDialog;

/**
 * The store catalogue as a grid or list (CatalogRecylerviewAdapter), opened from the drawer: next
 * pages load on scrolling to the end; search, sort (dialog 6), filter (dialog 7) and "all books"
 * from the menu. The adapter tells it which empty-state text to show and what title to use.
 */
public class CatalogRecylerviewActivity extends BaseActivity {

    /** true while the whole catalogue is shown; false while a filter is applied. */
    public static boolean checkMenu = true;
    /**
     * Created once in createView and reused by every menu action and lifecycle hook below.
     */
    private CatalogRecylerviewAdapter catalogAdapter;
    private RecyclerView recyclerView;
    private RelativeLayout searchInfoLayout, emptyBooksLayout;
    private TextView searchInfoText, emptyInfoText;
    private Toolbar toolbar;

    @Override
    protected void createView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_catalog_recylerview);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        recyclerView = findViewById(R.id.recycler_view);
        searchInfoLayout = findViewById(R.id.rel_info_search);
        searchInfoText = findViewById(R.id.tv_info_search);
        emptyBooksLayout = findViewById(R.id.rel_empty_books);
        emptyInfoText = findViewById(R.id.tv_empty_info);
        // The activity is passed twice, as both the arguments the adapter asks for, and the
        // analytics helper is built for it here.
        catalogAdapter = new CatalogRecylerviewAdapter(this, this, serviceClient, 20, 2, -1,
                CatalogRecylerviewAdapter.gridlayoutmode,
                new AppNameScreenAnalytics(AWSEvents.getInstance(this), this));
        // Registered with BaseActivity before the first page is loaded.
        setAdapter(catalogAdapter);
        initToolbar();
        catalogAdapter.refreshPage();
        setLayoutManager();
        recyclerView.setAdapter(catalogAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // dy > 0 is a downward scroll and canScrollVertically(1) false means the end is
                // reached, so more items are asked for only at the bottom while moving down.
                if (dy > 0 && !view.canScrollVertically(1)) {
                    catalogAdapter.additems();
                }
            }
        });
    }

    private void setLayoutManager() {
        // Two columns while the adapter is in grid mode, otherwise one column, which is a plain
        // list.
        recyclerView.setLayoutManager(new GridLayoutManager(this, catalogAdapter.getLayoutModeStatus() ? 2 : 1));
    }

    public void initToolbar() {
        initToolbar(getString(R.string.catalog_title));
    }

    public void initToolbar(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
        // Rebuilds the menu so onCreateOptionsMenu re-reads checkMenu and the layout mode.
        invalidateOptionsMenu();
    }

    /**
     * count -1: empty catalogue, 0: nothing found for the search or filter (message shown);
     * 1 and 5: books to show.
     */
    public void updateUI(int count, String message) {
        // Any positive count shows the list. Zero or -1 hides it and shows the message in the
        // empty layout instead.
        if (count > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyBooksLayout.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyBooksLayout.setVisibility(View.VISIBLE);
            emptyInfoText.setText(message);
        }
    }

    public void UpdateInfoUI(boolean search_state, String button_text) {
        // The banner is hidden when search_state is false, but its text is still set.
        searchInfoLayout.setVisibility(search_state ? View.VISIBLE : View.GONE);
        searchInfoText.setText(button_text);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.catalog_recylerview_menu, menu);
        // "All books" is offered only while checkMenu is false.
        menu.findItem(R.id.catalog_all_books).setVisible(!checkMenu);
        // The title names the mode a tap switches to; in grid mode it reads as list mode.
        menu.findItem(R.id.layoutmode_change).setTitle(
                catalogAdapter.getLayoutModeStatus() ? R.string.list_mode : R.string.grid_mode);
        SearchView searchView = (SearchView) menu.findItem(R.id.catalog_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // The offset is reset so the search results start from the first row.
                catalogAdapter.setOffSet(0);
                catalogAdapter.sortBy(3, query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false with no action means typing does nothing; only a submitted query
                // searches.
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.catalog_sort:
                showDialog(FullScreenDialog.SCREEN_SORT);
                return true;
            case R.id.catalog_category:
                showDialog(FullScreenDialog.SCREEN_CATEGORY);
                return true;
            case R.id.catalog_all_books:
                // The offset is reset and the catalogue is reloaded without a query, in the
                // current sort order.
                catalogAdapter.setOffSet(0);
                catalogAdapter.sortBy(0, null, BaseActivity.currentSortOrder);
                return true;
            case R.id.layoutmode_change:
                // A new layout manager is needed for the column count. notifyDataSetChanged
                // rebinds the rows for the new mode, and the menu rebuild updates the toggle's
                // title.
                catalogAdapter.updatelayoutmode(!catalogAdapter.getLayoutModeStatus());
                setLayoutManager();
                catalogAdapter.notifyDataSetChanged();
                invalidateOptionsMenu();
                return true;
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void handleClickEvents(View view) {
    }

    @Override
    protected void refreshOnResume() {
        // Re-registered on resume and the page reloaded, so changes made on other screens are
        // shown.
        setAdapter(catalogAdapter);
        catalogAdapter.refreshPage();
    }

    @Override
    protected void cleanup() {
        // The caller is always handed RESULT_OK.
        setResult(RESULT_OK);
    }

    @Override
    protected void updateNavigationStatus() {
    }

    @Override
    public void setConnectionAlert() {
    }

    @Override
    public void pause() {
        // logout calls this after a successful sign-out, which reloads the catalogue page.
        catalogAdapter.refreshPage();
    }

    @Override
    public void deleteDownloaded() {
        // Called by logout from its background thread.
        catalogAdapter.deleteDownloadedItem();
    }

    @Override
    public void updateUserNameAfterLogOut() {
    }

    @Override
    public void onTotalChanged(int totalItems) {
    }

    @Override
    public void expandGroupEvent(int groupPosition, boolean isExpanded) {
        // Toggles the category group, collapsing it if it is open and expanding it otherwise.
        if (isExpanded) {
            categoryList.collapseGroup(groupPosition);
        } else {
            categoryList.expandGroup(groupPosition);
        }
    }
}
