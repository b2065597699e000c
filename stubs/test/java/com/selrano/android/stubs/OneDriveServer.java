package com.selrano.android.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the OneDrive REST API (api.onedrive.com/v1.0) over a local folder:
 * GET drive/items/&lt;id&gt;/children?expand=thumbnails&amp;select&amp;top lists a folder's children
 * (folder facet for folders; size, video.duration and a medium thumbnail for MP4 files) in pages of
 * at most top (and of this server's own page size), linked by @odata.nextLink; GET
 * drive/items/&lt;id&gt;/content sends a file, from its Range. Point the app at it with
 * -Donedrive.base.url=&lt;baseUrl&gt;.
 */
public class OneDriveServer extends FolderServer {
    private final int maxPageSize;

    public OneDriveServer(File root, int maxPageSize) throws Exception {
        super(root);
        this.maxPageSize = maxPageSize;
    }

    @Override
    protected void handle(HttpExchange exchange) throws Exception {
        String[] path = exchange.getRequestURI().getPath().split("/");
        // "", "drive", "items", id, "children" | "content"
        if (path.length != 5 || !path[1].equals("drive") || !path[2].equals("items")) {
            send(exchange, 404, "text/plain", new byte[0]);
        } else if (path[4].equals("content")) {
            sendFile(exchange, fileOf(path[3]), exchange.getRequestHeaders().getFirst("Range"), null, null);
        } else if (path[4].equals("children")) {
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                int eq = pair.indexOf('=');
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
            boolean thumbs = "thumbnails".equals(query.get("expand"));
            int top = Math.min(maxPageSize, Integer.parseInt(query.getOrDefault("top", "200")));
            int from = Integer.parseInt(query.getOrDefault("skiptoken", "0"));
            List<File> children = children(fileOf(path[3]));
            JsonArray value = new JsonArray();
            for (File file : children.subList(from, Math.min(children.size(), from + top))) {
                value.add(item(file, thumbs));
            }
            JsonObject result = new JsonObject();
            result.add("value", value);
            if (from + top < children.size()) {
                result.addProperty("@odata.nextLink", baseUrl() + exchange.getRequestURI().getPath() + "?expand="
                        + (thumbs ? "thumbnails" : "") + "&top=" + top + "&skiptoken=" + (from + top));
            }
            send(exchange, 200, "application/json", result.toString().getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private JsonObject item(File file, boolean thumbs) throws Exception {
        JsonObject item = new JsonObject();
        item.addProperty("id", idOf(root, file));
        item.addProperty("name", file.getName());
        if (file.isDirectory()) {
            JsonObject folder = new JsonObject();
            folder.addProperty("childCount", children(file).size());
            item.add("folder", folder);
            item.addProperty("size", 0);
        } else {
            item.addProperty("size", file.length());
        }
        JsonArray sets = new JsonArray();
        if (isVideo(file)) {
            JsonObject video = new JsonObject();
            video.addProperty("duration", durationMillis(file));
            item.add("video", video);
            JsonObject medium = new JsonObject();
            medium.addProperty("url", baseUrl() + "/thumbnails/" + idOf(root, file));
            JsonObject set = new JsonObject();
            set.addProperty("id", "0");
            set.add("medium", medium);
            sets.add(set);
        }
        if (thumbs) item.add("thumbnails", sets);
        return item;
    }
}
