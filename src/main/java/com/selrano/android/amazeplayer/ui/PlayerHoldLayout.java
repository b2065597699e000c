/*
 * A LinearLayout that reports each size change to one optional listener, passing the new and old
 * sizes as Points.
 */
package com.selrano.android.amazeplayer.ui;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import kotlin.jvm.internal.Intrinsics;

public final class PlayerHoldLayout extends LinearLayout {
    private OnSizeChangedListener sizeChangedListener;

    public PlayerHoldLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        Intrinsics.checkNotNullParameter(context, "context");
    }

    public final OnSizeChangedListener getOnSizeChangedListener() {
        return this.sizeChangedListener;
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        OnSizeChangedListener onSizeChangedListener = this.sizeChangedListener;
        // With no listener set, the change is handled only by LinearLayout.
        if (onSizeChangedListener != null) {
            onSizeChangedListener.onSizeChanged(new Point(width, height), new Point(oldWidth, oldHeight));
        }
    }

    /**
     * Only one listener is held; setting another replaces it, and null removes it.
     */
    public final void setOnSizeChangedListener(OnSizeChangedListener onSizeChangedListener) {
        this.sizeChangedListener = onSizeChangedListener;
    }

    /**
     * Sizes arrive as Point x = width, y = height; the old size is (0, 0) when the view was just
     * added.
     */
    public interface OnSizeChangedListener {
        void onSizeChanged(Point newSize, Point oldSize);
    }
}
