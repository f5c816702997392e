/*
 * Shows the user's shelves as a recycler list. Taps go to a ShelfOnItemClickListener with the
 * shelf's id as a string and its name. updateList replaces the whole list and redraws every row.
 */
package com.zendanor.client.android.bookstore.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lexisnexisindia.LNknowlEdgeBooks.R;
import com.zendanor.client.android.bookstore.paginationAdapters.ShelfOnItemClickListener;
import com.zendanor.client.android.bsa.dao.model.Shelf;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the user's shelves, one name each; a tap hands the shelf's id and name to the listener.
 * Callers pass a null Context and may pass a null list (no shelves): rows are inflated from the
 * parent's context.
 */
public class ShelvesAdapter extends RecyclerView.Adapter<ShelvesAdapter.ShelfVH> {

    private List<Shelf> shelves;
    private final ShelfOnItemClickListener listener;

    public ShelvesAdapter(List<Shelf> shelves, ShelfOnItemClickListener listener, Context context) {
        this.listener = listener;
        updateList(shelves);
    }

    public void updateList(List<Shelf> shelves) {
        // The given list is held, not copied, and null becomes an empty list, so getItemCount
        // returns 0 instead of failing.
        this.shelves = shelves != null ? shelves : new ArrayList<Shelf>();
        notifyDataSetChanged();
    }

    @Override
    public ShelfVH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.shelves_list_item, parent, false);
        return new ShelfVH(view);
    }

    @Override
    public void onBindViewHolder(ShelfVH holder, int position) {
        final Shelf shelf = shelves.get(position);
        holder.name.setText(shelf.getShelfName());
        // The click listener is set again on each bind, so a recycled row reports the shelf it now
        // shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // String.valueOf turns the id into text: shelf id 42 reaches the listener as "42".
                listener.onShelfClicked(String.valueOf(shelf.getShelfId()), shelf.getShelfName());
            }
        });
    }

    @Override
    public int getItemCount() {
        return shelves.size();
    }

    static class ShelfVH extends RecyclerView.ViewHolder {
        final TextView name;

        ShelfVH(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.txt_shelfName);
        }
    }
}
