/*
 * Small player helpers: bounding a Double to a range, rounding it to three decimals as text, and
 * testing whether a Uri uses the file scheme.
 */
@file:JvmName("PlayerUtilsKt")

package com.selrano.android.player

import android.content.ContentResolver
import android.net.Uri

fun Double.clamp(
    min: Double,
    max: Double
) = when {
    this > max -> max
    this < min -> min
    else -> this
}

// Rounded at three decimals: 23.976 stays 23.976 and 44.1 gives "44.1"
fun Double.roundToThousandths(): String = (Math.round(this * 1000) / 1000.0).toString()

fun Uri.isFileScheme(): Boolean = scheme?.lowercase() == ContentResolver.SCHEME_FILE
