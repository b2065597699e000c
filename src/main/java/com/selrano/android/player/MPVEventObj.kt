/*
 * Pairs an event id with a payload that may be of any type or null.
 */
package com.selrano.android.player

data class MPVEventObj(val eventId: Int, val data: Any?)
