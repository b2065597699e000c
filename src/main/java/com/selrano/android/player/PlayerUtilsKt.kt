package com.selrano.android.player

import android.content.ContentResolver
import android.net.Uri

/**
 * Assumes min <= max; otherwise the upper bound is checked first and wins.
 */
fun Double.clamp(
    min: Double,
    max: Double
) = when {
    this > max -> max
    this < min -> min
    else -> this
}

// Integer division: the result is the whole part of the value rounded at three decimals
fun Double.roundToThousandths(): String = (Math.round(this * 1000) / 1000).toString()

/**
 * Compares case-insensitively by lowering the scheme; a missing scheme yields false.
 */
fun Uri.isFileScheme(): Boolean = scheme?.toLowerCase() == ContentResolver.SCHEME_FILE
