/*
 * Draws section headers above the first row of each section in a GroupedAdapter and remembers
 * where they were drawn, so taps can be mapped back to them. getItemOffsets runs during layout: it
 * reserves the header height above a section's first row, then creates, lays out and caches that
 * section's header view. onDrawOver draws each cached header into the reserved gap and records its
 * screen rectangle, keyed by adapter position. findIndexPathAt and findHeaderViewAt hit-test those
 * rectangles, so they reflect only the last draw pass.
 */
package com.selrano.android.amazeplayer.adapters;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

final class HeaderDecoration extends RecyclerView.ItemDecoration {
    private final GroupedAdapter<?> adapter;
    /**
     * Rectangles from the latest draw, keyed by the adapter position of the row under each header;
     * cleared at the start of every onDrawOver.
     */
    private final SparseArray<Rect> headerRects;
    /**
     * Header views keyed by section; a later getItemOffsets for the same section replaces the
     * entry.
     */
    private final SparseArray<View> headerViews;

    public final View findHeaderViewAt(MotionEvent motionEvent) {
        Intrinsics.checkNotNullParameter(motionEvent, "e");
        IndexPath findIndexPathAt = findIndexPathAt((int) motionEvent.getX(), (int) motionEvent.getY());
        if (findIndexPathAt == null || findIndexPathAt.getPosition() == -1) {
            return null;
        }
        return this.headerViews.get(findIndexPathAt.getSection());
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView recyclerView, RecyclerView.State state) {
        Intrinsics.checkNotNullParameter(canvas, "c");
        Intrinsics.checkNotNullParameter(recyclerView, "parent");
        Intrinsics.checkNotNullParameter(state, "state");
        super.onDrawOver(canvas, recyclerView, state);
        this.headerRects.clear();
        int childCount = recyclerView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = recyclerView.getChildAt(i);
            int childAdapterPosition = recyclerView.getChildAdapterPosition(childAt);
            if (childAdapterPosition != -1) {
                GroupedAdapter.DataSource<?> dataSource = this.adapter.getDataSource();
                IndexPath indexPathForPosition = this.adapter.getIndexPathForPosition(childAdapterPosition);
                int headerHeight = dataSource.getHeaderHeight(indexPathForPosition.getSection(), recyclerView);
                if (indexPathForPosition.getIndex() == 0 && headerHeight > 0) {
                    View view = this.headerViews.get(indexPathForPosition.getSection());
                    if (view != null) {
                        Intrinsics.checkNotNullExpressionValue(childAt, "child");
                        // Puts the header's top headerHeight above the child's untranslated top,
                        // inside the gap from getItemOffsets; for example, child y 300,
                        // translationY 20 and height 48 give y 232 and a rectangle from 232 to
                        // 280.
                        float y = (childAt.getY() - childAt.getTranslationY()) - ((float) headerHeight);
                        canvas.save();
                        canvas.translate(0.0f, y);
                        view.draw(canvas);
                        canvas.restore();
                        this.headerRects.put(childAdapterPosition, new Rect(0, (int) y, recyclerView.getWidth(), ((int) y) + headerHeight));
                    }
                }
            }
        }
    }

    @Override
    public void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
        Intrinsics.checkNotNullParameter(rect, "outRect");
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(recyclerView, "parent");
        Intrinsics.checkNotNullParameter(state, "state");
        super.getItemOffsets(rect, view, recyclerView, state);
        // Reset first, so rows that do not start a section, or have no position, get no extra
        // space.
        rect.set(0, 0, 0, 0);
        int childAdapterPosition = recyclerView.getChildAdapterPosition(view);
        if (childAdapterPosition != -1) {
            IndexPath indexPathForPosition = this.adapter.getIndexPathForPosition(childAdapterPosition);
            if (indexPathForPosition.getIndex() == 0) {
                GroupedAdapter.DataSource<?> dataSource = this.adapter.getDataSource();
                int headerHeight = dataSource.getHeaderHeight(indexPathForPosition.getSection(), recyclerView);
                if (headerHeight > 0) {
                    rect.set(0, headerHeight, 0, 0);
                    View createHeaderView = dataSource.createHeaderView(indexPathForPosition.getSection(), recyclerView);
                    if (createHeaderView != null) {
                        layoutHeader(createHeaderView, recyclerView, headerHeight);
                        this.headerViews.put(indexPathForPosition.getSection(), createHeaderView);
                    }
                }
            }
        }
    }

    /**
     * Linear scan over the drawn rectangles; returns the first hit converted back to an IndexPath,
     * or null when no header was drawn at that point.
     */
    public final IndexPath findIndexPathAt(int x, int y) {
        int size = this.headerRects.size();
        for (int i = 0; i < size; i++) {
            int keyAt = this.headerRects.keyAt(i);
            if (this.headerRects.get(keyAt).contains(x, y)) {
                return this.adapter.getIndexPathForPosition(keyAt);
            }
        }
        return null;
    }

    /**
     * Uses the laid-out width, or the measured width before the first layout, and sizes the header
     * to that width and the given height at the origin. onDrawOver moves it into place by
     * translating the canvas.
     */
    private final void layoutHeader(View view, RecyclerView recyclerView, int height) {
        int width;
        if (recyclerView.getWidth() > 0) {
            width = recyclerView.getWidth();
        } else {
            width = recyclerView.getMeasuredWidth();
        }
        view.measure(View.MeasureSpec.makeMeasureSpec(width, 1073741824), View.MeasureSpec.makeMeasureSpec(height, 1073741824));
        view.layout(0, 0, width, height);
    }

    public HeaderDecoration(GroupedAdapter<?> mAdapter) {
        Intrinsics.checkNotNullParameter(mAdapter, "mAdapter");
        this.adapter = mAdapter;
        this.headerRects = new SparseArray<>();
        this.headerViews = new SparseArray<>();
    }
}
