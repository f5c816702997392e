/*
 * Paints a separator line along the bottom edge of every visible child of the list.
 */
package com.zendanor.audioebookreader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a one-pixel line under each row of the track list.
 */
public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();

    public SimpleDividerItemDecoration(Context context) {
        paint.setColor(context.getResources().getColor(R.color.grainsboro));
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The rectangle covers each row's last pixel row, from bottom - 1 to bottom, across
            // the width inside the list's padding; onDrawOver paints it over the row's content.
            c.drawRect(parent.getPaddingLeft(), child.getBottom() - 1, parent.getWidth() - parent.getPaddingRight(), child.getBottom(), paint);
        }
    }
}
