/*
 * Lists the journal's favourite articles from ServiceClient and lets each row start, follow and
 * finish a download through ArticleDownloadService. refreshPage reloads the list and switches the
 * handler's empty message on or off. onBindViewHolder sets each action button from the article's
 * download status and the shared alSelectedBooks list, and registers the button in mapSelectedView
 * so updateProgress can write percentages into it. updateProgress and urlNotFound end a download:
 * the first clears the tracking entries and reloads when it gets "100", the second clears them and
 * marks the article not downloaded.
 */
package com.zendanor.ebindia.android.journal.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bsa.dao.impl.SqliteStorageImpl;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.ebindia.android.journal.R;
import com.zendanor.ebindia.android.journal.activity.IPCArticleMetaInfoActivity;
import com.zendanor.ebindia.android.journal.webservice.download.ArticleDownloadService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The journal's favourite articles. A row opens the article's meta info; its action button
 * downloads the article (status 7 or none), shows the progress while it downloads, and opens the
 * meta info, from where the reader opens it, once it is downloaded (status 2). The second button
 * takes the article out of the favourites.
 */
public class FavouritesListingAdapter extends RecyclerView.Adapter<FavouritesListingAdapter.ArticleHolder> {

    public interface FavouritesHandler {
        void hideErrorMsg();

        void showErrorMsg();
    }

    /** Articles being downloaded (or waiting), shared by all instances as the service runs on. */
    public static ArrayList<String> alSelectedBooks = new ArrayList<>();
    /**
     * Maps the id of each entry in alSelectedBooks to its article; the two are added to and
     * removed from together.
     */
    public static HashMap<String, ShelfItem> mapSelectedBook = new HashMap<>();
    /** The action button showing the progress of each article being downloaded. */
    public HashMap<String, Button> mapSelectedView = new HashMap<>();

    private final Context mContext;
    private final ServiceClient client;
    private final String journalId;
    private final Activity activity;
    private final FavouritesHandler handler;
    /**
     * Only ever replaced as a whole by refreshPage. It starts empty, so getItemCount is 0 until
     * the first refresh.
     */
    private List<ShelfItem> articles = new ArrayList<>();

    public FavouritesListingAdapter(Context context, ServiceClient client, String journalId, Activity activity,
                                    FavouritesHandler handler) {
        this.mContext = context;
        this.client = client;
        this.journalId = journalId;
        this.activity = activity;
        this.handler = handler;
    }

    /**
     * Must be called once after construction before any row appears. A null from
     * getFavoriteArticle is treated as no favourites, which shows the error message.
     */
    public void refreshPage() {
        List<ShelfItem> favourites = client.getFavoriteArticle(journalId);
        articles = favourites != null ? favourites : new ArrayList<ShelfItem>();
        if (articles.isEmpty()) {
            handler.showErrorMsg();
        } else {
            handler.hideErrorMsg();
        }
        notifyDataSetChanged();
    }

    /** "100" ends the download: the row is read again from storage, now downloaded. */
    public void updateProgress(String progress, String bookId) {
        // Only the exact string "100" ends a download. Any other value is written into the
        // registered button, for example "40" becomes "40%". A bookId with no registered button,
        // such as one whose row is not bound, is ignored.
        if ("100".equals(progress)) {
            alSelectedBooks.remove(bookId);
            mapSelectedBook.remove(bookId);
            mapSelectedView.remove(bookId);
            // The reload reads the article back from the client, now downloaded, so its button
            // shows the read label.
            refreshPage();
        } else if (mapSelectedView.get(bookId) != null) {
            mapSelectedView.get(bookId).setText(progress + "%");
        }
    }

    /** The article has no file to download: its row offers the download again. */
    public void urlNotFound(String itemId) {
        alSelectedBooks.remove(itemId);
        mapSelectedBook.remove(itemId);
        // remove hands back the button that was showing progress, if there was one, so its label
        // can be reset.
        Button action = mapSelectedView.remove(itemId);
        if (action != null) {
            action.setText(R.string.journal_download);
        }
        for (ShelfItem item : articles) {
            if (item.getId().equals(itemId)) {
                // Only the in-memory item changes, which lets the next tap on its button start a
                // new download without a reload.
                item.setDownloadStatus(7);
            }
        }
    }

    @Override
    public ArticleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ArticleHolder(LayoutInflater.from(mContext).inflate(R.layout.journal_favourite_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ArticleHolder holder, int position) {
        final ShelfItem item = articles.get(position);
        holder.name.setText(item.getName());
        holder.authors.setText(item.getExtraInfos() != null ? item.getExtraInfos().get("Authors") : null);
        // A recycled holder may still be registered for the article it showed before. Taking its
        // button out of the map's values stops progress for that article from being written into
        // this row.
        mapSelectedView.values().remove(holder.action);
        if (item.getDownloadStatus() == 2) {
            holder.action.setText(R.string.journal_read);
        } else if (alSelectedBooks.contains(item.getId())) {
            mapSelectedView.put(item.getId(), holder.action);
            holder.action.setText(item.getDownloadPercentage() + "%");
        } else {
            holder.action.setText(R.string.journal_download);
        }
        holder.action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The status is read when the button is tapped, from the same item object that
                // urlNotFound may have set to 7.
                if (item.getDownloadStatus() == 2) {
                    openMetaInfo(item);
                } else if (!alSelectedBooks.contains(item.getId())) {
                    alSelectedBooks.add(item.getId());
                    mapSelectedBook.put(item.getId(), item);
                    mapSelectedView.put(item.getId(), holder.action);
                    holder.action.setText("0%");
                    Intent download = new Intent(mContext, ArticleDownloadService.class);
                    download.putExtra("bookId", item.getId());
                    // The service reads the article id from the "bookId" extra.
                    mContext.startService(download);
                }
            }
        });
        holder.favourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes flag "0" with the current local time in yyyy-MM-dd HH:mm:ss form, then
                // reloads the list from the client.
                new SqliteStorageImpl(mContext).insert_update_favouirtes(item.getId(), journalId, "0",
                        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
                refreshPage();
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMetaInfo(item);
            }
        });
    }

    private void openMetaInfo(ShelfItem item) {
        // Row taps and the read button both open the meta info screen with the article id, meta
        // type 1 and the journal id.
        Intent intent = new Intent(activity, IPCArticleMetaInfoActivity.class);
        intent.putExtra("articleid", item.getId());
        intent.putExtra("metatype", 1);
        intent.putExtra("journalID", journalId);
        activity.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return articles.size();
    }

    /**
     * Views of the journal_favourite_item layout, looked up once per holder.
     */
    static class ArticleHolder extends RecyclerView.ViewHolder {
        TextView name, authors;
        Button action, favourite;

        ArticleHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.journal_article_name);
            authors = itemView.findViewById(R.id.journal_article_authors);
            action = itemView.findViewById(R.id.journal_article_action);
            favourite = itemView.findViewById(R.id.journal_article_favourite);
        }
    }
}
