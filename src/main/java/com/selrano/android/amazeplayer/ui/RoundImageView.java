/*
 * An ImageView that clips its content to a rounded rectangle with fixed 12-pixel corners, using
 * the size captured in each layout pass. A view no larger than 12 pixels in either dimension draws
 * unclipped. The constructors follow Kotlin's default-argument pattern, all ending in the
 * three-argument one.
 */
package com.selrano.android.amazeplayer.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class RoundImageView extends ImageView {
    private float viewHeight;
    private float viewWidth;

    public RoundImageView(Context context) {
        this(context, null, 0, 6, null);
    }

    public RoundImageView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0, 4, null);
    }

    public RoundImageView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        Intrinsics.checkNotNullParameter(context, "context");
        // Below API 18 a software layer (type 1) is set, since clipPath there is not supported
        // with hardware acceleration.
        if (Build.VERSION.SDK_INT < 18) {
            this.setLayerType(1, null);
        }
    }

    /**
     * Default-argument constructor: mask bit 2 replaces attributeSet with null and bit 4 replaces
     * defStyleAttr with 0. The one-argument constructor passes mask 6, clearing both.
     */
    public RoundImageView(Context context, AttributeSet attributeSet, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    public final float getHeight$app_release() {
        return this.viewHeight;
    }

    public final float getWidth$app_release() {
        return this.viewWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        float radius = 12.0f;
        // Clipping happens only when both sizes exceed the radius. Each corner is a quadratic
        // curve whose control point is the corner itself, running from 12 pixels along one edge to
        // 12 pixels along the other.
        if (this.viewWidth > radius && this.viewHeight > radius) {
            Path path = new Path();
            path.moveTo(12.0f, 0.0f);
            path.lineTo(this.viewWidth - radius, 0.0f);
            path.quadTo(this.viewWidth, 0.0f, this.viewWidth, 12.0f);
            path.lineTo(this.viewWidth, this.viewHeight - radius);
            path.quadTo(this.viewWidth, this.viewHeight, this.viewWidth - radius, this.viewHeight);
            path.lineTo(12.0f, this.viewHeight);
            path.quadTo(0.0f, this.viewHeight, 0.0f, this.viewHeight - radius);
            path.lineTo(0.0f, 12.0f);
            path.quadTo(0.0f, 0.0f, 12.0f, 0.0f);
            canvas.clipPath(path);
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Size is refreshed on every layout so onDraw clips to current bounds; values set through
        // the setters last only until the next layout.
        this.viewWidth = this.getWidth();
        this.viewHeight = this.getHeight();
    }

    public final void setHeight$app_release(float height) {
        this.viewHeight = height;
    }

    public final void setWidth$app_release(float width) {
        this.viewWidth = width;
    }
}
