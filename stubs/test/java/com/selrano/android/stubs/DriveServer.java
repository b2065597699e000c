/*
 * Answers Drive file listings and media reads over the served folder. handle strips a download/
 * prefix, sends listings to list and sends alt=media reads to the shared file sender. list takes
 * the parent id from q, slices the sorted children at the page token and keeps only the fields
 * asked; query decodes the raw query string into a name-value map.
 */
package com.selrano.android.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the Google Drive v3 REST service (www.googleapis.com/drive/v3) over a local folder:
 * GET files?q='&lt;id&gt;' in parents&amp;fields=nextPageToken, files(...)&amp;pageSize&amp;pageToken
 * lists a folder's children with the fields asked (folders as application/vnd.google-apps.folder,
 * MP4 files as video/mp4 with size, thumbnailLink and videoMediaMetadata.durationMillis), in pages
 * of at most pageSize (and of this server's own page size); GET [download/]files/&lt;id&gt;?alt=media
 * (the client asks under download/) sends a file, from its Range. Point the app at it with
 * -Ddrive.root.url=&lt;baseUrl&gt;/.
 */
public class DriveServer extends FolderServer {
    private final int maxPageSize;

    public DriveServer(File root, int maxPageSize) throws Exception {
        super(root);
        this.maxPageSize = maxPageSize;
    }

    @Override
    protected void handle(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/download/", "/");
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        if (!path.startsWith("/drive/v3/files")) {
            send(exchange, 404, "text/plain", new byte[0]);
        } else if (path.equals("/drive/v3/files")) {
            list(exchange, query);
        } else if ("media".equals(query.get("alt"))) {
            File file = fileOf(path.substring("/drive/v3/files/".length()));
            sendFile(exchange, file, exchange.getRequestHeaders().getFirst("Range"), null, null);
        } else {
            send(exchange, 400, "text/plain", new byte[0]);
        }
    }

    private void list(HttpExchange exchange, Map<String, String> query) throws Exception {
        // Only the parent clause of q is read; other terms, such as trashed or mimeType filters,
        // are ignored here, while Drive applies them.
        Matcher parent = Pattern.compile("'([^']*)' in parents").matcher(query.getOrDefault("q", ""));
        File folder = fileOf(parent.find() ? parent.group(1) : "root");
        Set<String> fields = new HashSet<>();
        Matcher asked = Pattern.compile("files\\(([^)]*)\\)").matcher(query.getOrDefault("fields", ""));
        if (asked.find()) fields.addAll(Arrays.asList(asked.group(1).split(",")));
        int pageSize = Math.min(maxPageSize, Integer.parseInt(query.getOrDefault("pageSize", "100")));
        int from = Integer.parseInt(query.getOrDefault("pageToken", "0"));
        List<File> children = children(folder);
        JsonArray files = new JsonArray();
        for (File file : children.subList(from, Math.min(children.size(), from + pageSize))) {
            JsonObject f = new JsonObject();
            f.addProperty("kind", "drive#file");
            f.addProperty("id", idOf(root, file));
            f.addProperty("name", file.getName());
            f.addProperty("mimeType", file.isDirectory() ? "application/vnd.google-apps.folder" : isVideo(file) ? "video/mp4" : "application/octet-stream");
            if (file.isFile()) f.addProperty("size", Long.toString(file.length()));
            f.addProperty("hasThumbnail", isVideo(file));
            if (isVideo(file)) {
                f.addProperty("thumbnailLink", baseUrl() + "/thumbnails/" + idOf(root, file));
                JsonObject meta = new JsonObject();
                meta.addProperty("durationMillis", Long.toString(durationMillis(file)));
                f.add("videoMediaMetadata", meta);
            }
            for (String key : new HashSet<>(f.keySet())) {
                if (!fields.isEmpty() && !fields.contains(key)) f.remove(key);
            }
            files.add(f);
        }
        JsonObject result = new JsonObject();
        result.addProperty("kind", "drive#fileList");
        if (from + pageSize < children.size()) result.addProperty("nextPageToken", Integer.toString(from + pageSize));
        result.add("files", files);
        send(exchange, 200, "application/json; charset=UTF-8", result.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }
}
