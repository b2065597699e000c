/*
 * Binds a loopback server, either plain HTTP on a free port or HTTPS on port 443 of a random
 * loopback address, and routes every request through the one handler set up in start. That handler
 * serves thumbnail links, refuses requests without a bearer token, passes the rest to the
 * subclass's handle and turns any exception into a 500. Subclasses share the id mapping, the
 * sorted folder listing, the ranged file sender and the recorded ranges and thumbnails. The HTTPS
 * constructor also makes a self-signed certificate and points the JVM-wide trust store properties
 * at it.
 */
package com.selrano.android.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.jcodec.scale.ColorUtil;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Base of the cloud drive server stand-ins (Google Drive, Dropbox, OneDrive): a small HTTP server
 * on loopback (com.sun.net.httpserver) that serves one local folder. Item ids are the file's path
 * under the folder (base64url); files are sent whole or from a "Range: bytes=N-[M]" offset;
 * thumbnails are JPEGs of a video's first frame and durations are read from the MP4 (JCodec).
 * Requests without an "Authorization: Bearer" token are refused with 401, except thumbnail links
 * (/thumbnails/&lt;id&gt;).
 */
public abstract class FolderServer implements AutoCloseable {
    protected final File root;
    private final HttpServer server;
    /** The Range headers of the file reads served, in order ("" for a whole file). */
    public final List<String> ranges = Collections.synchronizedList(new ArrayList<>());
    /** The thumbnails served, by path. */
    public final List<String> thumbnails = Collections.synchronizedList(new ArrayList<>());

