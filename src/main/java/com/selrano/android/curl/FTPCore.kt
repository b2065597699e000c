/*
 * Wraps the native curl FTP calls in Kotlin-friendly results. A download passes its result code
 * straight back to the caller. A feature query is parsed into a keyword map and sent to a handler.
 * A directory listing is sent to a handler as a list or an error.
 */
package com.selrano.android.curl

import com.selrano.android.callback.DownloadProgressCallback

object FTPCore {

    fun downloadFTPFile(
        url: String,
        savePath: String,
        offset: Long,
        limit: Long?,
        useUtf8: Boolean,
        callback: DownloadProgressCallback?
    ): Int {
        // A null limit is sent to the native side as -1.
        return CURLLib.download_ftp_file(url, savePath, offset, limit ?: -1L, useUtf8, callback)
    }

    fun listFTPFeatures(url: String, handler: (Map<String, String>?, Int?) -> Unit) {
        // The native result may be a String of feature lines, an Int code or something else, and
        // each case calls the handler differently.
        when (val res = CURLLib.list_ftp_features(url)) {
            is String -> {
                val dic = HashMap<String, String>()
                res.split("\n").forEach { line ->
                    val vals = line.trim().split(" ")
                    if (vals.isNotEmpty() && vals[0].isNotBlank()) {
                        // Only the first two space-separated words count: "REST STREAM" maps REST
                        // to STREAM, and a bare "MDTM" maps to "". A repeated keyword keeps its
                        // last value.
                        dic[vals[0]] = if (vals.size > 1) vals[1] else ""
                    }
                }
                handler(dic, null)
            }
            is Int -> {
                handler(null, res)
            }
            else -> {
                handler(null, null)
            }
        }
    }

    fun listFTPFiles(
        url: String,
        path: String,
        useUtf8: Boolean,
        handler: (List<FTPFile>?, Throwable?) -> Unit
    ) {
        kotlin.runCatching {
            CURLLib.listFtpFiles(url, path, useUtf8)
        }.also {
            // If the call throws, the handler gets a null list and the exception. A result that is
            // not an Array<FTPFile> gives a null list with no error.
            handler((it.getOrNull() as? Array<FTPFile>)?.toList(), it.exceptionOrNull())
        }
    }
}
