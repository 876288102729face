/*
 * Grid layout manager that, once attached, replaces the requested span count with the count whose
 * column width is closest to a preferred width from GridSizing. setSpanCount stores the requested
 * count in spanCount. Computed counts go straight to GridLayoutManager, so they never overwrite
 * it. If the recycler view has no width yet, a one-shot global layout listener repeats the
 * calculation after layout.
 */
package com.mivorio.dev730033.app845160;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class ColumnGridLayoutManager extends GridLayoutManager {

    protected int spanCount;
    /**
     * Weak, so the manager keeps no strong reference to the view; it is set on attach and cleared
     * on detach.
     */
    protected WeakReference<RecyclerView> recyclerViewRef = new WeakReference<>(null);

    public ColumnGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    /**
     * Returns the input unchanged when detached, not yet laid out, or when adaptive columns are
     * off.
     */
    protected final int calculateSpanCount(int spanCount) {
        RecyclerView recyclerView = this.recyclerViewRef.get();

        if (recyclerView == null) {
			/*
			we have detached
			*/
            return spanCount;
        }

        if (recyclerView.getWidth() == 0) {
			/*
			we are not laid out yet so we add listener to get notified when we are so we can recalculate
			*/
            ViewTreeObserver obs = recyclerView.getViewTreeObserver();
            obs.addOnGlobalLayoutListener(new SpanCountListener(recyclerView));
            return spanCount;
        }

        Context context = recyclerView.getContext();
        if (!GridSizing.useAdaptiveColumns(context)) {
            return spanCount;
        }

        int previousDiff = Integer.MAX_VALUE;
        int bestSpanCount = spanCount;
        int bestDiff = Integer.MAX_VALUE;

        int containerWidth = recyclerView.getWidth();
        // Target width for one column: the preferred grid width split over the requested count.
        int optimalItemWidth = GridSizing.getPreferredGridWidth(context) / spanCount;
        // Tries up to nine counts from the requested one upward and stops once the gap grows.
        // Example: preferred 1000 with 2 spans gives a target of 500. In a 1600 wide view, 2
        // columns give 800 (gap 300), 3 give 533 (gap 33) and 4 give 400 (gap 100), so 3 wins.
        for (int i = 0; i < 9; ++i) {
            int testSpanCount = spanCount + i;
            int itemWidth = containerWidth / testSpanCount;
            int diff = Math.abs(itemWidth - optimalItemWidth);
            if (diff < bestDiff) {
                bestDiff = diff;
                bestSpanCount = testSpanCount;
            } else if (diff > previousDiff) {
				/*
				we got a bigger diff than previous test so clearly we have passed the best match
				*/
                break;
            }
            previousDiff = diff;
        }

        return bestSpanCount;
    }

    @Override
    public void onAttachedToWindow(RecyclerView recyclerView) {
        super.onAttachedToWindow(recyclerView);
        recyclerViewRef = new WeakReference<>(recyclerView);
        super.setSpanCount(calculateSpanCount(spanCount));
    }

    @Override
    public void onDetachedFromWindow(RecyclerView recyclerView, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(recyclerView, recycler);
        recyclerViewRef = new WeakReference<>(null);
    }

    @Override
    public void setSpanCount(int spanCount) {
        super.setSpanCount(spanCount);
        // Keeps the requested count that recalculations start from; computed counts bypass this.
        this.spanCount = spanCount;
    }

    protected final class SpanCountListener implements ViewTreeObserver.OnGlobalLayoutListener {

        private RecyclerView recyclerView;

        public SpanCountListener(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @Override
        public final void onGlobalLayout() {
            // Removes itself first so each registration recalculates only once; before Jelly Bean
            // the older removal method is used.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }

            ColumnGridLayoutManager.super.setSpanCount(calculateSpanCount(ColumnGridLayoutManager.this.spanCount));
        }
    }
}