    protected FolderServer(File root) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        start(server);
    }

    /** An HTTPS server on port 443 of a random loopback address, for clients that always use it. */
    protected FolderServer(File root, File keyDir) throws Exception {
        this.root = root;
        Random random = new Random();
        HttpsServer https = null;
        for (int i = 0; https == null; i++) {
            String host = "127." + (1 + random.nextInt(250)) + "." + random.nextInt(250) + "." + (1 + random.nextInt(250));
            try {
                https = HttpsServer.create(new InetSocketAddress(host, 443), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(sslContext(host, keyDir)));
            } catch (java.net.BindException e) {
                if (i > 20) throw e;
            }
        }
        server = https;
        start(server);
    }

    private void start(HttpServer server) {
        server.createContext("/", exchange -> {
            try {
                String auth = exchange.getRequestHeaders().getFirst("Authorization");
                if (exchange.getRequestURI().getPath().startsWith("/thumbnails/")) {
                    // Thumbnail links are handed out without a token, as the services' links are.
                    thumbnails.add(exchange.getRequestURI().getPath());
                    send(exchange, 200, "image/jpeg", thumbnail(fileOf(exchange.getRequestURI().getPath().substring(12)), 320));
                } else if (auth == null || !auth.regionMatches(true, 0, "Bearer ", 0, 7) || auth.length() <= 7) {
                    send(exchange, 401, "text/plain", "no access token".getBytes(StandardCharsets.UTF_8));
                } else {
                    handle(exchange);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Errors come back as a 500 with the exception text, not as the services' JSON
                // error bodies.
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    protected abstract void handle(HttpExchange exchange) throws Exception;

    public String host() {
        return server.getAddress().getAddress().getHostAddress();
    }

    public String baseUrl() {
        return "http://" + host() + ":" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /** A self-signed certificate for host made with the JDK's keytool; the file also serves as trust store. */
    private static SSLContext sslContext(String host, File keyDir) throws Exception {
        File store = new File(keyDir, "server-" + host + ".p12");
        if (!store.exists()) {
            keyDir.mkdirs();
            Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                    "-genkeypair", "-keyalg", "RSA", "-keysize", "2048", "-alias", "server", "-dname", "CN=" + host,
                    "-ext", "san=ip:" + host, "-validity", "2", "-storetype", "PKCS12", "-keystore", store.getPath(),
                    "-storepass", "changeit", "-keypass", "changeit").inheritIO().start();
            if (p.waitFor() != 0) throw new IOException("keytool failed");
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("server", keyStore.getCertificate("server"));
        File trustFile = new File(keyDir, "trust-" + host + ".p12");
        try (OutputStream out = new java.io.FileOutputStream(trustFile)) {
            trust.store(out, "changeit".toCharArray());
        }
        // The JDK's default trust (which OkHttp reads when a client is built) takes this certificate.
        System.setProperty("javax.net.ssl.trustStore", trustFile.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "changeit".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    public static String idOf(File root, File file) {
        String path = root.toPath().relativize(file.toPath()).toString();
        return path.isEmpty() ? "root" : Base64.getUrlEncoder().withoutPadding().encodeToString(path.getBytes(StandardCharsets.UTF_8));
    }

    protected File fileOf(String id) {
        if (id == null || id.isEmpty() || id.equals("root")) return root;
        File file = new File(root, new String(Base64.getUrlDecoder().decode(id), StandardCharsets.UTF_8));
        if (!file.toPath().normalize().startsWith(root.toPath()) || !file.exists()) throw new IllegalArgumentException("no item " + id);
        return file;
    }

    /** The folder's entries by name, folders and files alike. */
    protected static List<File> children(File folder) {
        File[] files = folder.listFiles();
        if (files == null) return Collections.emptyList();
        Arrays.sort(files);
        return Arrays.asList(files);
    }

    /** Sends file, or its part from a "bytes=N-" or "bytes=N-M" range with 206. */
    protected void sendFile(HttpExchange exchange, File file, String range, String resultHeader, String resultJson) throws IOException {
        ranges.add(range == null ? "" : range);
        long length = file.length(), from = 0, to = length - 1;
        int code = 200;
        if (range != null && range.startsWith("bytes=")) {
            // Only bytes=N- and bytes=N-M are read here; suffix ranges such as bytes=-N and
            // multiple ranges, which HTTP range requests allow, are not handled.
            String[] parts = range.substring(6).split("-", -1);
            from = Long.parseLong(parts[0]);
            if (!parts[1].isEmpty()) to = Math.min(to, Long.parseLong(parts[1]));
            if (from > to) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
                send(exchange, 416, "text/plain", new byte[0]);
                return;
            }
            code = 206;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
        }
        if (resultHeader != null) exchange.getResponseHeaders().set(resultHeader, resultJson);
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(code, to - from + 1);
        try (InputStream in = new FileInputStream(file); OutputStream out = exchange.getResponseBody()) {
            in.skip(from);
            byte[] buffer = new byte[32768];
            long left = to - from + 1;
            int n;
            while (left > 0 && (n = in.read(buffer, 0, (int) Math.min(buffer.length, left))) > 0) {
                out.write(buffer, 0, n);
                left -= n;
            }
        }
    }

    protected static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    protected static String body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    protected static boolean isVideo(File file) {
        return file.isFile() && file.getName().toLowerCase().endsWith(".mp4");
    }

    /** The video's duration in milliseconds, from its MP4 header. */
    protected static long durationMillis(File video) {
        try (MP4Demuxer demuxer = MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(video))) {
            return Math.round(demuxer.getVideoTracks().get(0).getMeta().getTotalDuration() * 1000);
        } catch (Exception e) {
            return 0;
        }
    }

    /** A JPEG of the video's first frame, scaled to at most maxWidth pixels wide. */
    protected static byte[] thumbnail(File video, int maxWidth) throws Exception {
        Picture frame = FrameGrab.getFrameFromFile(video, 0);
        Picture rgb = Picture.create(frame.getWidth(), frame.getHeight(), ColorSpace.RGB);
        ColorUtil.getTransform(frame.getColor(), ColorSpace.RGB).transform(frame, rgb);
        byte[] data = rgb.getPlaneData(0);
        int scale = Math.max(1, (rgb.getWidth() + maxWidth - 1) / maxWidth);
        BufferedImage image = new BufferedImage(rgb.getWidth() / scale, rgb.getHeight() / scale, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int i = 3 * (y * scale * rgb.getWidth() + x * scale);
                image.setRGB(x, y, (data[i] + 128) << 16 | (data[i + 1] + 128) << 8 | (data[i + 2] + 128));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpeg", out);
        return out.toByteArray();
    }
}
