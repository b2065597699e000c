/*
 * Draws a vertical progress bar: a rounded outline inside the padding, filled from the bottom up
 * to the current fraction, with the fill clipped to the outline's rounded shape. Both rectangles
 * and the clip path are rebuilt from the current size, padding and progress on every draw, so
 * setProgress only stores values and schedules a redraw.
 */
package com.selrano.android.amazeplayer.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import androidx.core.content.res.ResourcesCompat
import common.utils.core.app.dpToPx

class VerticalProgressBar : View {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private var paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Corner radius and stroke width are converted from dp once, when the view is created.
     */
    private val cornerRadius = 8.dpToPx().toFloat()
    private val strokeWidth = 2.dpToPx().toFloat()

    private var progressColor = 0xFFFFFFFF.toInt()
    private var progress = 0f
    var icon: Drawable? = null

    private val clipPath = Path()
    private var trackRect: RectF? = null
    private var progressRect: RectF? = null

    private fun updateRects() {
        val pt = paddingTop.toFloat()
        val pb = paddingBottom.toFloat()
        val pl = paddingLeft.toFloat()
        val pr = paddingRight.toFloat()
        val hs = strokeWidth / 2
        // Inset by half the stroke width because a stroke is centered on its outline; the right
        // and bottom edges reduce to width minus right padding and height minus bottom padding,
        // each less half the stroke.
        val tr = RectF(pl + hs, pt + hs, width - pl - pr - hs + pl, height - pt - pb - hs + pt)
        trackRect = tr
        clipPath.reset()
        clipPath.addRoundRect(tr, cornerRadius, cornerRadius, Path.Direction.CW)
        // progress is a fraction, not a percent: with height 200, no padding and progress 0.25,
        // the fill top is 0.75 * 200 = 150, so the lowest 50 pixels are filled.
        val bottom = (1 - progress) * (height - pt - pb) + pt
        // The fill spans the full padded width, and the clip path trims it to the rounded track.
        progressRect = RectF(pl, bottom, width - pl - pr + pl, height - pt - pb + pt)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        updateRects()
        val t = trackRect
        val p = progressRect
        if (t != null && p != null) {
            paint.color = progressColor
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = strokeWidth
            canvas.drawRoundRect(t, cornerRadius, cornerRadius, paint)
            // Saving before clipping lets restore remove the clip once the fill is drawn.
            canvas.save()
            canvas.clipPath(clipPath)
            paint.strokeWidth = 0f
            paint.style = Paint.Style.FILL
            canvas.drawRoundRect(p, 0f, 0f, paint)
            canvas.restore()
        }
    }

    fun setIcon(resId: Int) {
        icon = ResourcesCompat.getDrawable(resources, resId, null)
    }

    /**
     * A null color keeps the previous one, and postInvalidate allows calls from threads other than
     * the UI thread.
     */
    fun setProgress(percentage: Float, color: Int? = null) {
        progress = percentage
        color?.let { progressColor = it }
        postInvalidate()
    }
}
