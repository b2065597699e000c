package com.selrano.android.amazeplayer.cast

import android.webkit.MimeTypeMap
import com.selrano.android.amazeplayer.network.NetworkUtils
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.ServerSocket
import java.net.Socket
import java.net.URLDecoder
import java.util.Collections
import java.util.Locale
import kotlin.concurrent.thread

/**
 * Small HTTP/1.1 server for the cast target (the TV) on this device's local address:
 * - `GET`/`HEAD /<displayName>` streams CastTVManager's current data source, with Range support;
 * - `NOTIFY /tvCallback` takes the GENA events of the AVTransport subscription and passes the
 *   reported TransportState to CastTVManager.updatePlayingState.
 * Every response closes its connection.
 */
class CastHttpServer private constructor() {

    private var serverSocket: ServerSocket? = null

    private val clients: MutableSet<Socket> = Collections.synchronizedSet(HashSet())

    /**
     * Starts listening on a free port, if not listening yet. getBaseUrl starts the server too,
     * because CastTVManager asks for the URL before CastTVService has been created.
     */
    @Synchronized
    fun start() {
        if (serverSocket != null) return
        val socket = ServerSocket(0)
        serverSocket = socket
        thread(name = "CastHttpServer") {
            while (!socket.isClosed) {
                try {
                    val client = socket.accept()
                    clients.add(client)
                    thread(name = "CastHttpServer-client") { handleClient(client) }
                } catch (e: IOException) {
                    // Closed by stop(), or a failed accept; the loop condition decides.
                }
            }
        }
    }

    /**
     * Stops listening and drops the open connections.
     */
    @Synchronized
    fun stop() {
        try {
            serverSocket?.close()
        } catch (ignored: IOException) {
        }
        serverSocket = null
        synchronized(clients) {
            for (client in clients) {
                try {
                    client.close()
                } catch (ignored: IOException) {
                }
            }
            clients.clear()
        }
    }

    /**
     * `http://<this device's IPv4 address>:<port>`, with no trailing slash.
     */
    fun getBaseUrl(): String {
        start()
        val port = serverSocket?.localPort ?: 0
        return "http://${NetworkUtils.localIpAddress ?: "127.0.0.1"}:$port"
    }

    private fun handleClient(client: Socket) {
        try {
            client.use {
                val input = client.getInputStream()
                val output = client.getOutputStream()
                val requestLine = readLine(input) ?: return
                val headers = HashMap<String, String>()
                while (true) {
                    val line = readLine(input) ?: return
                    if (line.isEmpty()) break
                    val colon = line.indexOf(':')
                    if (colon > 0) {
                        headers[line.substring(0, colon).trim().lowercase(Locale.US)] = line.substring(colon + 1).trim()
                    }
                }
                val parts = requestLine.split(" ")
                if (parts.size < 2) {
                    sendStatus(output, 400, "Bad Request")
                    return
                }
                val method = parts[0].uppercase(Locale.US)
                val path = parts[1].substringBefore('?')
                when {
                    method == "NOTIFY" && path == "/tvCallback" -> handleNotify(input, output, headers)
                    method == "GET" || method == "HEAD" -> handleMedia(output, path, headers, method == "HEAD")
                    else -> sendStatus(output, 501, "Not Implemented")
                }
            }
        } catch (e: Throwable) {
            // The TV closing a connection mid-stream ends up here.
        } finally {
            clients.remove(client)
        }
    }

    /**
     * Reads one CRLF (or LF) terminated header line as ISO-8859-1; null at end of stream.
     */
    private fun readLine(input: InputStream): String? {
        val line = ByteArrayOutputStream()
        while (true) {
            val b = input.read()
            if (b == -1) return if (line.size() == 0) null else line.toString("ISO-8859-1")
            if (b == '\n'.code) break
            if (b != '\r'.code) line.write(b)
        }
        return line.toString("ISO-8859-1")
    }

    private fun sendStatus(output: OutputStream, code: Int, reason: String) {
        output.write(("HTTP/1.1 $code $reason\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").toByteArray(Charsets.ISO_8859_1))
        output.flush()
    }

