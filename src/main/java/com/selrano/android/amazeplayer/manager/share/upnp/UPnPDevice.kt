package com.selrano.android.amazeplayer.manager.share.upnp

import android.net.Uri
import com.selrano.android.amazeplayer.cache.NetworkRoot
import com.selrano.android.amazeplayer.item.MediaItem
import com.selrano.android.amazeplayer.item.ShareItem
import com.selrano.android.amazeplayer.model.server.ShareServer
import com.selrano.android.callback.DownloadProgressCallback
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.IOException

/**
 * A UPnP device found by [UPnPDiscovery]: a media server (browsed as the root folder of its share)
 * or a renderer used for casting. uri is the location of its device description, usn its unique
 * service name; both come from the SSDP announcement.
 */
class UPnPDevice(val uri: Uri, val usn: String) : ShareServer(uri.host ?: ""), ShareItem {

    /**
     * Services of the device and its embedded devices, keyed by service type (for example
     * "urn:schemas-upnp-org:service:AVTransport:1"). Empty until loadDeviceMetadata succeeds.
     */
    val services: HashMap<String, ServiceInfo> = HashMap()

    private var friendlyName: String? = null

    /**
     * Scheme, host and port of the URL base; the service URLs are paths relative to it. Until the
     * description is read it comes from the description location.
     */
    private var baseUrl: String = "${uri.scheme}://${uri.encodedAuthority}"

    private var removed = false

    private var subItems: List<MediaItem>? = null

    init {
        // Port and path only feed getUrlWithoutAuth, so the cache key differs per description
        // location.
        if (uri.port != -1) {
            // Kept as a string and only when the location names a port, otherwise port is left
            // unchanged.
            port = uri.port.toString()
        }
        path = uri.path
    }

    /**
     * Fetches the device description from uri and fills friendlyName and services. Runs
     * synchronously on the calling thread; callback gets null on success, else the error.
     */
    fun loadDeviceMetadata(callback: (Throwable?) -> Unit) {
        // The try expression's value is the callback's argument: null when the description was
        // parsed, else the error.
        val error = try {
            val request = Request.Builder().url(uri.toString()).build()
            val data = OkHttpClient().newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    throw IOException("HTTP ${response.code()} ${response.message()}")
                }
                response.body()?.bytes()
            } ?: throw IOException("Empty device description")
            parseDescription(data)
            null
        } catch (e: Throwable) {
            e
        }
        callback(error)
    }

    private fun parseDescription(data: ByteArray) {
        val doc = XmlDocumentHelper.lazyInstance.parseBytes(data)
            ?: throw IOException("Invalid device description")

        // The first friendlyName in document order is the root device's own.
        friendlyName = UpnpXmlUtils.findElementByTag(doc, "friendlyName")?.textContent?.trim()

        // Relative service URLs resolve against URLBase when given, else against the location.
        val urlBase = UpnpXmlUtils.findElementByTag(doc, "URLBase")?.textContent?.trim()
        // A blank or unparsable URLBase falls back to the location; HttpUrl.parse gives null for
        // anything not http or https.
        val base = (if (urlBase.isNullOrEmpty()) null else HttpUrl.parse(urlBase))
            ?: HttpUrl.parse(uri.toString())
            ?: throw IOException("Invalid device location")
        baseUrl = base.newBuilder().encodedPath("/").query(null).fragment(null).build().toString()

        val nodes = doc.getElementsByTagName("service")
        val found = HashMap<String, ServiceInfo>()
        for (i in 0 until nodes.length) {
            // Fields are read under lower-case names; a service lacking a type or control URL is
            // skipped.
            val fields = UpnpXmlUtils.childrenByName(nodes.item(i))
            val serviceType = fields["servicetype"]?.textContent?.trim()
            val controlUrl = fields["controlurl"]?.textContent?.trim()
            if (serviceType.isNullOrEmpty() || controlUrl.isNullOrEmpty()) continue
            val eventSubUrl = fields["eventsuburl"]?.textContent?.trim()
            // Root device services come first in the document and win over embedded duplicates.
            if (!found.containsKey(serviceType)) {
                found[serviceType] = ServiceInfo(
                    serviceType,
                    resolvePath(base, controlUrl),
                    if (eventSubUrl.isNullOrEmpty()) null else resolvePath(base, eventSubUrl)
                )
            }
        }
        // Replaced only after the loop completes, so a description that fails earlier leaves the
        // previous services, though friendlyName and baseUrl may already be updated.
        services.clear()
        services.putAll(found)
    }

    /**
     * Path and query of link resolved against base, e.g. base "http://tv:8080/dmr/" and link
     * "ctl/avt" give "/dmr/ctl/avt". A link that cannot be resolved is kept as it is.
     */
    private fun resolvePath(base: HttpUrl, link: String): String {
        // resolve gives null when the link cannot form a URL against base.
        val url = base.resolve(link) ?: return link
        val query = url.encodedQuery()
        return if (query == null) url.encodedPath() else "${url.encodedPath()}?$query"
    }

    /**
     * Scheme, host and port of the device; service URLs are joined onto it.
     */
    override fun getUrl(): Uri {
        // Parsed on each call, so it reflects the URL base once the description has been read.
        return Uri.parse(baseUrl)
    }

    fun isRemoved(): Boolean {
        return removed
    }

    fun setRemoved(removed: Boolean) {
        this.removed = removed
    }

    /**
     * The name from the device description, or the host before it is loaded.
     */
    fun getFriendlyName(): String {
        // host comes from the location passed to the ShareServer constructor, empty when it has
        // none.
        return friendlyName ?: host
    }

    override fun getScheme(): String {
        return uri.scheme ?: "http"
    }

    override fun getServerProtocol(): String {
        return "upnp"
    }

    override fun getCanEdit(): Boolean {
        // Discovered devices have no host, port or credentials to edit.
        return false
    }

    override fun getDisplayName(): String {
        // A user-set alias wins over the device's own name.
        return alias ?: getFriendlyName()
    }

    override fun download(toFile: File, onComplete: (() -> Unit)?, callback: DownloadProgressCallback?) {
        // A device is a folder: there is nothing to download.
    }

    override fun getItemIndex(): Int {
        return ShareItem.ShareItemDefaults.defaultItemIndex(this)
    }

    override fun getParentItem(): MediaItem {
        return NetworkRoot.shared
    }

    override fun getSubItems(): List<MediaItem>? {
        return subItems
    }

    override fun setSubItems(subItems: List<MediaItem>?) {
        this.subItems = subItems
    }

    override fun isDirectory(): Boolean {
        return true
    }

    override fun isVideo(): Boolean {
        return false
    }

    override fun getShareDevice(): ShareServer {
        return this
    }

    /**
     * Browses the root container (object ID "0") of the device's ContentDirectory service.
     */
    override fun listFiles(completion: (List<*>?, Throwable?) -> Unit) {
        // The browse result is passed through unchanged, including a null list on error.
        BrowseAction("0", this).browse { list, error -> completion(list, error) }
    }
}
