package com.selrano.android.amazeplayer.p

import java.security.MessageDigest

/**
 * Turns a path or URL into an identifier that is safe as a file name and a database key: the
 * hex MD5 of its UTF-8 bytes.
 */
object IdentifierEncoder {
    fun encode(value: String): String =
        MessageDigest.getInstance("MD5").digest(value.toByteArray()).joinToString("") { "%02x".format(it) }
}