    /**
     * A GENA NOTIFY carries a propertyset whose LastChange holds an escaped Event document, e.g.
     * `&lt;TransportState val="PLAYING"/&gt;`. Events without a TransportState are acknowledged
     * and ignored.
     */
    private fun handleNotify(input: InputStream, output: OutputStream, headers: Map<String, String>) {
        val length = headers["content-length"]?.toIntOrNull() ?: 0
        val body = ByteArray(maxOf(length, 0))
        var read = 0
        while (read < body.size) {
            val n = input.read(body, read, body.size - read)
            if (n == -1) break
            read += n
        }
        sendStatus(output, 200, "OK")

        var text = String(body, 0, read, Charsets.UTF_8)
        // LastChange is escaped once inside the propertyset; some renderers escape it twice.
        repeat(2) {
            text = text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&")
        }
        val state = Regex("TransportState\\s+val\\s*=\\s*\"([^\"]*)\"").find(text)?.groupValues?.get(1)
        if (!state.isNullOrEmpty()) {
            CastTVManager.getInstanceHolder().value.updatePlayingState(state)
        }
    }

    /**
     * Serves the current data source for any media path; the path only carries the display name
     * (and so the extension the TV sniffs). 404 when nothing is being cast.
     */
    private fun handleMedia(output: OutputStream, path: String, headers: Map<String, String>, headOnly: Boolean) {
        val source = CastTVManager.getInstanceHolder().value.getDataSource()
        if (source == null) {
            sendStatus(output, 404, "Not Found")
            return
        }
        val name = try {
            URLDecoder.decode(path, "UTF-8")
        } catch (e: Throwable) {
            path
        }
        val extension = name.substringAfterLast('/').substringAfterLast('.', "").lowercase(Locale.US)
        val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: "video/mp4"

        synchronized(source) { source.openStream() }
        val total = synchronized(source) { source.totalStreamSize() }

        // "bytes=start-end", "bytes=start-" or "bytes=-suffixLength"; only the first range is used.
        var start = 0L
        var end = total - 1
        var partial = false
        val range = headers["range"]
        if (total > 0 && range != null && range.startsWith("bytes=")) {
            val spec = range.substring(6).substringBefore(',').trim()
            val from = spec.substringBefore('-').trim()
            val to = spec.substringAfter('-', "").trim()
            if (from.isEmpty()) {
                val suffix = to.toLongOrNull()
                if (suffix != null) {
                    start = maxOf(0L, total - suffix)
                    partial = true
                }
            } else {
                val first = from.toLongOrNull()
                if (first != null) {
                    start = first
                    end = to.toLongOrNull()?.let { minOf(it, total - 1) } ?: (total - 1)
                    partial = true
                }
            }
            if (partial && (start >= total || start > end)) {
                output.write(("HTTP/1.1 416 Range Not Satisfiable\r\nContent-Range: bytes */$total\r\n" +
                        "Content-Length: 0\r\nConnection: close\r\n\r\n").toByteArray(Charsets.ISO_8859_1))
                output.flush()
                return
            }
        }

        val header = StringBuilder()
        header.append(if (partial) "HTTP/1.1 206 Partial Content\r\n" else "HTTP/1.1 200 OK\r\n")
        header.append("Content-Type: ").append(mimeType).append("\r\n")
        if (total > 0) {
            header.append("Accept-Ranges: bytes\r\n")
            header.append("Content-Length: ").append(end - start + 1).append("\r\n")
            if (partial) header.append("Content-Range: bytes ").append(start).append('-').append(end).append('/').append(total).append("\r\n")
        }
        header.append("transferMode.dlna.org: Streaming\r\n")
        header.append("contentFeatures.dlna.org: DLNA.ORG_OP=01;DLNA.ORG_CI=0;DLNA.ORG_FLAGS=01700000000000000000000000000000\r\n")
        header.append("Connection: close\r\n\r\n")
        output.write(header.toString().toByteArray(Charsets.ISO_8859_1))
        if (headOnly) {
            output.flush()
            return
        }

        // The source has one read offset shared by all connections, so every seek+read pair holds
        // its lock. With an unknown size (total <= 0) the body runs until the source stops giving
        // bytes.
        val buffer = ByteArray(32768)
        var position = start
        while (total <= 0 || position <= end) {
            val wanted = if (total <= 0) buffer.size.toLong() else minOf(buffer.size.toLong(), end - position + 1)
            val count = synchronized(source) {
                if (source.seekStream(position) < 0) -1L else source.readBuffer(buffer, wanted)
            }
            if (count <= 0) break
            output.write(buffer, 0, count.toInt())
            position += count
        }
        output.flush()
    }

    companion object {
        val instance by lazy { CastHttpServer() }
    }
}
