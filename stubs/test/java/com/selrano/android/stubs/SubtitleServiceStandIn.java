/*
 * Loopback HTTP server on a free port that answers search and gzip download requests from a folder
 * of subtitle files; close() stops it at once.
 */
package com.selrano.android.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPOutputStream;

/**
 * Stands in for the OpenSubtitles legacy REST service (rest.opensubtitles.org) that
 * files/SubtitleSearchFragment.kt searches. An HTTP server on loopback over a folder laid out as
 * {@code <root>/<language id>/<subtitle files>}:
 * {@code GET /search/query-<url-encoded words>/sublanguageid-<id>} answers a JSON array with one
 * object (SubFileName, SubSize, SubDownloadLink, LanguageName, SubLanguageID) per file of that
 * language whose name holds every word of the query; {@code GET /download/<id>/<name>.gz} serves
 * the file gzip-compressed, as the service does. Start it and point the app at {@link #baseUrl()}
 * with {@code -Dopensubtitles.base.url}.
 */
public final class SubtitleServiceStandIn implements AutoCloseable {
    private final File root;
    private final HttpServer server;

    public SubtitleServiceStandIn(File root) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        String[] parts = path.split("/");
        byte[] body = null;
        String type = "application/json";
        // Only a search path of exactly these two segments, in this order, is answered; any other
        // form falls through to 404.
        if (parts.length == 4 && parts[1].equals("search") && parts[2].startsWith("query-")
                && parts[3].startsWith("sublanguageid-")) {
            String query = URLDecoder.decode(parts[2].substring("query-".length()), "UTF-8");
            body = search(query, parts[3].substring("sublanguageid-".length())).toString().getBytes(StandardCharsets.UTF_8);
        } else if (parts.length == 4 && parts[1].equals("download") && parts[3].endsWith(".gz")) {
            String name = URLDecoder.decode(parts[3].substring(0, parts[3].length() - 3), "UTF-8");
            File file = new File(new File(root, parts[2]), name);
            if (file.isFile() && file.getParentFile().getParentFile().equals(root)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
                    gzip.write(Files.readAllBytes(file.toPath()));
                }
                body = out.toByteArray();
                type = "application/x-gzip";
            }
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonArray search(String query, String language) throws IOException {
        JsonArray results = new JsonArray();
        File[] files = new File(root, language).listFiles(File::isFile);
        if (files == null) {
            return results;
        }
        Arrays.sort(files);
        List<String> words = words(query);
        for (File file : files) {
            // A query with no letters or digits yields no words and so matches no file.
            if (words.isEmpty() || !words(file.getName()).containsAll(words)) {
                continue;
            }
            JsonObject entry = new JsonObject();
            entry.addProperty("SubFileName", file.getName());
            entry.addProperty("SubSize", String.valueOf(file.length()));
            entry.addProperty("SubLanguageID", language);
            entry.addProperty("LanguageName", new Locale(language).getDisplayLanguage(Locale.ENGLISH));
            entry.addProperty("SubDownloadLink", baseUrl() + "/download/" + language + "/"
                    + java.net.URLEncoder.encode(file.getName(), "UTF-8").replace("+", "%20") + ".gz");
            results.add(entry);
        }
        return results;
    }

    private static List<String> words(String text) {
        List<String> words = new ArrayList<>();
        for (String w : text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
            if (!w.isEmpty()) words.add(w);
        }
        return words;
    }
}
