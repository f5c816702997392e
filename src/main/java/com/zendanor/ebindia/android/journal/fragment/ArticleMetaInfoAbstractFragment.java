/*
 * Shows one article passed in as a Serializable argument: its name, its authors from the extra
 * info map, its description as the abstract, and each extra meta entry as a "key: value" line. The
 * favourite button's label comes from isFavourite, which asks the client whether the article id is
 * among the journal's favourites. A tap writes the opposite flag to SQLite with a timestamp and
 * relabels the button.
 */
package com.zendanor.ebindia.android.journal.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bsa.dao.impl.SqliteStorageImpl;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.ebindia.android.journal.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The abstract view of an article (meta type 1): its name, authors, abstract and meta info, and a
 * button that adds it to or takes it out of the journal's favourites.
 */
public class ArticleMetaInfoAbstractFragment extends Fragment {

    private ShelfItem item;
    private String journalId;
    private ServiceClient client;
    private Button favouriteButton;

    /**
     * The framework needs an empty constructor to recreate the fragment; its state travels in the
     * arguments.
     */
    public ArticleMetaInfoAbstractFragment() {

    }

    public static ArticleMetaInfoAbstractFragment createInstance(ShelfItem item, String journalId, Context context,
                                                                 ServiceClient client) {
        ArticleMetaInfoAbstractFragment fragment = new ArticleMetaInfoAbstractFragment();
        Bundle args = new Bundle();
        args.putSerializable("article", item);
        args.putString("journalId", journalId);
        fragment.setArguments(args);
        // client is a plain field, not an argument, so it is lost when the framework recreates the
        // fragment; onCreate then falls back to BookstoreClient.
        fragment.client = client;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must have been set, as createInstance does; otherwise getArguments is null
        // here.
        item = (ShelfItem) getArguments().getSerializable("article");
        journalId = getArguments().getString("journalId");
        if (client == null) {
            client = BookstoreClient.getInstance(getContext());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.journal_article_meta, container, false);
        ((TextView) rootView.findViewById(R.id.journal_article_name)).setText(item.getName());
        ((TextView) rootView.findViewById(R.id.journal_article_authors)).setText(
                item.getExtraInfos() != null ? item.getExtraInfos().get("Authors") : "");
        ((TextView) rootView.findViewById(R.id.journal_article_abstract)).setText(item.getDescription());
        StringBuilder meta = new StringBuilder();
        if (item.getExtraMetaInfos() != null) {
            for (Map.Entry<String, String> entry : item.getExtraMetaInfos().entrySet()) {
                // For example, the entries Volume=12 and Issue=3 give "Volume: 12\nIssue: 3", in
                // the map's iteration order, and trim removes the final newline.
                meta.append(entry.getKey()).append(": ").append(entry.getValue()).append('\n');
            }
        }
        ((TextView) rootView.findViewById(R.id.journal_article_meta)).setText(meta.toString().trim());
        favouriteButton = rootView.findViewById(R.id.journal_article_favourite);
        showFavourite(isFavourite());
        favouriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is read again from the client when the button is tapped, not taken
                // from the label, so the write inverts whatever the client reports at that moment.
                boolean favourite = !isFavourite();
                // "1" adds the article to the favourites and "0" takes it out, with the current
                // local time in yyyy-MM-dd HH:mm:ss form.
                new SqliteStorageImpl(getContext()).insert_update_favouirtes(item.getId(), journalId, favourite ? "1" : "0",
                        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
                showFavourite(favourite);
            }
        });
        return rootView;
    }

    /**
     * Scans the favourites linearly by id; a null list counts as not a favourite.
     */
    private boolean isFavourite() {
        List<ShelfItem> favourites = client.getFavoriteArticle(journalId);
        if (favourites != null) {
            for (ShelfItem favourite : favourites) {
                if (favourite.getId().equals(item.getId())) {
                    return true;
                }
            }
        }
        return false;
    }

    private void showFavourite(boolean favourite) {
        favouriteButton.setText(favourite ? R.string.journal_unfavourite : R.string.journal_favourite);
    }
}
