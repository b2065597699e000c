/*
 * Helpers over W3C DOM nodes from UPnP replies, matching child names without regard to case and
 * returning null, not throwing, when nothing matches.
 */
package com.selrano.android.amazeplayer.manager.share.upnp

import org.w3c.dom.Document
import org.w3c.dom.Node
import java.util.Locale

object UpnpXmlUtils {

    /* Easy to use child nodes: set of unique and lower case name: node */
    /* Example:
        <RESULT>xxxxxxxxxxxx</RESULT>
        ---
        val map = UpnpXmlUtils.childrenByName(node)
        map["result"] ... */
    @JvmStatic
    fun childrenByName(node: Node): Map<String, Node> {
        val result: MutableMap<String, Node> = HashMap()
        val nodeList = node.childNodes
        var i = 0
        val len = nodeList.length
        while (i < len) {
            val n = nodeList.item(i)
            // A later child with the same lowercased name overwrites an earlier one.
            result[n.nodeName.lowercase(Locale.getDefault())] = n
            i++
        }
        return result
    }

    @JvmStatic
    fun findElementByTag(doc: Document, name: String): Node? {
        val nodeList = doc.getElementsByTagName(name)
        return if (nodeList.length > 0) nodeList.item(0) else null
    }

    @JvmStatic
    fun findChildByName(node: Node, name: String): Node? {
        val nodeList = node.childNodes
        var i = 0
        val len = nodeList.length
        while (i < len) {
            val n = nodeList.item(i)
            // Substring test, so 'Result' also matches 'u:Result'; the first match in document
            // order wins.
            if (n.nodeName.lowercase(Locale.getDefault()).contains(name.lowercase(Locale.getDefault()))) return n
            i++
        }
        return null
    }

    @JvmStatic
    fun getFirstChildText(node: Node): String? {
        // Reads only the first child, so text split over several child nodes comes back partial.
        return node.firstChild?.textContent
    }

}
