package com.selrano.android.amazeplayer.manager.share.upnp

import org.w3c.dom.Element
import java.util.Locale

class BrowseAction(objectId: String, private val device: UPnPDevice) :
    SoapRequest(
        "Browse",
        "urn:schemas-upnp-org:service:ContentDirectory:1"
    ) {

    init {
        addArgument("ObjectID", objectId)
        addBrowseArguments()
    }

    private fun addBrowseArguments() {
        addArgument("BrowseFlag", "BrowseDirectChildren")
        addArgument("Filter", "id,dc:title,res,res@size,res@duration")
        addArgument("StartingIndex", "0")
        // RequestedCount 0 asks the server for all children in a single response, starting from
        // index 0.
        addArgument("RequestedCount", "0")
        addArgument("SortCriteria", "")
    }

    /**
     * Extract list of UPnP Files from DIDL data.
     *
     * @param data DIDL content data
     * @return list of file objects
     */
    private fun parseDidl(data: String): ArrayList<UPnPFile> {
        val list = ArrayList<UPnPFile>()

        // Get root node
        val doc = XmlDocumentHelper.lazyInstance.parseString(data)
        // An unparsable DIDL string gives an empty list, not null.
        val root = doc?.firstChild ?: return list

        // Enumerate el children
        val nl = root.childNodes
        var i = 0
        val n = nl.length
        while (i < n) {
            val node = nl.item(i)
            // Non-element children such as whitespace text become null here, and parseItem rejects
            // them.
            val element = node as? Element

            // Create the file object from node
            val file = UPnPFile.parseItem(element, device)

            // Add only visible files
            if (file != null && file.isValid()) {
                list.add(file)
            }
            i++
        }

        return list
    }

    private fun parseSoapResponse(data: ByteArray): ArrayList<UPnPFile>? {
        // Get root node
        val doc = XmlDocumentHelper.lazyInstance.parseBytes(data)
        // Null means the response could not be read. browse then reports a null result with a null
        // error.
        val root = doc?.firstChild ?: return null
        val rootChildren = root.childNodes ?: return null

        // Find body node
        var i = 0
        var len = rootChildren.length
        while (i < len) {
            val node = rootChildren.item(i)
            // The index is advanced before any continue, so skipped nodes still move the loop
            // forward.
            i++
            val el = node as? Element ?: continue

            // Body node found
            if (el.nodeName.lowercase(Locale.getDefault()).contains("body")) {
                // Find BrowseResponse node, else keep looking
                val browseResponse = UpnpXmlUtils.findChildByName(el, "BrowseResponse") ?: continue

                // Find Result node
                val result = UpnpXmlUtils.findChildByName(browseResponse, "Result") as? Element ?: return null

                // Get for result, DIDL data
                val didl = UpnpXmlUtils.getFirstChildText(result) ?: return null
                return parseDidl(didl)
            }
        }

        // No body node found
        return null
    }

    fun browse(completion: (result: ArrayList<UPnPFile>?, error: Throwable?) -> Unit) {
        // Parse the result and return it to completion handler
        send(device) { data, error ->
            if (error == null && data != null)
                // A null result with a null error means the reply arrived but had no data or could
                // not be parsed.
                completion(parseSoapResponse(data), null) else completion(null, error)
        }
    }
}
