/*
 * Lists one journal's issues in a ViewPager with three tabs, labelled by the back, current and
 * favourite string resources, and opens on the middle tab. loadIssues reads the journal's issues
 * from local SQLite storage. If there are none, it runs the getIssues task, which fetches them
 * through the service client; either path ends in setUpViewpager. In both paths the first issue
 * becomes the current issue and the rest become back issues. initViews registers a connectivity
 * receiver, published through the static connectionCheck, and a receiver that finishes the screen
 * on a close broadcast; onDestroy unregisters both.
 */
package com.zendanor.ebindia.android.journal.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.StorageFactory;
import com.zendanor.client.android.bsa.dao.impl.SqliteStorageImpl;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.ebindia.android.journal.R;
import com.zendanor.ebindia.android.journal.adapter.IssuesViewPagerAdapter;
import com.zendanor.ebindia.android.journal.model.issue.ShelfItems;
import com.zendanor.ebindia.android.videobook.util.ConnectionCheck;

import java.util.ArrayList;
import java.util.List;

public class IPCIssuesListingActivity extends AppCompatActivity {

    public static final String TAG = "IPCIssuesListing";
    ProgressBar progressBar;
    private ImageView imgClose;
    private TextView tvJournalInfo, tvTitle;
    /**
     * Public static, so one slot is shared by every instance; onDestroy empties it only while it
     * still holds this instance's receiver.
     */
    public static ConnectionCheck connectionCheck;
    /**
     * Kept separately so onDestroy unregisters exactly the receiver this instance registered.
     */
    private ConnectionCheck ownConnectionCheck;
    RelativeLayout contentLayout;
    IntentFilter connectivityFilter;
    private String mJournalId, mJournalName,mUserId;
    private Context mContext = this;
    private ViewPager viewPager;
    private Storage storage;

    public static final int GRID_SPACE = 8;
    public static final int GRID_SPAN_PHONES = 2;
    public static final int GRID_SPAN_7_INCH_PORTRAIT = 4;
    public static final int GRID_SPAN_7_INCH_LANDSCAPE = 6;
    public static final int GRID_SPAN_10_INCH_PORTRAIT = 4;
    public static final int GRID_SPAN_10_INCH_LANDSCAPE = 6;
    public static final int GRID_SPAN_CHROME_BOOK_LAND = 5;
    public static final int GRID_SPAN_PHONES_LAND = 2;

    /**
     * Both start as empty objects so setUpViewpager always gets non-null issue holders, even when
     * no issues are found.
     */
    private ShelfItem currentIssue = new ShelfItem();
    private ShelfItems backIssues = new ShelfItems();

    private TabLayout tabLayout;

    private ServiceClient client;


