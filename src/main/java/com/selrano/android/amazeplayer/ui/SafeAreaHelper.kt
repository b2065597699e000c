/*
 * Shifts a view's padding, or optionally its margins, by system window insets so content stays
 * clear of the system bars, skipping edges flagged in the safeAreaIgnore attribute. Call
 * applyAttributes first: it records the view's original padding and the ignored-edge mask, and on
 * releases before Lollipop it applies the status bar height as a top inset at once. Each later
 * applyWindowInsets call adds the new insets to the recorded original values, so repeated calls do
 * not accumulate.
 */
package com.selrano.android.amazeplayer.ui

import android.annotation.TargetApi
import android.graphics.Rect
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import com.selrano.android.amazeplayer.R
import com.selrano.android.amazeplayer.p.DisplayUtils

class SafeAreaHelper(private val view: View) {

    /**
     * Bit mask of ignored edges built from Edges values; for example 5 ignores left and top, so
     * those insets are applied as 0.
     */
    private var edges = 0

    /**
     * Baseline padding captured in applyAttributes; insets are added to it, never to the current
     * padding.
     */
    private var originalPadding: Rect = Rect()
    private var originalMargin: Rect? = null
    private var appliedInsets: Rect? = null

    @JvmOverloads
    fun applyAttributes(attrs: AttributeSet, defStyleAttr: Int, forceMargin: Boolean = false) {
        originalPadding = Rect(view.paddingLeft, view.paddingTop, view.paddingRight, view.paddingBottom)
        val arr = view.context.theme.obtainStyledAttributes(attrs, R.styleable.SafeAreaView, defStyleAttr, 0)
        for (i in 0 until arr.indexCount) {
            when (val attr = arr.getIndex(i)) {
                R.styleable.SafeAreaView_safeAreaIgnore -> this.edges = arr.getInt(attr, 0)
                else -> {
                }
            }
        }
        arr.recycle()
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (!hasEdge(Edges.top)) {
                // The argument order is left, right, top, bottom, so the status bar height lands
                // in the top slot.
                applyInsets(0, 0, DisplayUtils.getStatusBarHeight(view.context), 0, forceMargin)
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @JvmOverloads
    fun applyWindowInsets(insets: WindowInsets, forceMargin: Boolean = false) {
        applyInsets(insets.systemWindowInsetLeft, insets.systemWindowInsetRight, insets.systemWindowInsetTop,
                insets.systemWindowInsetBottom, forceMargin)
    }

    private fun applyInsets(left: Int, right: Int, top: Int, bottom: Int, forceMargin: Boolean) {
        val l = if (hasEdge(Edges.left)) 0 else left
        val t = if (hasEdge(Edges.top)) 0 else top
        val r = if (hasEdge(Edges.right)) 0 else right
        val b = if (hasEdge(Edges.bottom)) 0 else bottom
        val currentInsets = Rect(l, t, r, b)
        // Insets that match the last applied ones after masking change nothing, so the call
        // returns before padding or layout params are touched again.
        if (appliedInsets != null && currentInsets == appliedInsets) {
            return
        }
        appliedInsets = currentInsets
        if (forceMargin) {
            val layoutParams = view.layoutParams as ViewGroup.LayoutParams?
            // Views without margin-capable layout params, or without layout params yet (a view
            // still in its constructor), get no adjustment in margin mode.
            val margin = layoutParams as? ViewGroup.MarginLayoutParams ?: return
            // Original margins are captured only on the first margin pass, so later passes start
            // from them rather than from margins already shifted.
            if (originalMargin == null) {
                originalMargin = Rect(margin.leftMargin, margin.topMargin, margin.rightMargin, margin.bottomMargin)
            }
            margin.leftMargin = (originalMargin?.left ?: 0) + l
            margin.rightMargin = (originalMargin?.right ?: 0) + r
            margin.topMargin = (originalMargin?.top ?: 0) + t
            margin.bottomMargin = (originalMargin?.bottom ?: 0) + b
            // Assigning the params back makes the view request a new layout with the changed
            // margins.
            view.layoutParams = margin
        } else {
            view.setPadding(l + originalPadding.left,
                    t + originalPadding.top,
                    r + originalPadding.right,
                    b + originalPadding.bottom)
        }
    }

    fun hasEdge(edge: Edges): Boolean {
        return (edge.value and edges) > 0
    }

    enum class Edges(val value: Int) {
        left(1),
        right(2),
        top(4),
        bottom(8)
    }
}
