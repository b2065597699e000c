/*
 * Holds one event value with its level, its name and a payload of any type.
 */
package com.selrano.android.player

data class MPVEventData(val level: Int, val name: String, val value: Any?)
