/*
 * Shows bookmarked audio entries in a RecyclerView. Each row has an order number, title, duration,
 * the date the bookmark was added, a show more/less toggle for long titles, and a delete icon.
 * Whether a title is expanded is kept in the static showMoreState map, so it outlives rebinds; any
 * row click clears the map. Deleting a row removes it from the list and clears its bookmark flag
 * in AudioMetaData through updateBookmark. When the last bookmark goes, the adapter resets the
 * static fields of AudioPlayerFragment so the player list is shown again.
 */
package com.zendanor.audioebookreader;

import android.app.Application;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class BookmarkAdapter extends RecyclerView.Adapter<BookmarkAdapter.MyViewHolder> {

    private String TAG = getClass().getSimpleName();
    /**
     * Index of the highlighted, bold row, or NO_POSITION for none; change it through setSelection
     * so the old and new rows both rebind.
     */
    public int selectedPos = RecyclerView.NO_POSITION;
    /**
     * Stored by updateProgress and reset to 0 by setSelection; it is only logged when the selected
     * row binds.
     */
    private float progress = 0;
    private List<Audio> bookmarkAudioList;
    private final ClickListener listener;
    private String playPause = "pause";
    /**
     * Read once in the constructor; updateBookmark uses it to find the database file, so a later
     * change in storage is not picked up.
     */
    public String databaseName;
    private Boolean selectItem = false;
    private Application appContext;
    /**
     * The toggle's visible label is its state: the click handler compares the label with this text
     * to decide whether to expand or collapse.
     */
    private String showMore = "Show more";
    private String showLess = "Show less";
    /**
     * Collapsed titles are limited to this many lines, while expanded ones are allowed 100.
     */
    private int maxLines = 3;
    /**
     * The only value ever put into showMoreState; a missing key means collapsed.
     */
    public final int STATE_EXPAND = 1;
    // keyed by book id followed by audio id
    public static HashMap<String, Integer> showMoreState = new HashMap<>();

    /**
     * Holds the views of one row and makes the bookmark date and delete views visible, since this
     * adapter always fills them.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView index, title, showmore, duration;
        public TextView bookmarkListItem;
        public ImageView bookmarkListItemDlete;
        private WeakReference<ClickListener> listenerRef;

        public MyViewHolder(View view, ClickListener listener) {
            super(view);
            // Holders are not reused, so the runnable posted and the listeners set in
            // onBindViewHolder never act on a row that has since been bound to another item.
            setIsRecyclable(false);
            // The adapter's final listener field keeps a strong reference, so get() stays non-null
            // while the adapter is alive.
            listenerRef = new WeakReference<>(listener);
            index = (TextView) view.findViewById(R.id.audioListItemIndex);
            title = (TextView) view.findViewById(R.id.audioListItemName);
            showmore = (TextView) view.findViewById(R.id.audioListItemShowMore);
            duration = (TextView) view.findViewById(R.id.audioListItemDuration);
            bookmarkListItemDlete = view.findViewById(R.id.bookmarkListItemDlete);
            bookmarkListItem = (TextView) view.findViewById(R.id.bookmarkListItem);
            bookmarkListItem.setVisibility(View.VISIBLE);
            bookmarkListItemDlete.setVisibility(View.VISIBLE);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The listener sits on the whole item view. A row click forgets the saved expand state
            // of every book, then reports the adapter position.
            if (v.getId() != R.id.audioListItemShowMore) {
                showMoreState.clear();
                listenerRef.get().onPositionClicked(getAdapterPosition(), v);
            }
        }
    }

    public BookmarkAdapter(Application appContext, List<Audio> audioList, ClickListener listener) {
        this.bookmarkAudioList = audioList;
        this.listener = listener;
        this.appContext = appContext;
        databaseName = AudioPlayerFragment.storage.loadDBname();
    }

    /**
     * Pattern is month/day/year with a 12-hour clock and an AM/PM marker, in the default locale;
     * it is used as the update date when a bookmark is cleared.
     */
    public String getCurrentDateAndTimeForBookMarks() {
        DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");
        Date date = new Date();
        return dateFormat.format(date);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.audio_list_item, parent, false);
        return new MyViewHolder(itemView, listener);
    }

    @Override
    public int getItemCount() {
        return bookmarkAudioList.size();
    }

    /**
     * Sets the highlight and font weight from selectedPos, fills the texts, and then wires the
     * toggle and delete handlers. Each handler captures this bind's position and audio.
     */
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // highlight the selected row
        if (selectedPos == position) {
            holder.itemView.setBackgroundColor(Color.parseColor("#f2f2f2"));
        } else {
            holder.itemView.setBackgroundColor(Color.WHITE);
        }

        if (selectedPos == position) {
            holder.title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            holder.index.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            holder.duration.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else {
            holder.title.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            holder.index.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            holder.duration.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }

        final Audio audio = bookmarkAudioList.get(position);
        holder.duration.setText(audio.getDuration());
        holder.index.setText(String.valueOf(audio.getOrderNumber()));
        holder.title.setText(audio.getTitle());
        if (bookmarkAudioList.size() > 0) {
            Log.v("BookmrakAdapter", "getBookmarkDateTime:-" + audio.getBookmarkDateTime());
            // The added_on string is a prefix joined directly to the stored bookmark date, with no
            // separator added here.
            String fromDate = appContext.getResources().getString(R.string.added_on) + audio.getBookmarkDateTime();
            Log.v("@@@@@@@@", "from date:@" + fromDate);
            holder.bookmarkListItem.setText(fromDate);
        }

        // line count is only known after layout
        holder.title.post(new Runnable() {
            @Override
            public void run() {
                // The saved state is consulted only for titles longer than maxLines. Such a title
                // shows in full with "Show less" when it was saved as expanded. Otherwise it is
                // clamped to maxLines with the toggle visible, and a title that fits hides the
                // toggle.
                if (holder.title.getLineCount() > maxLines && showMoreState.containsKey("" + AudioReaderActivity.bookId + "_" + audio.getId())) {
                    if (showMoreState.get("" + AudioReaderActivity.bookId + "_" + audio.getId()) == STATE_EXPAND) {

                        holder.showmore.setVisibility(View.VISIBLE);
                        holder.title.setMaxLines(100);
                        holder.title.setText(audio.getTitle());
                        holder.showmore.setText(showLess);

                    } else {
                        if (holder.title.getLineCount() <= maxLines) {
                            holder.showmore.setVisibility(View.GONE);
                        } else {
                            holder.showmore.setVisibility(View.VISIBLE);
                            holder.title.setMaxLines(maxLines);
                        }
                        holder.title.setText(audio.getTitle());
                    }
                } else {
                    if (holder.title.getLineCount() <= maxLines) {
                        holder.showmore.setVisibility(View.GONE);
                    } else {
                        holder.showmore.setVisibility(View.VISIBLE);
                        holder.title.setMaxLines(maxLines);
                    }
                    holder.title.setText(audio.getTitle());
                }
            }
        });
        // Expanding records STATE_EXPAND under the book-and-audio key; collapsing removes the key,
        // so the posted runnable restores the right state on the next bind.
        holder.showmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.showmore.getText().toString().equalsIgnoreCase(showMore)) {
                    holder.title.setMaxLines(100);
                    holder.title.setText(audio.getTitle());
                    holder.showmore.setText(showLess);
                    showMoreState.put("" + AudioReaderActivity.bookId + "_" + audio.getId(), STATE_EXPAND);

                } else {
                    holder.showmore.setText(showMore);
                    holder.title.setMaxLines(maxLines);
                    holder.title.setText(audio.getTitle());
                    showMoreState.remove("" +  AudioReaderActivity.bookId  + "_" + audio.getId());
                }
            }
        });
        // After each removal, notifyDataSetChanged rebinds every row, so the positions captured by
        // these handlers match the shorter list again.
        holder.bookmarkListItemDlete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.v("BOOKMARK", "in delete:" + bookmarkAudioList.size());
                // With an empty list neither branch runs, so the click does nothing.
                if (bookmarkAudioList.size() == 1) {
                    // Within the book, the order number picks the AudioMetaData row; flag 0 clears
                    // the bookmark and stamps the current time.
                    int audioIndex = bookmarkAudioList.get(position).getOrderNumber();
                    bookmarkAudioList.remove(position);
                    Log.v("BOOKMARK ADP", "audioIndex is:" + audioIndex);
                    updateBookmark(0, AudioReaderActivity.bookId, audioIndex, getCurrentDateAndTimeForBookMarks());
                    notifyItemRemoved(position);
                    notifyDataSetChanged();
                    // last bookmark removed: switch back to the player tab
                    AudioPlayerFragment.bottom_tv_player.setTextColor(appContext.getResources().getColor(R.color.audio_list_bottom_bar_text_color));
                    AudioPlayerFragment.bottom_tv_bookmark.setTextColor(appContext.getResources().getColor(R.color.bottom_unselected_text_color));

                    AudioPlayerFragment.bottom_player.setBackgroundResource(R.drawable.player_tab_selected);
                    AudioPlayerFragment.bottom_bookmark.setBackgroundResource(R.drawable.bookmark_tab_unchecked);

                    // Reloads the full audio list from the database and installs a fresh
                    // AudioAdapter, so the player tab no longer shows the emptied bookmark list.
                    AudioPlayerFragment.audioList = AudioPlayerFragment.loadAudioFromDB();
                    AudioPlayerFragment.mAdapter = new AudioAdapter(appContext, AudioPlayerFragment.audioList, AudioPlayerFragment.clickListener);
                    AudioPlayerFragment.recyclerView.setAdapter(AudioPlayerFragment.mAdapter);

                    AudioPlayerFragment.playerItem = "Player";

                    AudioPlayerFragment.currentTab = "Player";

                    AudioPlayerFragment.isPlayerBookmarkAvaliable();
                    // -1 means no audio is playing. Otherwise the row whose order number matches
                    // is selected and scrolled to; for example, a stored 5 selects the row with
                    // orderNumber 5 wherever it sits, and if several match, the last one wins.
                    int wherePlayIs = AudioPlayerFragment.storage.loadCurrentAudioIndex(AudioReaderActivity.currentBookId);
                    if (wherePlayIs != -1) {
                        for (int i = 0; i <= AudioPlayerFragment.audioList.size() - 1; i++) {
                            if (AudioPlayerFragment.audioList.get(i).getOrderNumber() == wherePlayIs) {
                                AudioPlayerFragment.mAdapter.setSelection(i);
                                AudioPlayerFragment.recyclerView.getLayoutManager().scrollToPosition(i);
                            }
                        }
                    }
                    AudioPlayerFragment.showPreviousNextButtons(wherePlayIs, " ");
                } else if (bookmarkAudioList.size() > 1) {
                    Log.v("BOOKMARK", "in if delete:" + bookmarkAudioList.size() + " pos:" + position);
                    int audioIndex = bookmarkAudioList.get(position).getOrderNumber();
                    bookmarkAudioList.remove(position);
                    Log.v("BOOKMARK ADP", "audioIndex is:" + audioIndex);
                    updateBookmark(0, AudioReaderActivity.bookId, audioIndex, getCurrentDateAndTimeForBookMarks());
                    notifyItemRemoved(position);
                    notifyDataSetChanged();
                }
            }
        });
        // The selected row's toggle label is set from the map: STATE_EXPAND gives "Show less", and
        // any other or missing value gives "Show more". This runs before the posted runnable,
        // which may set the label again.
        if (selectedPos == position) {
            Log.d("AudioAdapter", "onBindViewHolder selectedPos" + selectedPos + "...progress...." + progress);

            try {
                if (showMoreState.containsKey("" + AudioReaderActivity.bookId + "_" + audio.getId())) {
                    if (showMoreState.get("" + AudioReaderActivity.bookId + "_" + audio.getId()) == STATE_EXPAND) {
                        Log.d("AudioAdapter", "onBindViewHolder expand");
                        holder.showmore.setText(showLess);
                    } else {
                        Log.d("AudioAdapter", "onBindViewHolder less1");
                        holder.showmore.setText(showMore);
                    }
                } else {
                    Log.d("AudioAdapter", "onBindViewHolder less2");
                    holder.showmore.setText(showMore);
                }
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Rebinds the previously selected row first so it loses its highlight, then the new one.
     */
    public void setSelection(int position) {
        progress = 0;
        notifyItemChanged(selectedPos);
        selectedPos = position;
        notifyItemChanged(selectedPos);
    }

    /**
     * Opens the named database read-write and sets isbookmark and bookmarkUpdateDate on rows
     * matching the book id and order number; every value is bound as a string to a placeholder.
     * Open or SQL failures are only logged and never reach the caller.
     */
    public void updateBookmark(int flag, int bookId, int bookIndex, String bookmarkUpdateDate) {
        File dbFile = appContext.getDatabasePath(databaseName);
        SQLiteDatabase db;
        try {
            db = SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);

            db.execSQL("UPDATE AudioMetaData SET isbookmark = ? , bookmarkUpdateDate = ? WHERE bookId = ? AND orderNumber = ?",
                    new Object[]{String.valueOf(flag), bookmarkUpdateDate, String.valueOf(bookId), String.valueOf(bookIndex)});
        } catch (SQLiteCantOpenDatabaseException e) {
            Log.d("TAG", "SQLiteCantOpenDatabaseException...." + e.getMessage());
        } catch (Exception e) {
            Log.d("TAG", "Exception e...." + e.getMessage());
        }
    }

    /**
     * Replaces the item in the backing list and rebinds only that row.
     */
    public void updateDataItem(int position, Audio item) {
        bookmarkAudioList.set(position, item);
        notifyItemChanged(position);
    }

    /**
     * Only stores the value; the position argument is not used here.
     */
    public void updateProgress(int adapterposition, int progress) {
        this.progress = progress;
    }
}
