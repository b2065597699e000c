package com.selrano.android.amazeplayer.helper

import com.selrano.android.amazeplayer.cache.CacheManager
import okhttp3.Headers
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.apache.commons.io.FileUtils
import java.io.File
import java.io.IOException

/**
 * Plain HTTP GET into a temporary file under the cache's temp folder for [download]'s cache key.
 * The call blocks and runs the completion on the calling thread, so callers run it off the main
 * thread; the completion owns the temporary file (callers copy and delete it).
 */
object HttpDownloader {

    /**
     * One client serves every download, so its connection pool and threads are reused.
     */
    private val client: OkHttpClient by lazy { OkHttpClient() }

    /**
     * Always calls [completion] once: with the response and no error when the body was saved,
     * otherwise with the error (the file may then be empty or partial).
     */
    @JvmOverloads
    fun download(
        url: String,
        cacheKey: String,
        headers: Headers? = null,
        completion: (File, Response?, Throwable?) -> Unit
    ) {
        // Created before the request so the completion gets the same file on failure too.
        val file = CacheManager.instance.createTempFile(cacheKey)
        var response: Response? = null
        var error: Throwable? = null
        try {
            val builder = Request.Builder().url(url)
            if (headers != null) {
                builder.headers(headers)
            }
            val result = client.newCall(builder.build()).execute()
            // Recorded before the status check so a failed reply still reaches the completion with
            // its code.
            response = result
            // use closes the body once it is copied, or once the error is thrown.
            result.body().use { body ->
                if (!result.isSuccessful || body == null) {
                    throw IOException("HTTP " + result.code() + " for " + url)
                }
                FileUtils.copyInputStreamToFile(body.byteStream(), file)
            }
        } catch (e: Throwable) {
            // Errors from both the request and the copy end up here and go to the completion.
            error = e
        }
        completion(file, response, error)
    }
}
