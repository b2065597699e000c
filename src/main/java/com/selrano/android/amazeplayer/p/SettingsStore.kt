/*
 * Reads and writes app settings through one SharedPreferences file, fetched anew on each access.
 * The typed getters pass their defaults straight through. put picks the editor method from the
 * value's runtime type, stores lists as JSON array strings that getStringList parses back, and
 * saves with apply.
 */
package com.selrano.android.amazeplayer.p

import android.content.Context
import android.content.SharedPreferences
import common.utils.core.app.app
import org.json.JSONArray

/**
 * The app's own settings (not the player's, which PlayerSettings keeps), in the "settings"
 * preferences file.
 */
object SettingsStore {
    private val prefs: SharedPreferences
        get() = app.getSharedPreferences("settings", Context.MODE_PRIVATE)

    fun getString(key: String, defValue: String): String = prefs.getString(key, defValue) ?: defValue

    fun getInt(key: String, defValue: Int): Int = prefs.getInt(key, defValue)

    fun getStringSet(key: String, defValue: Set<String>?): Set<String>? = prefs.getStringSet(key, defValue)

    /** A list kept in order, stored as a JSON array. */
    fun getStringList(key: String): List<String>? {
        // Null when the key was never stored; a stored string that is not a JSON array makes
        // JSONArray throw.
        val json = prefs.getString(key, null) ?: return null
        val array = JSONArray(json)
        return List(array.length()) { array.getString(it) }
    }

    @Suppress("UNCHECKED_CAST")
    fun put(key: String, value: Any) {
        val editor = prefs.edit()
        // Example: a List of "a" and "b" is stored as the string ["a","b"], which getStringList
        // reads back in order.
        when (value) {
            is String -> editor.putString(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Set<*> -> editor.putStringSet(key, value as Set<String>)
            is List<*> -> editor.putString(key, JSONArray(value).toString())
            else -> throw IllegalArgumentException("Cannot store ${value.javaClass} under $key")
        }
        // apply writes in the background, so a failed write is not reported to the caller.
        editor.apply()
    }

    fun remove(key: String) {
        prefs.edit().remove(key).apply()
    }

    /** Whether the player's gesture guide was dismissed. */
    var playerTipDismissed: Boolean
        get() = prefs.getBoolean("playerTipDismissed", false)
        set(value) = put("playerTipDismissed", value)
}
