package com.selrano.android.amazeplayer.manager.share.upnp

import android.net.Uri
import com.selrano.android.amazeplayer.model.server.ShareServer
import com.selrano.android.amazeplayer.util.ObservableUtil
import java.net.DatagramPacket
import java.net.InetAddress
import java.net.MulticastSocket
import java.util.regex.Pattern
import kotlin.concurrent.thread

typealias UPnPServiceListener = (ShareServer, Boolean) -> Unit

class UPnPDiscovery {

    private var running = false

    private var socket: MulticastSocket? = null

    private var listener: UPnPServiceListener? = null
    /**
     * Maps are keyed by USN. A device stays in pendingDevices while its metadata loads, so
     * repeated announcements never start a second load.
     */
    private var devices: HashMap<String, UPnPDevice> = HashMap()
    private var pendingDevices: HashMap<String, UPnPDevice> = HashMap()

    /**
     * Datagrams longer than this are truncated, because receive fills at most this buffer.
     */
    private val bufferSize = 1024
    // The SSDP group and port come from settings, defaulting to the standard 239.255.255.250:1900.
    private var multicastAddress = InetAddress.getByName(System.getProperty("ssdp.address", "239.255.255.250"))
    private val ssdpPort = System.getProperty("ssdp.port", "1900").toInt()
    /**
     * One packet is reused for every receive, and only its first length bytes belong to the
     * current message.
     */
    private val receivePacket = DatagramPacket(ByteArray(bufferSize), bufferSize)

    private fun parseDevice(message: String): UPnPDevice? {
        // Parse uri
        val uri = extractHeader("Location:", message)
        if (uri.isNullOrBlank()) {
            return null
        }
        // Get unique ID
        val usn = extractHeader("USN:", message)
        if (usn.isNullOrBlank()) {
            return null
        }
        // Create device object
        return try {
            UPnPDevice(
                uri = Uri.parse(uri),
                usn = usn
            )
        } catch (e: Throwable) {
            null
        }
    }

    private fun extractHeader(name: String, message: String): String? {
        // With MULTILINE, $ ends at each line, so the value is the rest of that header line. The
        // name is not anchored to the line start, and the first match wins.
        val ptr = Pattern.compile(
            "$name(.*)$",
            Pattern.MULTILINE or Pattern.CASE_INSENSITIVE
        )
        val matcher = ptr.matcher(message)
        return if (matcher.find()) {
            matcher.group(1).trim()
        } else null
    }

    /**
     * Load the device metadata and add device to list.
     *
     * @param device device object
     */
    @Synchronized
    private fun addDevice(device: UPnPDevice) {
        // The first announcement of an unknown USN starts the metadata load. Later ones are
        // skipped while it is pending or once it is added.
        if (!pendingDevices.containsKey(device.usn) && !devices.containsKey(device.usn)) {
            // Store pending device
            pendingDevices[device.usn] = device

            // Load remote data
            ObservableUtil.INSTANCE.createObservable<Unit>({
                device.loadDeviceMetadata { error ->
                    // The load ends on another thread: the maps are changed under the same lock as
                    // the receive thread's changes and stop()
                    synchronized(this@UPnPDiscovery) {
                        if (pendingDevices.remove(device.usn) == null) {
                            return@loadDeviceMetadata
                        }

                        // Verify device
                        if (error == null && device.services.isNotEmpty()) {
                            // Device is valid, add it
                            devices[device.usn] = device

                            // Notify listener
                            listener?.let { it(device, true) }
                        }
                    }
                }
            }, true).subscribe()
        }
    }

    @Synchronized
    private fun removeDevice(usn: String) {
        devices.remove(usn)?.let { device ->
            // Notify listener
            listener?.let { it(device, false) }
        }
    }

    private fun createSocket(): MulticastSocket {
        // Create socket
        val multicastSocket = MulticastSocket(ssdpPort)

        // Disable local loopback of multicast packets
        multicastSocket.loopbackMode = true

        // Result
        return multicastSocket
    }

    private fun handleMessage(message: String, type: String) {
        // Is it notify?
        if (message.startsWith("NOTIFY")) {
            // Is it my service type?
            if (extractHeader("NT:", message) != type) {
                return
            }

            // Parse device
            val device = parseDevice(message) ?: return

            // Check status
            val nts = extractHeader("NTS:", message)
            if (nts != null) {
                // Any other NTS value is ignored.
                when (nts) {
                    // Service available
                    "ssdp:alive" -> {
                        addDevice(device)
                    }
                    "ssdp:byebye" -> {
                        removeDevice(device.usn)
                    }
                }
            }
        } else if (message.startsWith("HTTP/1.1")) {
            // Parse device
            val device = parseDevice(message)
            if (device != null) {
                addDevice(device)
            }
        }
    }

    /**
     * Stop the discovery task and reset it's internal state to be able to redo discovering.
     */
    @Synchronized
    fun stop() {
        // Unlink socket from class
        val sock = socket
        // Clearing the field fails the loop's identity check, so the old loop exits even if
        // start() runs again.
        socket = null

        // Request thread to stop
        running = false

        // Post stop request and reset the internal state
        devices.clear()
        pendingDevices.clear()
        listener = null

        // Close socket on a separate thread
        thread {
            // Close it
            try {
                sock?.close()
            } catch (ignored: Throwable) {
            }
        }
    }

    /**
     * Start the discovery of devices.
     */
    @Synchronized
    fun start(
        type: String = "urn:schemas-upnp-org:service:ContentDirectory:1",
        handler: UPnPServiceListener
    ) {
        // Already running?
        if (running) {
            return
        } else {
            // Store listener
            this.listener = handler

            // Reset internal state
            devices.clear()
            pendingDevices.clear()

            // Can run now
            running = true
        }

        // Create socket
        socket = createSocket()

        // Link locally
        val multicastSocket = socket

        // Create an observable task
        ObservableUtil.INSTANCE.createObservable<Unit>(
            {
                try {
                    multicastSocket?.joinGroup(multicastAddress)

                    val requestString =
                        "M-SEARCH * HTTP/1.1\r\n" +
                                "HOST: 239.255.255.250:1900\r\n" +
                                "MAN: \"ssdp:discover\"\r\n" +
                                "MX: 3\r\n" +
                                "ST: $type\r\n" +
                                "USER-AGENT: AmazePlayer/1.0\r\n" +
                                "\r\n"
                    val requestBytes = requestString.toByteArray()
                    val requestDatagramPacket = DatagramPacket(
                        requestBytes, requestBytes.size,
                        multicastAddress, ssdpPort
                    )

                    // Send the M-SEARCH
                    multicastSocket?.send(requestDatagramPacket)

                    // Run until stopped or the socket is replaced
                    while (running && multicastSocket === socket) {
                        try {
                            // Read next packet, only then to handle it
                            multicastSocket?.receive(receivePacket)?.let {
                                // Parse loaded packet and load device metadata
                                val responseMessage = String(
                                    receivePacket.data.sliceArray(0 until receivePacket.length)
                                )
                                handleMessage(responseMessage, type)
                            }
                        } catch (err: Throwable) {
                        }
                    }

                    // Close socket
                    try {
                        multicastSocket?.close()
                    } catch (e: Throwable) {
                    }
                } catch (error: Throwable) {
                    error.printStackTrace()
                }
            }
            , false
        ).let { it.subscribe() }
    }

    companion object {
        /**
         * This is a single process-wide instance, and start and stop synchronize on it.
         */
        val shared by lazy { UPnPDiscovery() }
    }

}
