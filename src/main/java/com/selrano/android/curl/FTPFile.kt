/*
 * Describes one FTP listing entry. name prefers the decoded name, and path joins baseUrl to the
 * raw name.
 */
package com.selrano.android.curl

data class FTPFile(
    val originName: String?,
    val decodeName: String?,
    val baseUrl: String,
    val isDirectory: Boolean,
    val size: Long,
    val modificationTime: Double
) {
    val name: String get() = decodeName ?: originName ?: ""
    val path: String get() = baseUrl + originName
    fun isValid() = originName != null
}
