/*
 * Draws a favorite marker in the view's top-right corner. A filled quarter-ellipse centered on
 * that corner is clipped to the view bounds, with the top-right corner rounded. The view's
 * drawable is then drawn at 80% of its intrinsic size near that corner, outside the clip.
 */
package com.selrano.android.amazeplayer.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import kotlin.jvm.internal.Intrinsics;

import common.utils.core.app.AppContextHolder;

public final class FavoriteCornerView extends ImageView {
    private final RectF arcRect;
    private final Path clipPath;
    /**
     * Radii in Path order, as (x, y) pairs for top-left, top-right, bottom-right, bottom-left;
     * only top-right is rounded, by 3dp.
     */
    private final float[] cornerRadii;
    private final Paint paint;
    private final RectF viewRect;

    public FavoriteCornerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(attributeSet, "attrs");
        this.viewRect = new RectF();
        this.arcRect = new RectF();
        this.clipPath = new Path();
        this.cornerRadii = new float[]{0.0f, 0.0f, (float) AppContextHolder.dpToPx(3), (float) AppContextHolder.dpToPx(3), 0.0f, 0.0f, 0.0f, 0.0f};
        this.paint = new Paint(5);
        this.paint.setColor(Color.parseColor("#FFCE7F"));
    }

    /**
     * Same setup as the two-argument constructor, plus a default style attribute.
     */
    public FavoriteCornerView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(attributeSet, "attrs");
        this.viewRect = new RectF();
        this.arcRect = new RectF();
        this.clipPath = new Path();
        this.cornerRadii = new float[]{0.0f, 0.0f, (float) AppContextHolder.dpToPx(3), (float) AppContextHolder.dpToPx(3), 0.0f, 0.0f, 0.0f, 0.0f};
        this.paint = new Paint(5);
        this.paint.setColor(Color.parseColor("#FFCE7F"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        canvas.save();
        this.viewRect.set(0.0f, 0.0f, (float) this.getWidth(), (float) this.getHeight());
        this.clipPath.addRoundRect(this.viewRect, this.cornerRadii, Path.Direction.CW);
        // The rect is centered on the top-right corner (w, 0) with radii w and h; e.g. a 40x30
        // view gives (0, -30) to (80, 30).
        this.arcRect.set(0.0f, (float) (-this.getHeight()), (float) (this.getWidth() * 2), (float) this.getHeight());
        canvas.clipPath(this.clipPath);
        // Sweeping from 90 to 180 degrees with the center included fills the quarter of that
        // ellipse lying inside the view, from the bottom-right corner round to the top-left
        // corner.
        canvas.drawArc(this.arcRect, 90.0f, 90.0f, true, this.paint);
        canvas.restore();
        int top = AppContextHolder.dpToPx(4);
        int right = AppContextHolder.dpToPx(3);
        Drawable drawable = this.getDrawable();
        // A null drawable makes this check throw; the view needs an image set before it draws.
        Intrinsics.checkNotNullExpressionValue((Object) drawable, "this.drawable");
        double intrinsicWidth = (double) drawable.getIntrinsicWidth();
        Double.isNaN((double) intrinsicWidth);
        int drawWidth = (int) (intrinsicWidth * 0.8);
        Drawable drawable2 = this.getDrawable();
        Intrinsics.checkNotNullExpressionValue((Object) drawable2, "this.drawable");
        double intrinsicHeight = (double) drawable2.getIntrinsicHeight();
        Double.isNaN((double) intrinsicHeight);
        int drawHeight = (int) (intrinsicHeight * 0.8);
        // Example: with right inset r and top inset t in pixels, a 20x20 drawable in a
        // 40-pixel-wide view gets bounds (24 - r, t, 40 - r, 16 + t). super.onDraw is not called,
        // so ImageView's own scaling is bypassed.
        this.getDrawable().setBounds(this.getWidth() - drawWidth - right, top, this.getWidth() - right, drawHeight + top);
        this.getDrawable().draw(canvas);
    }
}
