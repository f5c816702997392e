/*
 * Draws a book cover bitmap inside an ImageView, scaled to fit the view while keeping the aspect
 * ratio of the container size the caller sets, centred horizontally and aligned to the bottom. On
 * top of the cover it can draw a waiting label, or a download percentage with a looping progress
 * animation. Setters store state and call invalidate, and onDraw reads that state. While the
 * progress view is shown, each draw posts another redraw 350 ms later, so the animation runs until
 * the flag is cleared. The static BaseActivity.config_change flag only shifts where the text and
 * frames are placed.
 */
package com.zendanor.client.android.bookstore.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.zendanor.client.android.bookstore.activity.BaseActivity;
import com.lexisnexisindia.LNknowlEdgeBooks.R;

public class CoverAd extends ImageView {

    /**
     * Paint alpha for the cover. An alpha of 0, the default, draws the cover fully opaque with no
     * paint rather than invisible.
     */
    private int alpha;
    private int containerHeight;

    private int containerWidth;

    private Bitmap cover;
    private int maxDownloadProgress;

    /**
     * Drawn as the percentage text while progress is shown.
     */
    private int minDownloadProgress;
    /**
     * Scratch values recomputed on every onDraw; they carry nothing between frames.
     */
    int scaledHeight;
    int scaledWidth;
    int viewWidth;
    int viewHeight;
    float aspectRatio;
    Handler handler;

    private boolean showDownloadProgressView;

    private boolean waiting;
    /**
     * Sixteen animation frames shown in turn, one per redraw, with progressFrameIndex wrapping
     * back to 0 after the last.
     */
    int[] progressFrames = {R.drawable.progress_one, R.drawable.progress_two,
            R.drawable.progress_three, R.drawable.progress_four, R.drawable.progress_five,
            R.drawable.progress_6, R.drawable.progress_7, R.drawable.progress_8,
            R.drawable.progress_9, R.drawable.progress_10, R.drawable.progress_11,
            R.drawable.progress_12, R.drawable.progress_13, R.drawable.progress_14,
            R.drawable.progress_15, R.drawable.progress_16};
    int progressFrameIndex = 0;

    public CoverAd(final Context context) {
        super(context);
        init();
    }