    /**
     * Runs in onCreate before the intent extras are read, so nothing here can use mJournalId or
     * the other extras.
     */
    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    private void initViews(){
        imgClose = findViewById(R.id.imv_close);
        tvJournalInfo = findViewById(R.id.tvJournalInfo);
        tvTitle = findViewById(R.id.collapsing_bar_title);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        // The order of these calls fixes the page indices: 0 back, 1 current, 2 favourite. Index 1
        // is selected both here and in setUpViewpager.
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.txt_back)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.txt_current)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.txt_favourite)));
        viewPager = findViewById(R.id.viewpager);
        tabLayout.setScrollPosition(1,0f,true);
        // No adapter is attached yet; setUpViewpager selects item 1 again once it has one.
        viewPager.setCurrentItem(1);
        progressBar = findViewById(R.id.vprogressBar);
        contentLayout = findViewById(R.id.content);
        ownConnectionCheck = new ConnectionCheck(contentLayout,null,1);
        connectionCheck = ownConnectionCheck;
        connectivityFilter = new IntentFilter();
        connectivityFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // From API 33 (TIRAMISU) a runtime-registered receiver must state whether it is exported;
        // older releases use the two-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(ownConnectionCheck, connectivityFilter, Context.RECEIVER_EXPORTED);
        } else {
            this.registerReceiver(ownConnectionCheck, connectivityFilter);
        }
        // The receiver holds this activity so it can finish it when the close action arrives.
        closeReceiver = new CloseActivtyReceiver(this);
        closeActivityFilter = new IntentFilter();
        closeActivityFilter.addAction("com.LNI.CLOSE_ACTIVITY");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(closeReceiver, closeActivityFilter, Context.RECEIVER_EXPORTED);
        } else {
            this.registerReceiver(closeReceiver, closeActivityFilter);
        }
    }

    /**
     * Stored issues [I0, I1, I2] give current issue I0 and back issues [I1, I2]. A single stored
     * issue leaves the back list empty and logs it. A null or empty result starts the network task
     * instead of building the pager.
     */
    private void loadIssues() {

        SqliteStorageImpl sqlStorage = new SqliteStorageImpl(mContext);
        List<ShelfItem> AllissueItems = sqlStorage.getIssuesBasedOnJournalId(mJournalId, mContext);
        if (AllissueItems != null){
            if (AllissueItems.size() > 0){
                currentIssue = AllissueItems.get(0);
                 if (AllissueItems.size() > 1) {
                    List<ShelfItem> backItems = new ArrayList<>();
                    // Copies every item after index 0; unlike the network path, this path does not
                    // relabel product types.
                    for (int i = 1; i < AllissueItems.size(); i++) {
                        backItems.add(AllissueItems.get(i));
                    }
                    backIssues.setIssues(backItems);

                } else Log.d(TAG, "No issues for this journal");

                setUpViewpager();

            }else {
                Log.e("ISSUES","EMPTY");
                // THREAD_POOL_EXECUTOR runs the task alongside other AsyncTasks rather than on the
                // serial default executor.
                new getIssues().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


            }

        }else{
            Log.e("ISSUES","EMPTY");
            new getIssues().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Hands the tab count (3) and both issue sets to the adapter. Each call adds a fresh
     * page-change listener and tab listener, which keep the pager and tabs in step in both
     * directions. Reselecting a tab also moves the pager.
     */
    private void setUpViewpager(){

        IssuesViewPagerAdapter adapter = new IssuesViewPagerAdapter(mContext, getSupportFragmentManager(), tabLayout.getTabCount(), currentIssue, backIssues, mJournalId);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(1);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());

            }
        });

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ipc_issues_listing);
        initViews();
        // If getStorage gives null, the journal-info click handler fetches storage again.
        storage = StorageFactory.getInstance(this).getStorage();
        // Extras must be read before loadIssues, which queries by mJournalId; missing extras leave
        // these fields null.
        if (getIntent() != null) {
            mJournalId = getIntent().getStringExtra("JOURNAL_ID");
            mJournalName = getIntent().getStringExtra("JOURNAL_NAME");
            tvTitle.setText(mJournalName);
            mUserId = getIntent().getStringExtra("uid");
        }

        // client must be set before loadIssues, because the getIssues task calls it from
        // doInBackground.
        client = BookstoreClient.getInstance(this);

        setUpToolbarOptions();

        loadIssues();



    }

    private void setUpToolbarOptions() {

        // Opens journal info only when the journal is saved locally or the device is online.
        // Otherwise it shows the offline snackbar, unless one is already visible. With storage
        // present the handler reads the static ConnectionCheck.isOnline flag; otherwise it fetches
        // storage again and asks this instance's receiver.
        tvJournalInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent i;
                if (storage != null){

                    if (!storage.isJournalBookSaved(mJournalId) && !ConnectionCheck.isOnline) {
                        if (ConnectionCheck.snackbar != null && ConnectionCheck.snackbar.isShown()) {

                        } else {
                            ConnectionCheck.customSnackbar(contentLayout, null, 1);

                        }

                    }else{
                        // The journal id and user id are passed on under the same "JOURNAL_ID" and
                        // "uid" keys this activity received them with.
                        i = new Intent(mContext, IPCJournalInfoActivity.class);
                        i.putExtra("JOURNAL_ID", mJournalId);
                        i.putExtra("uid", mUserId);
                        startActivity(i);
                    }

                }else{
                    storage = StorageFactory.getInstance(IPCIssuesListingActivity.this).getStorage();

                    if (!storage.isJournalBookSaved(mJournalId) && !ownConnectionCheck.isOnline() ) {
                        if (ConnectionCheck.snackbar != null && ConnectionCheck.snackbar.isShown()) {

                        } else {
                            ConnectionCheck.customSnackbar(contentLayout, null, 1);

                        }

                    }else{
                        i = new Intent(mContext, IPCJournalInfoActivity.class);
                        i.putExtra("JOURNAL_ID", mJournalId);
                        i.putExtra("uid", mUserId);
                        startActivity(i);
                    }

                }

            }
        });

        // The close icon only finishes the activity.
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }




    /**
     * Network fallback for loadIssues: doInBackground fetches every issue of mJournalId, and
     * onPostExecute tags and splits them before building the pager.
     */
    private class getIssues extends AsyncTask<Void, Void, List<ShelfItem>> {

        List<ShelfItem> issues = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            // FLAG_NOT_TOUCHABLE blocks all touches on the window while the fetch runs;
            // onPostExecute clears it after building the pager.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            super.onPreExecute();
        }

        @Override
        protected List<ShelfItem> doInBackground(Void... voids) {

            // After an exception the initial empty list is returned, which onPostExecute treats as
            // no issues.
            try {
                issues = client.getAllIssueDetails(null, mJournalId);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return issues;
        }

        @Override
        protected void onPostExecute(List<ShelfItem> allIssues) {
            super.onPostExecute(allIssues);
            try {
                List<ShelfItem> Items = new ArrayList<>();
                // Three fetched issues become one "CURRENT ISSUE" and two "BACK ISSUE" items. A
                // null or empty result still reaches setUpViewpager, which then gets the empty
                // current issue and back-issue holder.
                if (allIssues != null && !allIssues.isEmpty()) {
                    allIssues.get(0).setProductType("CURRENT ISSUE");
                    currentIssue = allIssues.get(0);
                    if (allIssues.size() > 1) {
                        for (int i = 1; i < allIssues.size(); i++) {
                            allIssues.get(i).setProductType("BACK ISSUE");
                            Items.add(allIssues.get(i));

                        }

                        backIssues.setIssues(Items);


                    }


                } else Log.d(TAG, "No issues for this journal");

                setUpViewpager();
                progressBar.setVisibility(View.GONE);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    IntentFilter closeActivityFilter;
    CloseActivtyReceiver closeReceiver;

    @Override
    @SuppressLint("SuspiciousIndentation")
    protected void onDestroy() {
        if (ownConnectionCheck != null) {
            unregisterReceiver(ownConnectionCheck);
            // Cleared only while it still holds this instance's receiver, so a newer instance
            // keeps its own published.
            if (connectionCheck == ownConnectionCheck) {
                connectionCheck = null;
            }
        }
        // initViews always registers closeReceiver, so it is unregistered here without a check.
        unregisterReceiver(closeReceiver);

        super.onDestroy();
    }

    /**
     * Keeps the activity it was built with and finishes that instance on every broadcast it
     * receives; initViews registers it only for the close action.
     */
    public class CloseActivtyReceiver extends BroadcastReceiver{
        IPCIssuesListingActivity activity;

        CloseActivtyReceiver(IPCIssuesListingActivity activity){
            this.activity = activity;
        }
        @Override
        public void onReceive(Context context, Intent intent) {
            if(this.activity!=null){
                this.activity.finish();
            }
        }
    }

}
