package com.selrano.android.amazeplayer.p

import android.content.Context

object DisplayUtils {

    /** Height of the system status bar in pixels, or 0 when the platform does not define it. */
    fun getStatusBarHeight(context: Context): Int {
        // Looked up by name in the platform's resources; 0 means the dimension is not defined.
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }
}
