package com.selrano.android.amazeplayer.p

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

object StatusBarUtil {

    private const val TRANSLUCENT_VIEW_TAG = "StatusBarUtil.translucentView"

    /**
     * Lets the content draw under a translucent status bar and covers the bar's area with a black
     * view of the given alpha (0 = fully transparent, 255 = opaque). Calling it again only
     * changes that view's alpha.
     */
    fun setTranslucent(activity: Activity, alpha: Int) {
        val window = activity.window
        // The content then draws under the status bar, which the view below covers.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        val decorView = window.decorView as ViewGroup
        // The tag lets a repeated call find the existing view instead of adding another.
        val barView = decorView.findViewWithTag<View>(TRANSLUCENT_VIEW_TAG) ?: View(activity).also {
            it.tag = TRANSLUCENT_VIEW_TAG
            // Its height is 0 when the platform defines no status bar height, so nothing is
            // covered.
            decorView.addView(it, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    DisplayUtils.getStatusBarHeight(activity)))
        }
        barView.setBackgroundColor(Color.argb(alpha, 0, 0, 0))
        barView.visibility = View.VISIBLE
    }
}
