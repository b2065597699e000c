package com.selrano.android.amazeplayer.cache

import common.event.bus.core.EventBus
import com.selrano.android.amazeplayer.item.MediaItem
import com.selrano.android.amazeplayer.util.AppConstants
import com.selrano.android.amazeplayer.util.ObservableUtil
import com.selrano.android.callback.DownloadProgressCallback
import org.apache.commons.io.FilenameUtils
import java.io.File

abstract class BaseFileItem : MediaItem {

    override val isDirectory: Boolean
        get() = true

    override val isVideo: Boolean
        get() = false

    override var isFetchingChildren: Boolean = false

    override var subItems: List<MediaItem>? = null

    override val displayName: String
        get() = ""

    override var parentItem: MediaItem? = null

    fun fetchSubItems(parent: MediaItem) {
        // A second call while a fetch is running is dropped, so only one fetch per parent is in
        // flight.
        if (parent.isFetchingChildren) {
            return
        }
        parent.isFetchingChildren = true
        ObservableUtil.create({
            fetch(parent) { list, tr ->
                parent.subItems = list.sortedWith(MediaItem.comparator())
                parent.isFetchingChildren = false
                // The event is posted even when fetch reports a throwable, so listeners must check
                // the error in the container.
                notifyLoadComplete(parent, tr)
            }
        }, false).subscribe()
    }

    abstract fun fetch(parent: MediaItem, callback: (data: List<MediaItem>, throwable: Throwable?) -> Unit)

    fun notifyLoadComplete(parent: MediaItem, e: Throwable?) {
        EventBus.instance.post("file_load_complete", ModelContainer(parent, e))
    }

    override fun download(
        toFile: File,
        onDownloadSuccess: () -> Unit,
        callback: DownloadProgressCallback
    ) {
        // nothing
    }

    abstract fun getIdentifier(): String

    fun changeSignState() {
        EventBus.instance.post("sign_state_changed", ModelContainer(this))
    }

    companion object {
        fun isVideoOrSubFile(name: String): Boolean {
            // Lowercased so that a name ending in ".MKV" matches the same as ".mkv"; a name with
            // no extension yields an empty extension.
            val ext = FilenameUtils.getExtension(name).toLowerCase()
            return ext in AppConstants.videoExtensions || ext in AppConstants.subExtensions
        }
    }
}
