/*
 * Adapts a list of IPCVideo items into playlist rows that show each video's name and thumbnail.
 * The row at selectedPos gets a fixed highlight colour, and every other row alternates between
 * white and light gray by position. Row clicks go from the view holder to the shared
 * IPCClickListener with the row's adapter position. setSelection moves the highlight by re-binding
 * the old row and the new row.
 */
package com.zendanor.ebindia.android.videobook.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zendanor.ebindia.android.videobook.R;
import com.zendanor.ebindia.android.videobook.apiManager.IPCClickListener;
import com.zendanor.ebindia.android.videobook.model.IPCVideo;

import java.lang.ref.WeakReference;
import java.util.List;

public class IPCVideoPlaylistAdapter extends RecyclerView.Adapter<IPCVideoPlaylistAdapter.PlayListViewHolder> {
    private List<IPCVideo> ipcVideoList;
    private IPCClickListener listener;
    public static final String TAG= "VideoPlaylistAdapter";
    /**
     * -1 matches no position, so no row is highlighted until setSelection is called.
     */
    public int selectedPos = -1;
    private Context mContext;
    public IPCVideoPlaylistAdapter(Context context, List<IPCVideo> mediaData, IPCClickListener listener) {
        this.ipcVideoList = mediaData;
        this.listener = listener;
        this.mContext = context;
    }


    @Override
    public int getItemCount() {
        return ipcVideoList.size();
    }


    @Override
    public void onBindViewHolder(@NonNull PlayListViewHolder holder, int position) {

        IPCVideo ipcVideo = ipcVideoList.get(position);
        holder.trackName.setText(ipcVideo.getName());
        // getThumbnail() must not return null, or binding throws.
        String src = ipcVideo.getThumbnail().getSrc();
        // The thumbnail is decoded at 60x43 and center-cropped to fill that box.
        if(src != null && !src.isEmpty()) {
            Glide.with(mContext)
                    .load(src)
                    .override(60, 43)
                    .centerCrop()
                    .into(holder.trackThumbnail);

        } else {
            // Clearing cancels any Glide load still pending for this recycled view, so an earlier
            // row's image cannot land here after the rebind.
            Glide.with(mContext).clear(holder.trackThumbnail);
            holder.trackThumbnail.setImageDrawable(null);
        }


        // In this branch selectedPos equals position, so each ternary below resolves to its first
        // value: the highlight colour and white text.
        if(selectedPos == position){
            holder.track_item.setBackgroundColor(selectedPos == position ? Color.parseColor("#009795") : Color.WHITE);
            holder.trackName.setTextColor(selectedPos == position ? mContext.getResources().getColor(R.color.white) : mContext.getResources().getColor(R.color.black));
            holder.trackName.setBackgroundColor(selectedPos == position ? Color.parseColor("#009795") : Color.WHITE);
        }else{
            // Rows alternate by index, so positions 0, 2 and 4 are white and 1, 3 and 5 are light
            // gray. The name view has its own background, so it is set as well.
            holder.track_item.setBackgroundResource((position%2==0) ? R.color.white : R.color.light_gray);
            holder.trackName.setBackgroundResource((position%2==0) ? R.color.white : R.color.light_gray);
            holder.trackName.setTextColor(mContext.getResources().getColor(R.color.black));
        }

    }

    @NonNull
    @Override
    public PlayListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_video_playlist, parent, false);

        // Every holder receives the same listener instance.
        return new PlayListViewHolder(itemView, listener);
    }

    public static class PlayListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView trackName;
        private ImageView trackThumbnail;
        private RelativeLayout track_item;
        /**
         * A weak reference, so a holder does not keep the listener strongly reachable.
         */
        private WeakReference<IPCClickListener> listenerRef;

        private PlayListViewHolder(View itemView, IPCClickListener listener) {
            super(itemView);

            listenerRef = new WeakReference<>(listener);
            trackName =  itemView.findViewById(R.id.track_name);
            trackThumbnail =  itemView.findViewById(R.id.img_thumbnail);
            track_item =  itemView.findViewById(R.id.track_item);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the row's current position, which can be
            // RecyclerView.NO_POSITION while the item is being removed.
            listenerRef.get().onPositionClicked(getAdapterPosition(), v);
        }
    }


    /**
     * The old row must be notified before selectedPos is overwritten so it re-binds without the
     * highlight. Moving from 2 to 5 refreshes row 2 and then row 5.
     */
    public void setSelection(int pos){
        notifyItemChanged(selectedPos);
        selectedPos = pos;
        notifyItemChanged(selectedPos);
    }
}
