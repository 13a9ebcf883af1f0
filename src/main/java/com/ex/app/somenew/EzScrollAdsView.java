/*
 * Keeps its own list of ads and an index into it. show() paints the ad at that index, and the
 * `next` Runnable advances the index and re-posts itself through schedule(). schedule() posts only
 * while the view is attached and holds more than one ad, so attaching and detaching start and stop
 * the loop. setContentData goes back to the first ad and restarts the timer.
 */
package com.ex.app.somenew;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ez08.tools.EzActionHelper;
import com.ez08.tools.MapItem;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * Ad carousel of the ads tile. It shows one ad at a time, its picture ("image", else
 * "imageUrl") with its "title" along the bottom, and moves to the next ad every 4 seconds
 * while on screen. Tapping an ad that has an "ezAction" opens its target.
 */
public class EzScrollAdsView extends FrameLayout {

    /**
     * Milliseconds between ad changes.
     */
    private static final long INTERVAL = 4000;

    /**
     * Filled with addAll, so later changes to the caller's list do not change what is shown.
     */
    private final List<MapItem> items = new ArrayList<>();
    private SimpleDraweeView imageView;
    private TextView titleView;
    /**
     * Stays within items while items is non-empty, because it is reset to 0 for each new list and
     * advanced modulo the size.
     */
    private int index = 0;
    /**
     * Set on attach and cleared on detach; schedule checks it so that nothing is posted while the
     * view is off the window.
     */
    private boolean attached = false;

    /**
     * Rescheduling from inside run keeps the loop going one step at a time. The removeCallbacks in
     * schedule stops a second chain from starting.
     */
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            showNextPage();
            schedule();
        }
    };

    public EzScrollAdsView(Context context) {
        super(context);
        init();
    }

    public EzScrollAdsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        imageView = new SimpleDraweeView(getContext());
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        titleView = new TextView(getContext());
        titleView.setTextColor(Color.WHITE);
        // Alpha 0x66 is about 40% opaque black, which keeps the white title readable over any
        // picture.
        titleView.setBackgroundColor(0x66000000);
        titleView.setSingleLine(true);
        // 8 dp in pixels. At density 2 this gives 16 px at the sides and 8 px at the top and
        // bottom.
        int p = (int) (8 * getResources().getDisplayMetrics().density);
        titleView.setPadding(p, p / 2, p, p / 2);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!items.isEmpty()) {
                    // The index is valid here because items was just checked to be non-empty.
                    MapItem item = items.get(index);
                    if (item.getMap().get("ezAction") instanceof MapItem) {
                        EzActionHelper.JumpActivity(getContext(), item);
                    }
                }
            }
        });
        // With no ads yet, this only hides the title bar.
        show();
    }

    /**
     * Replaces the ads and shows the first one.
     */
    public void setContentData(List<MapItem> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        // Reset before show, so a shorter new list cannot leave the index out of range.
        index = 0;
        show();
        schedule();
    }

    /**
     * Shows the next ad, after the last one the first again.
     */
    public void showNextPage() {
        if (items.isEmpty()) {
            return;
        }
        // Wraps around. With 3 ads, index 2 becomes (2 + 1) % 3 = 0.
        index = (index + 1) % items.size();
        show();
    }

    private void show() {
        if (items.isEmpty()) {
            titleView.setVisibility(GONE);
            return;
        }
        MapItem item = items.get(index);
        Object image = item.getMap().get("image");
        // Falls back to "imageUrl" when "image" is missing or empty.
        if (image == null || image.toString().isEmpty()) {
            image = item.getMap().get("imageUrl");
        }
        // When neither key has a value, the previous ad's picture stays on screen.
        if (image != null && !image.toString().isEmpty()) {
            imageView.setImageURI(Uri.parse(image.toString()));
        }
        Object title = item.getMap().get("title");
        titleView.setText(title == null ? "" : title.toString());
        // The bar is hidden when there is no title, so no empty dark strip shows.
        titleView.setVisibility(title == null || title.toString().isEmpty() ? GONE : VISIBLE);
    }

    private void schedule() {
        // Always clears a pending post first, so repeated calls never stack timers.
        removeCallbacks(next);
        if (attached && items.size() > 1) {
            postDelayed(next, INTERVAL);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        // Stops the loop when the view leaves the window; onAttachedToWindow starts it again.
        removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}
