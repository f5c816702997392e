/*
 * Binds the current book's tracks to rows and keeps two pieces of view state. selectedPos marks
 * the highlighted row. The static showMoreState remembers expanded titles by book and track, so it
 * outlives adapter instances. onBindViewHolder sets text and highlight at once, then posts a check
 * that runs after layout, once the title's line count is known, to show the toggle and apply any
 * saved expansion.
 */
package com.zendanor.audioebookreader;

import android.app.Application;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

/**
 * Lists all tracks of the current book: order number, title (three lines, with "Show more"/"Show
 * less" for longer titles) and duration. The selected row is the current track.
 */
public class AudioAdapter extends RecyclerView.Adapter<AudioAdapter.MyViewHolder> {

    /**
     * NO_POSITION (-1) matches no row, so nothing is highlighted until setSelection.
     */
    public int selectedPos = RecyclerView.NO_POSITION;
    private float progress = 0;
    private List<Audio> audioList;
    private final ClickListener listener;
    private Application appContext;
    private String showMore = "Show more";
    private String showLess = "Show less";
    /**
     * Titles longer than 3 lines are cut and get a toggle; an expanded title may use up to 100
     * lines.
     */
    private int maxLines = 3;
    public final int STATE_EXPAND = 1;
    // keyed by book id followed by audio id
    public static HashMap<String, Integer> showMoreState = new HashMap<>();

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView index, title, showmore, duration;
        /**
         * Held weakly, so a holder does not keep the listener alive.
         */
        private WeakReference<ClickListener> listenerRef;

        public MyViewHolder(View view, ClickListener listener) {
            super(view);
            // Holders are never recycled, so the posted layout check and the toggle listener set
            // in onBindViewHolder stay with the row they were made for.
            setIsRecyclable(false);
            listenerRef = new WeakReference<>(listener);
            index = (TextView) view.findViewById(R.id.audioListItemIndex);
            title = (TextView) view.findViewById(R.id.audioListItemName);
            showmore = (TextView) view.findViewById(R.id.audioListItemShowMore);
            duration = (TextView) view.findViewById(R.id.audioListItemDuration);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The toggle has its own listener; a row tap collapses every saved expansion and then
            // hands the position to the listener.
            if (v.getId() != R.id.audioListItemShowMore) {
                showMoreState.clear();
                listenerRef.get().onPositionClicked(getAdapterPosition(), v);
            }
        }
    }

    public AudioAdapter(Application appContext, List<Audio> audioList, ClickListener listener) {
        this.audioList = audioList;
        this.listener = listener;
        this.appContext = appContext;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.audio_list_item, parent, false);
        return new MyViewHolder(itemView, listener);
    }

    @Override
    public int getItemCount() {
        return audioList.size();
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // highlight the selected row
        int style = selectedPos == position ? Typeface.BOLD : Typeface.NORMAL;
        holder.itemView.setBackgroundColor(selectedPos == position ? Color.parseColor("#f2f2f2") : Color.WHITE);
        holder.title.setTypeface(Typeface.defaultFromStyle(style));
        holder.index.setTypeface(Typeface.defaultFromStyle(style));
        holder.duration.setTypeface(Typeface.defaultFromStyle(style));

        final Audio audio = audioList.get(position);
        // Same key format as showMoreState, e.g. "12_3" for book 12, track 3.
        final String key = "" + AudioReaderActivity.bookId + "_" + audio.getId();
        holder.duration.setText(audio.getDuration());
        holder.index.setText(String.valueOf(audio.getOrderNumber()));
        holder.title.setText(audio.getTitle());

        // line count is only known after layout
        holder.title.post(new Runnable() {
            @Override
            public void run() {
                if (holder.title.getLineCount() <= maxLines) {
                    holder.showmore.setVisibility(View.GONE);
                } else {
                    holder.showmore.setVisibility(View.VISIBLE);
                    // containsKey comes first because get returns an Integer, and unboxing null
                    // for the == would throw.
                    boolean expanded = showMoreState.containsKey(key) && showMoreState.get(key) == STATE_EXPAND;
                    holder.title.setMaxLines(expanded ? 100 : maxLines);
                    holder.showmore.setText(expanded ? showLess : showMore);
                }
                // Setting the text again lays it out under the new line limit.
                holder.title.setText(audio.getTitle());
            }
        });
        holder.showmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label's current text picks the direction: "Show more" expands and saves the
                // state, anything else collapses the title and forgets the state.
                if (holder.showmore.getText().toString().equalsIgnoreCase(showMore)) {
                    holder.title.setMaxLines(100);
                    holder.showmore.setText(showLess);
                    showMoreState.put(key, STATE_EXPAND);
                } else {
                    holder.title.setMaxLines(maxLines);
                    holder.showmore.setText(showMore);
                    showMoreState.remove(key);
                }
                holder.title.setText(audio.getTitle());
            }
        });
    }

    /**
     * Both the old and the new row are redrawn so the highlight and bold type move together.
     */
    public void setSelection(int position) {
        progress = 0;
        notifyItemChanged(selectedPos);
        selectedPos = position;
        notifyItemChanged(selectedPos);
    }

    public void updateDataItem(int position, Audio item) {
        // The list is changed in place, and only that row is rebound.
        audioList.set(position, item);
        notifyItemChanged(position);
    }

    /**
     * One progress value is kept for the whole adapter, and adapterposition is not used.
     */
    public void updateProgress(int adapterposition, int progress) {
        this.progress = progress;
    }
}
