package com.selrano.android.amazeplayer.manager.share.upnp

import com.selrano.android.amazeplayer.util.appendPath
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import java.io.IOException

/**
 * A UPnP SOAP action call: the action name and its service type, plus the in-arguments in the
 * order they were added (UPnP requires the order of the service description).
 */
open class SoapRequest(private val action: String, private val serviceType: String) {

    /**
     * A list rather than a map, so argument order and repeated names are kept.
     */
    private val arguments = ArrayList<Pair<String, String>>()

    fun addArgument(name: String, value: String) {
        arguments.add(Pair(name, value))
    }

    /**
     * Builds the envelope the same way CastTVManager does: `<s:Envelope><s:Body><u:action
     * xmlns:u="serviceType">` with one child element per argument.
     */
    private fun buildEnvelope(): String {
        val document = XmlDocumentHelper.createDocument()

        val envelope = document.createElement("s:Envelope")
        envelope.setAttribute("s:encodingStyle", "http://schemas.xmlsoap.org/soap/encoding/")
        envelope.setAttribute("xmlns:s", "http://schemas.xmlsoap.org/soap/envelope/")

        val body = document.createElement("s:Body")
        // Names are used literally, prefix included, and the namespace is declared by the
        // attribute below.
        val actionElement = document.createElement("u:$action")
        actionElement.setAttribute("xmlns:u", serviceType)
        for ((name, value) in arguments) {
            val argument = document.createElement(name)
            // Set as text, so characters such as '<' and '&' in a value are escaped when
            // serialised.
            argument.textContent = value
            actionElement.appendChild(argument)
        }

        body.appendChild(actionElement)
        envelope.appendChild(body)
        return XmlDocumentHelper.lazyInstance.elementToString(envelope)
    }

    /**
     * POSTs the action to the device's control URL for this service type and hands the response
     * body to completion. The request runs synchronously on the calling thread, so this must not be
     * called from the UI thread. A device without the service, a transport failure or a non-2xx
     * reply (including SOAP faults) give a null body and an error.
     */
    fun send(device: UPnPDevice, completion: (ByteArray?, Throwable?) -> Unit) {
        // Matched by the exact type string including its version, so ":1" does not find a ":2"
        // service.
        val service = device.services[serviceType]
        if (service == null) {
            // Fails before any network access; services is empty until the description has been
            // loaded.
            completion(null, Error("Service not found"))
            return
        }

        var data: ByteArray? = null
        var error: Throwable? = null
        try {
            // The control URL is a path and query, joined onto the device's scheme, host and port.
            val url = device.getUrl().toString().appendPath(service.controlUrl)
            val request = Request.Builder()
                .url(url)
                .addHeader("SOAPACTION", "\"$serviceType#$action\"")
                .post(RequestBody.create(MediaType.parse("text/xml; charset=\"utf-8\""), buildEnvelope()))
                .build()
            OkHttpClient().newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    throw IOException("HTTP ${response.code()} ${response.message()}")
                }
                // A 2xx reply without a body gives null data and a null error.
                data = response.body()?.bytes()
            }
        } catch (e: Throwable) {
            // Cleared so the completion never gets data together with an error.
            data = null
            error = e
        }
        completion(data, error)
    }
}
