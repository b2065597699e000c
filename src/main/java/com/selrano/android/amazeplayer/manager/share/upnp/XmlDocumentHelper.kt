package com.selrano.android.amazeplayer.manager.share.upnp

import org.w3c.dom.Document
import org.w3c.dom.Element
import org.xml.sax.InputSource
import java.io.ByteArrayInputStream
import java.io.StringReader
import java.io.StringWriter
import javax.xml.parsers.DocumentBuilder
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.transform.OutputKeys
import javax.xml.transform.TransformerFactory
import javax.xml.transform.dom.DOMSource
import javax.xml.transform.stream.StreamResult

/**
 * DOM parse/serialise helper for the UPnP and WebDAV code. Parsing is not namespace aware: callers
 * match prefixed node names such as "s:Body" or "dc:title" as they appear in the text.
 */
class XmlDocumentHelper {

    /**
     * One builder is shared by the instance; DocumentBuilder is not thread safe, so parsing is
     * synchronized on it.
     */
    private val builder: DocumentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder()

    /**
     * Returns null when the text is not well-formed XML.
     */
    fun parseString(data: String): Document? {
        return try {
            // All parses through lazyInstance share this builder, so the lock keeps concurrent
            // parses from interleaving.
            synchronized(builder) { builder.parse(InputSource(StringReader(data))) }
        } catch (e: Throwable) {
            null
        }
    }

    /**
     * The bytes are decoded as the XML declaration says (UTF-8 without one). Returns null when they
     * are not well-formed XML.
     */
    fun parseBytes(data: ByteArray): Document? {
        return try {
            synchronized(builder) { builder.parse(ByteArrayInputStream(data)) }
        } catch (e: Throwable) {
            null
        }
    }

    /**
     * Serialises the element and its children, preceded by a UTF-8 XML declaration.
     */
    fun elementToString(element: Element): String {
        // A new transformer per call, as Transformer instances are not thread safe and this method
        // takes no lock.
        val transformer = TransformerFactory.newInstance().newTransformer()
        transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8")
        val writer = StringWriter()
        transformer.transform(DOMSource(element), StreamResult(writer))
        return writer.toString()
    }

    companion object {
        /**
         * Kotlin's lazy is synchronized by default, so one instance is created even under
         * concurrent first access.
         */
        val lazyInstance by lazy { XmlDocumentHelper() }

        /**
         * Returns a new, empty document to build elements in.
         */
        fun createDocument(): Document {
            // A separate builder per call, so building documents never waits on the shared parse
            // lock.
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument()
        }
    }
}
