/*
 * An abstract folder-like media item that loads its children in the background and announces when
 * loading ends. fetchSubItems marks the parent as fetching and runs the subclass's fetch inside an
 * observable. The callback then stores the sorted children, clears the flag and posts
 * "file_load_complete" on RxBus with the parent and any error. The fetching flag on the parent is
 * what turns away repeated requests. Subclasses supply fetch and getIdentifier; downloading does
 * nothing here.
 */
package com.selrano.android.amazeplayer.cache

import com.hwangjr.rxbus.RxBus
import com.selrano.android.amazeplayer.item.MediaItem
import com.selrano.android.amazeplayer.util.AppConstants
import com.selrano.android.amazeplayer.util.ObservableUtil
import com.selrano.android.callback.DownloadProgressCallback
import org.apache.commons.io.FilenameUtils
import java.io.File

abstract class BaseFileItem : MediaItem {

    override fun isDirectory(): Boolean = true

    override fun isVideo(): Boolean = false

    private var fetchingChildren: Boolean = false
    override fun isFetchingChildren() = fetchingChildren
    override fun setFetchingChildren(fetching: Boolean) { fetchingChildren = fetching }

    private var subItems: List<MediaItem>? = null
    override fun getSubItems() = subItems
    override fun setSubItems(subItems: List<MediaItem>?) { this.subItems = subItems }

    override fun getDisplayName(): String = ""

    override fun getParentItem(): MediaItem? = null

    override fun getItemIndex() = 0

    /**
     * The guard and flag are read and set on parent, not on this item. The flag is cleared only
     * inside fetch's callback, so while a fetch is pending, or if fetch never calls back, further
     * calls return at once.
     */
    fun fetchSubItems(parent: MediaItem) {
        if (parent.isFetchingChildren) {
            return
        }
        parent.isFetchingChildren = true
        ObservableUtil.INSTANCE.createObservable<Unit>({
            fetch(parent) { list, tr ->
                parent.setSubItems(list.sortedWith(MediaItem.order.comparator))
                parent.isFetchingChildren = false
                notifyLoadComplete(parent, tr)
            }
        }, false).subscribe()
    }

    abstract fun fetch(parent: MediaItem, callback: (data: List<MediaItem>, throwable: Throwable?) -> Unit)

    fun notifyLoadComplete(parent: MediaItem, e: Throwable?) {
        RxBus.get().post("file_load_complete", ModelContainer(parent, e))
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
        RxBus.get().post("sign_state_changed", ModelContainer(this, null))
    }

    companion object {
        /**
         * The extension is lowercased before the lookup, so "Movie.MKV" matches when "mkv" is
         * among the video extensions.
         */
        fun isVideoOrSubFile(name: String): Boolean {
            val ext = FilenameUtils.getExtension(name).lowercase()
            return ext in AppConstants.INSTANCE.videoExtensions || ext in AppConstants.INSTANCE.subExtensions
        }
    }
}
