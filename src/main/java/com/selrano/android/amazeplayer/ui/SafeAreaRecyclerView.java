/*
 * A RecyclerView that passes its XML attributes and each non-null window insets to a
 * SafeAreaHelper. It then lets RecyclerView apply the insets as usual and returns the superclass
 * result.
 */
package com.selrano.android.amazeplayer.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.WindowInsets;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

public final class SafeAreaRecyclerView extends RecyclerView {
    private final SafeAreaHelper safeAreaHelper;

    /**
     * Code-only construction has no attributes, so the helper is created without applyAttributes.
     */
    public SafeAreaRecyclerView(Context context) {
        super(context);
        Intrinsics.checkNotNullParameter(context, "context");
        this.safeAreaHelper = new SafeAreaHelper(this);
    }

    public SafeAreaRecyclerView(Context context, AttributeSet attributeSet) {
        // Delegates with default style 0, so attributes reach the helper through the
        // three-argument constructor.
        this(context, attributeSet, 0);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(attributeSet, "attrs");
    }

    public SafeAreaRecyclerView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(attributeSet, "attrs");
        this.safeAreaHelper = new SafeAreaHelper(this);
        this.safeAreaHelper.applyAttributes(attributeSet, defStyleAttr);
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets windowInsets) {
        // Null insets skip the helper but are still passed to the superclass.
        if (windowInsets != null) {
            this.safeAreaHelper.applyWindowInsets(windowInsets);
        }
        windowInsets = super.onApplyWindowInsets(windowInsets);
        Intrinsics.checkNotNullExpressionValue((Object) windowInsets, "super.onApplyWindowInsets(insets)");
        return windowInsets;
    }
}
