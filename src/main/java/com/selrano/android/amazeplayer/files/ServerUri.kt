package com.selrano.android.amazeplayer.files

/**
 * Parts of a server address typed in the host field. port is -1 when the text names none.
 */
data class ServerUri(val host: String?, val port: Int, val path: String?)

/**
 * Splits text such as "smb://user@192.168.1.2:445/share/movies", "192.168.1.2/share" or
 * "[fe80::1]:21" into host, port and path. The scheme and user info are dropped; the path keeps its
 * leading '/'. A null or blank text gives no host.
 */
fun parseServerUri(text: String?): ServerUri {
    var rest = text?.trim().orEmpty()
    val schemeEnd = rest.indexOf("://")
    if (schemeEnd >= 0) {
        rest = rest.substring(schemeEnd + 3)
    }
    val slash = rest.indexOf('/')
    var authority = if (slash >= 0) rest.substring(0, slash) else rest
    val path = if (slash >= 0) rest.substring(slash) else null
    /**
     * Only the text after the last '@' is kept, so user info that itself contains '@' is dropped
     * entirely.
     */
    authority = authority.substringAfterLast('@')

    var host: String = authority
    var port = -1
    if (authority.startsWith("[")) {
        // IPv6 literal: the port, if any, follows the closing bracket
        val close = authority.indexOf(']')
        // With no closing bracket, the whole authority stays the host and no port is read.
        if (close > 0) {
            // The host keeps its brackets, e.g. "[fe80::1]:21" gives host "[fe80::1]" and port 21.
            host = authority.substring(0, close + 1)
            val after = authority.substring(close + 1)
            if (after.startsWith(":")) {
                port = after.substring(1).toIntOrNull() ?: -1
            }
        }
    } else if (authority.count { it == ':' } == 1) {
        host = authority.substringBefore(':')
        // A non-numeric or empty port gives -1, e.g. "nas:" or "nas:abc".
        port = authority.substringAfter(':').toIntOrNull() ?: -1
    }
    return ServerUri(host.ifEmpty { null }, port, path)
}
