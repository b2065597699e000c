package com.selrano.android.amazeplayer.util

// Bit-flag set; combined values are turned back into instances by fromValue
@Suppress("UNCHECKED_CAST")
abstract class BaseEnumClass(private val flags: Int) {

    abstract fun fromValue(value: Int): Any?

    fun contains(flip: BaseEnumClass): Boolean {
        // True when any bit is shared, not only when all of them are.
        return flip.flags and flags != 0
    }

    operator fun <T : BaseEnumClass> minus(value: T): T {
        // The cast is unchecked, so fromValue must return the caller's subtype.
        return fromValue(flags and value.flags.inv()) as T
    }

    operator fun <T : BaseEnumClass> plus(value: T): T {
        return fromValue(flags or value.flags) as T
    }
}
