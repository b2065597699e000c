/*
 * Top-level helpers for views and the window, brightness, aspect ratios, number and size
 * formatting, path joining, file-type checks and duration parsing. JvmName exposes them to Java as
 * static methods of ViewUtils. Most are extension functions, so they are called on a View,
 * Activity, Point, Uri or String.
 */
@file:JvmName("ViewUtils")

package com.selrano.android.amazeplayer.util

import android.app.Activity
import android.graphics.Point
import android.net.Uri
import android.provider.Settings
import android.util.Base64
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat
import common.utils.core.app.gone
import common.utils.core.app.show
import org.apache.commons.io.FilenameUtils
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.util.Locale

fun View.hideKeyboard() {
    ContextCompat.getSystemService(context, InputMethodManager::class.java)?.hideSoftInputFromWindow(windowToken, 0)
}

fun View.setGone(gone: Boolean) {
    if (gone) gone() else show()
}

/**
 * Truncates toward zero: roundDown(2.789, 2) gives 2.78, and -2.789 gives -2.78.
 */
fun roundDown(value: Double, decimals: Int): Double {
    return BigDecimal(value).setScale(decimals, RoundingMode.DOWN).toDouble()
}

fun Activity.setFullscreen() {
    // Immersive mode: hides status and navigation bars while keeping a stable layout
    val flags = View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE or
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    window.decorView.systemUiVisibility = flags
}

/**
 * A view that is fully transparent also counts as hidden, while INVISIBLE with nonzero alpha does
 * not.
 */
val View.isHidden: Boolean
    get() = visibility == View.GONE || alpha == 0F

fun Activity.getScreenBrightness(): Float {
    val brightness = window.attributes.screenBrightness
    // -1 means the window sets no brightness of its own. The system setting, on a 0 to 255 scale,
    // is then mapped to 0 to 1, so 128 gives about 0.502.
    return if (brightness == -1F) {
        val systemBrightness = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS)
        return systemBrightness / 255F
    } else brightness
}

/**
 * Height over width: x=1920, y=1080 gives 0.5625, and the inverse below gives about 1.78.
 */
fun Point.getAspectRatio(): Float {
    return this.y / this.x.toFloat()
}

fun Point.getInverseAspectRatio(): Float {
    return this.x/ this.y.toFloat()
}

fun Uri.appendPath(path: String): Uri {
    return Uri.parse("${this}".appendPath(path))
}

/**
 * Uses the default locale with grouping and drops trailing zeros: 1234.5 gives "1,234.5" in a US
 * locale, and 2.0 gives "2".
 */
fun formatDecimal(number: Double, decimals: Int): String {
    val decimalFormat = DecimalFormat()
    decimalFormat.maximumFractionDigits = decimals
    return decimalFormat.format(number)
}

/**
 * Uses steps of 1000. For 2,500,000, speed is 2500 KB, which fails the first check, so the result
 * is "2.5 MB/s".
 */
fun formatSpeed(bytes: Long): String {
    val speed: Double = bytes.toDouble() / 1000
    return when {
        speed < 1000 -> formatDecimal(speed, 1) + " KB/s"
        speed/1000 < 1000 -> formatDecimal(speed/1000, 1) + " MB/s"
        else -> formatDecimal(speed/1000/1000, 1) + " GB/s"
    }
}

fun formatSize(bytes: Long): String {
    val size = bytes.toDouble()
    var unit = 1024L

    // Moves up by 1024 once the amount reaches 1000 and stops at GB. For 1,500,000 bytes, 1464.8
    // KB moves to MB, giving 1.43 and "1.43MB". For 512 bytes, the result is "0.5KB".
    while (size / unit >= 1000 && unit != 1024 * 1024 * 1024L) {
        unit *= 1024L
    }

    val amount = size / unit
    val string = formatDecimal(amount, if (amount > 10) 1 else 2)

    return when (unit) {
        1024 * 1024L -> "${string}MB"
        1024 * 1024 * 1024L -> "${string}GB"
        else -> "${string}KB"
    }
}

fun Activity.showSystemUi() {
    // Drops the fullscreen and hide-navigation flags but keeps the layout flags from
    // setFullscreen, so content stays laid out behind the bars.
    window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
}

/**
 * Encodes the string's UTF-8 bytes on one line with NO_WRAP. Any exception gives null.
 */
fun String.encodeBase64(): String? {
    return runCatching {
        Base64.encodeToString(this.toByteArray(), Base64.NO_WRAP)
    }.getOrNull()
}

/**
 * Leaves exactly one slash at the join: "a/" with "/b" gives "a/b". Only one slash is trimmed from
 * each side.
 */
fun String.appendPath(path: String): String {
    val string = StringBuilder(this)
    if (string.endsWith("/")) string.deleteCharAt(string.length - 1)
    return string.append("/").append(if (path.startsWith("/")) path.substring(1) else path).toString()
}

val String.isSubtitleFile: Boolean
    get() { return AppConstants.INSTANCE.subExtensions.contains(FilenameUtils.getExtension(this).lowercase(Locale.getDefault())) }

val String.isVideoFile: Boolean
    get() { return AppConstants.INSTANCE.videoExtensions.contains(FilenameUtils.getExtension(this).lowercase(Locale.getDefault())) }

/**
 * Keeps digits, minus signs and dots, so "1.5 s" gives "1.5".
 */
fun String.stripNonNumeric(): String {
    return this.replace(Regex("[^0-9-.]"), "")
}

fun String.parseDuration(): Double? {
    val components = this.split(":")

    if (components.isEmpty()) return null

    // Reads components from the right: "1:02:03.5" gives 3723.5, and "45" gives 45.0. A part that
    // cannot be parsed counts as 0, and components beyond the third from the right are ignored.
    val seconds = components[components.size -1].toDoubleOrNull() ?: 0.0
    val minutes = if (components.size > 1) components[components.size - 2].toDoubleOrNull() ?: 0.0 else 0.0
    val hour = if (components.size > 2) components[components.size - 3].toDoubleOrNull() ?: 0.0 else 0.0

    return hour * 3600 + minutes * 60 + seconds
}
