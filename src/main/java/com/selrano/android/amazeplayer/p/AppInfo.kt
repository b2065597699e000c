package com.selrano.android.amazeplayer.p

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import com.selrano.android.amazeplayer.R
import com.selrano.android.amazeplayer.helper.HttpDownloader
import com.selrano.android.amazeplayer.item.PlayableItem
import com.selrano.android.amazeplayer.util.AppConstants
import common.utils.core.app.app
import okhttp3.Headers
import okhttp3.Response
import org.apache.commons.io.FileUtils
import java.io.File
import java.io.FileOutputStream
import java.util.Locale
import kotlin.concurrent.thread

/** The app's file and network helper, reached as AppInfo.FileSharer. */
class AppInfo private constructor() {

    fun isNetworkAvailable(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // No active network, or no capabilities for it, counts as offline.
            val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return false
            // This only tells whether the network claims internet access; it is not checked that
            // the network reaches it.
            return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        }
        @Suppress("DEPRECATION")
        return manager.activeNetworkInfo?.isConnected == true
    }

    /** Opens the system share chooser for one file, handed out as a FileProvider content URI. */
    fun shareFile(context: Context, file: File) {
        val intent = Intent(Intent.ACTION_SEND)
            .setType(mimeTypeOf(file))
            .putExtra(Intent.EXTRA_STREAM, contentUriOf(context, file))
        startChooser(context, intent)
    }

    /** Like [shareFile] for several files at once. */
    fun shareFiles(context: Context, files: List<File>) {
        val types = files.map { mimeTypeOf(it) }.distinct()
        val intent = Intent(Intent.ACTION_SEND_MULTIPLE)
            .setType(if (types.size == 1) types[0] else "*/*")
            .putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(files.map { contentUriOf(context, it) }))
        startChooser(context, intent)
    }

    /**
     * The filesystem path behind a file:// URI, or the DATA column of a media store content://
     * URI; null for any other URI or when the provider has no such row.
     */
    fun getPath(uri: Uri): String? {
        return when (uri.scheme?.lowercase(Locale.ROOT)) {
            // A URI without a scheme is taken as a plain path, e.g. "/sdcard/a.mp4".
            null, ContentResolver.SCHEME_FILE -> uri.path
            ContentResolver.SCHEME_CONTENT -> try {
                @Suppress("DEPRECATION")
                val column = MediaStore.MediaColumns.DATA
                app.contentResolver.query(uri, arrayOf(column), null, null, null)?.use { cursor ->
                    val index = cursor.getColumnIndex(column)
                    // getColumnIndex gives -1 when the provider has no such column.
                    if (index >= 0 && cursor.moveToFirst()) cursor.getString(index) else null
                }
            } catch (e: Exception) {
                // Errors from the provider, such as a missing read permission, give null.
                null
            }
            else -> null
        }
    }

    /**
     * Writes the bitmap as a JPEG to playbackDir/<the item's cache key>, where the media list
     * looks for an item's cover, on a background thread; [onSaved] then runs on the main thread.
     * Nothing is called back when the write fails (e.g. the bitmap was recycled meanwhile).
     */
    fun saveCover(item: PlayableItem, bitmap: Bitmap, onSaved: () -> Unit) {
        // The target path is worked out on the calling thread, before the bitmap is written.
        val file = File(AppConstants.INSTANCE.playbackDir, item.asInfo().cacheKey)
        thread {
            try {
                FileUtils.forceMkdir(file.parentFile)
                // JPEG quality 90 out of 100.
                FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            } catch (e: Exception) {
                // A partial file is removed so the media list does not pick up a broken cover.
                FileUtils.deleteQuietly(file)
                return@thread
            }
            // onSaved runs only after the file is fully written.
            Handler(Looper.getMainLooper()).post { onSaved() }
        }
    }

    /**
     * Downloads url into a temporary file and calls [completion] with it on the calling thread
     * (see HttpDownloader); the temporary file is removed once completion returns.
     */
    fun download(url: String, headers: Headers?, completion: (File, Response?, Throwable?) -> Unit) {
        var tmpFile: File? = null
        try {
            // The MD5 of the URL keys the temp file, so any URL gives a name that is safe on disk.
            HttpDownloader.download(url, IdentifierEncoder.encode(url), headers) { file, response, error ->
                tmpFile = file
                completion(file, response, error)
            }
        } finally {
            // Runs after the completion returns, even if it throws, so a caller that wants to keep
            // the file must copy it inside the completion.
            tmpFile?.let { FileUtils.deleteQuietly(it) }
        }
    }

    private fun contentUriOf(context: Context, file: File): Uri =
        FileProvider.getUriForFile(context, AppConstants.INSTANCE.fileProviderAuthority, file)

    private fun mimeTypeOf(file: File): String =
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase(Locale.ROOT)) ?: "*/*"

    private fun startChooser(context: Context, intent: Intent) {
        // Without this grant the receiving app cannot open the FileProvider URIs.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // The context may be the application, so the chooser starts in a new task.
        val chooser = Intent.createChooser(intent, context.getString(R.string.share))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Throws if no activity can handle the chooser intent.
        context.startActivity(chooser)
    }

    companion object {
        @JvmField
        val FileSharer = AppInfo()
    }
}
