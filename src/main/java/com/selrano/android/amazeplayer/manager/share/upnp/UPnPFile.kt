package com.selrano.android.amazeplayer.manager.share.upnp

import com.selrano.android.amazeplayer.model.server.ServerFile
import com.selrano.android.amazeplayer.util.parseDuration
import org.apache.commons.io.FilenameUtils
import org.w3c.dom.Element

class UPnPFile(
    private val id: String,
    private val title: String,
    private var upnpClass: String,
    val device: UPnPDevice
) : ServerFile {

    var url: String? = null
        private set
    private var fileSize: Long = 0
    var duration = 0.0
        private set

    /**
     * UPnP File is a directory?
     */
    override fun isDirectory(): Boolean {
        // Any class under object.container counts, for example object.container.storageFolder.
        return upnpClass.startsWith("object.container")
    }

    override fun getSize(): Long {
        return fileSize
    }

    /**
     * Returns the file size.
     */
    fun getSize2(): Long {
        return fileSize
    }

    /**
     * File name with extension, if any.
     */
    override fun getName(): String {
        val ext = FilenameUtils.getExtension(url)
        // When ext is null or blank, the bare title is returned. Otherwise "Movie" and "mp4" give
        // "Movie.mp4".
        return if (ext.isNullOrBlank()) title else "$title.$ext"
    }

    /**
     * Verify that the file is available for playing.
     */
    fun isValid(): Boolean {
        // && binds tighter than ||, so directories always pass, while items need a positive size
        // and a URL.
        return isDirectory() || getSize() > 0 && url != null
    }

    /**
     * UPnP File is a video file?
     */
    fun isVideoItem(): Boolean {
        // This is an exact match, so classes derived from videoItem are not counted.
        return upnpClass == "object.item.videoItem"
    }

    /**
     * Load files from server for this directory.
     *
     * @param completion completion handler (result will be [ArrayList] of [UPnPFile])
     */
    fun browse(completion: (result: List<Any>?, error: Throwable?) -> Unit) {
        BrowseAction(id, device).browse { list, error -> completion(list, error) }
    }

    /**
     * Read file attributes from Resource XML node.
     */
    private fun parseResource(node: Element?): Boolean {
        val size =
            node?.getAttribute("size")?.toLongOrNull() ?: 0
        if (size > 0) {
            fileSize = size

            // Convert duration if available
            val duration = node?.getAttribute("duration")
            if (duration != null) {
                // An unparsable duration leaves the previous value in place, which starts at 0.0.
                duration.parseDuration()?.let { this.duration = it.toDouble() }
            }
            // Get URL
            url = node?.textContent
            return true
        }
        return false
    }

    override fun toString(): String {
        return "UPnPFile id: $id, title: $title, isDirectory: ${isDirectory()}, fileSize: $fileSize, duration: $duration"
    }

    companion object {

        fun parseItem(node: Element?, device: UPnPDevice): UPnPFile? {
            // Node invalid?
            node ?: return null

            // Get ID attribute
            val id = node.getAttribute("id") ?: return null

            // Create mapped node list
            val nodes = UpnpXmlUtils.childrenByName(node)

            // Find title node
            val titleNode = nodes["dc:title"] ?: return null

            // Parse title
            val title = UpnpXmlUtils.getFirstChildText(titleNode) ?: return null

            // Find upnp class node
            val classNode = nodes["upnp:class"] ?: return null

            // Parse upnp class
            val upnpClass = UpnpXmlUtils.getFirstChildText(classNode)

            // Verify
            return if (upnpClass.isNullOrBlank() || id.isBlank() || title.isBlank()) {
                null
            } else {
                // Create file
                val file = UPnPFile(id, title, upnpClass, device)

                // Try to get resource node
                node.getElementsByTagName("res").let { nodeList ->
                    var i = 0
                    val len = nodeList.length
                    while (i < len) {
                        val n = nodeList.item(i)
                        if (file.parseResource(n as Element)) {
                            break
                        }
                        i++
                    }
                }
                file
            }
        }

    }

}
