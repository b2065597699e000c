package com.selrano.android.amazeplayer.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.WindowInsets;

import androidx.recyclerview.widget.RecyclerView;

import c.z.d.j;

/**
 * RecyclerView that uses SafeAreaHelper to adapt to window insets and its safe-area attributes.
 */
public final class SafeAreaRecyclerView extends RecyclerView {
    private final SafeAreaHelper safeAreaHelper;

    /**
     * The code-only constructor skips applyAttributes, so no safe-area attributes take effect.
     */
    public SafeAreaRecyclerView(Context context) {
        super(context);
        j.b(context, "context");
        this.safeAreaHelper = new SafeAreaHelper(this);
    }

    public SafeAreaRecyclerView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
        j.b(context, "context");
        j.b(attributeSet, "attrs");
    }

    public SafeAreaRecyclerView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        j.b(context, "context");
        j.b(attributeSet, "attrs");
        this.safeAreaHelper = new SafeAreaHelper(this);
        SafeAreaHelper.applyAttributes$default(this.safeAreaHelper, attributeSet, defStyleAttr, false, 4, null);
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets windowInsets) {
        if (windowInsets != null) {
            // Insets are passed to the helper before the default handling, with the default flag
            // value. Null insets skip the helper.
            SafeAreaHelper.applyWindowInsets$default(this.safeAreaHelper, windowInsets, false, 2, null);
        }
        windowInsets = super.onApplyWindowInsets(windowInsets);
        j.a((Object) windowInsets, "super.onApplyWindowInsets(insets)");
        return windowInsets;
    }
}