    public CoverAd(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CoverAd(final Context context, final AttributeSet attrs,
                   final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the view, and that
     * looper later runs the delayed invalidate calls. The default cover gives onDraw a bitmap to
     * scale before setCover is ever called.
     */
    private void init() {
        handler = new Handler();
        cover = BitmapFactory.decodeResource(getResources(),
                com.zendanor.audioebookreader.R.drawable.store_deafult_book);
    }

    /**
     * @return the containerHeight
     */
    public int getContainerHeight() {
        return containerHeight;
    }

    /**
     * @return the containerWidth
     */
    public int getContainerWidth() {
        return containerWidth;
    }

    /**
     * @return the maxDownloadProgress
     */
    public int getMaxDownloadProgress() {
        return maxDownloadProgress;
    }

    /**
     * @return the minDownloadProgress
     */
    public int getMinDownloadProgress() {
        return minDownloadProgress;
    }

    /**
     * @return the showDownloadProgressView
     */
    public boolean isEnableDownloadProgress() {
        // Returns the same flag as isShowDownloadProgressView.
        return showDownloadProgressView;
    }

    public boolean isShowDownloadProgressView() {
        return showDownloadProgressView;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        final Paint paint = new Paint();

        paint.setColor(Color.BLACK);
        paint.setStyle(Style.STROKE);
        paint.setTextSize(18f);
        paint.setTypeface(Typeface.SANS_SERIF);

        final Rect rect = new Rect();
        getDrawingRect(rect);

        final RectF rectf = new RectF();
        // Example: a 200x300 container in a 150x400 view gives a ratio of 0.667. Width is capped
        // to 150 and height becomes 225, which fits, so the cover is drawn at left 0 and top 175.
        scaledWidth = getContainerWidth();
        scaledHeight = getContainerHeight();
        viewWidth = getWidth();
        viewHeight = getHeight();
        aspectRatio = (float) scaledWidth / scaledHeight;

        // The width branch rechecks height, so a cover that is both too wide and too tall ends up
        // bounded by both sides of the view.
        if (scaledWidth > viewWidth) {
            scaledWidth = viewWidth;
            scaledHeight = (int) (scaledWidth / aspectRatio);
            if (scaledHeight > viewHeight) {
                scaledHeight = viewHeight;
                scaledWidth = (int) (scaledHeight * aspectRatio);
            }
        } else if (scaledHeight > viewHeight) {
            scaledHeight = viewHeight;
            scaledWidth = (int) (scaledHeight * aspectRatio);
        }

        rectf.left = (viewWidth - scaledWidth) / 2;
        rectf.right = viewWidth - (scaledWidth - viewWidth) / 2;
        // Top is the leftover height, which aligns the cover to the bottom of the view.
        rectf.top = (viewHeight - scaledHeight);
        rectf.bottom = viewHeight;

        if (alpha > 0) {
            final Paint p = new Paint(Paint.FILTER_BITMAP_FLAG);
            p.setAlpha(alpha);
            canvas.drawBitmap(Bitmap.createScaledBitmap(cover, scaledWidth,
                    scaledHeight, false), rectf.left, rectf.top, p);
        } else {
            // A zero scaled dimension makes createScaledBitmap throw IllegalArgumentException. The
            // catch then leaves the cover undrawn for that frame.
            Bitmap scaled = null;
            try {
                scaled = Bitmap.createScaledBitmap(cover, scaledWidth, scaledHeight, false);
                canvas.drawBitmap(scaled, rectf.left, rectf.top, null);
            } catch (Exception e) {

            }
        }
        // Both blocks test the same static flag, so exactly one runs per draw. They differ only in
        // their text and frame offsets.
        if (!BaseActivity.config_change) {
            if (waiting) {
                int densityDpi = getResources().getDisplayMetrics().densityDpi;
                // Medium and TV densities shift the label further left: in a 300 px wide view, x
                // is 50 there and 94 otherwise.
                if (densityDpi == DisplayMetrics.DENSITY_MEDIUM || densityDpi == DisplayMetrics.DENSITY_TV) {
                    canvas.drawText(getResources().getString(R.string.waiting), (getWidth()) / 5 - 10, getHeight() / 2, paint);
                } else {
                    canvas.drawText(getResources().getString(R.string.waiting), (getWidth()) / 3 - 6, getHeight() / 2, paint);
                }
            }

            if (showDownloadProgressView) {
                canvas.drawText(minDownloadProgress + "%", getWidth() * 40 / 94, (getHeight() / 2) - 4, paint);
                // Wrapping before use keeps the post-increment below from indexing past the
                // sixteenth frame.
                if (progressFrameIndex >= progressFrames.length)
                    progressFrameIndex = 0;
                try {
                    canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), progressFrames[progressFrameIndex++]), (getWidth() / 4) + 2, (getHeight() / 3) + 11, paint);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final Runnable r = new Runnable() {
                    public void run() {
                        invalidate();
                    }
                };
                // Each draw schedules the next one, giving about three frames per second. Clearing
                // showDownloadProgressView ends the loop after the redraw already pending.
                handler.postDelayed(r, 350);
            }
        }
        if (BaseActivity.config_change) {
            if (waiting) {
                int densityDpi = getResources().getDisplayMetrics().densityDpi;
                if (densityDpi == DisplayMetrics.DENSITY_MEDIUM || densityDpi == DisplayMetrics.DENSITY_TV) {
                    canvas.drawText(getResources().getString(R.string.waiting), (getWidth()) / 5 - 10, getHeight() / 2, paint);
                } else {
                    canvas.drawText(getResources().getString(R.string.waiting), (getWidth()) / 3, getHeight() / 2, paint);
                }
            }

            if (showDownloadProgressView) {
                canvas.drawText(minDownloadProgress + "%", getWidth() * 40 / 90, (getHeight() / 2) - 4, paint);
                if (progressFrameIndex >= progressFrames.length)
                    progressFrameIndex = 0;
                try {
                    canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), progressFrames[progressFrameIndex++]), (getWidth() / 4) + 12, (getHeight() / 3) + 11, paint);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final Runnable r = new Runnable() {
                    public void run() {
                        invalidate();
                    }
                };
                handler.postDelayed(r, 350);
            }
        }
    }

    /**
     * Stores the value for onDraw as well as passing it to ImageView, so the cover paint and the
     * view use the same alpha.
     */
    @Override
    public void setAlpha(final int alpha) {
        this.alpha = alpha;
        super.setAlpha(alpha);
    }

    /**
     * @param containerHeight the containerHeight to set
     */
    public void setContainerHeight(final int containerHeight) {
        this.containerHeight = containerHeight;
    }

    /**
     * @param containerWidth the containerWidth to set
     */
    public void setContainerWidth(final int containerWidth) {
        this.containerWidth = containerWidth;
    }

    /**
     * A null cover falls back to the bundled default image, so onDraw always has a bitmap to
     * scale.
     */
    public void setCover(final Bitmap cover) {
        this.cover = cover;
        if (this.cover == null) {
            this.cover = BitmapFactory.decodeResource(getResources(),
                    com.zendanor.audioebookreader.R.drawable.store_deafult_book);
        }
        invalidate();
    }

    /**
     * @param maxDownloadProgress the maxDownloadProgress to set
     */
    public void setMaxDownloadProgress(final int maxDownloadProgress) {
        this.maxDownloadProgress = maxDownloadProgress;
        invalidate();
    }

    /**
     * @param minDownloadProgress the minDownloadProgress to set
     */
    public void setMinDownloadProgress(final int minDownloadProgress) {
        this.minDownloadProgress = minDownloadProgress;
        invalidate();
    }

    /**
     * @param showDownloadProgressView the showDownloadProgressView to set
     */
    public void setShowDownloadProgressView(
            final boolean showDownloadProgressView) {
        this.showDownloadProgressView = showDownloadProgressView;
        invalidate();
    }

    /**
     * Only shows the waiting label; it does not start the progress animation.
     */
    public void setWaiting(final boolean waiting) {
        this.waiting = waiting;
        invalidate();
    }

}
