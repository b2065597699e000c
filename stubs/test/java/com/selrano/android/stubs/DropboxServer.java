/*
 * handle dispatches on the request path. The listing calls go to page, which slices the folder's
 * sorted children and packs the path, next offset, page size and media flag into the cursor that
 * continue unpacks. download and get_thumbnail find the file named in the Dropbox-API-Arg header
 * and attach its metadata as Dropbox-API-Result, and find walks a path one case-insensitive name
 * at a time.
 */
package com.selrano.android.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Stands in for the Dropbox API v2 (api.dropboxapi.com and content.dropboxapi.com) over a local
 * folder, on HTTPS port 443 of a loopback address, since the Dropbox SDK always uses https and its
 * default port: files/list_folder (path, include_media_info, limit) and list_folder/continue page
 * through a folder with a cursor and has_more, in pages of at most limit (and of this server's own
 * page size); files/download sends a file (Dropbox-API-Arg path) from its Range with the
 * Dropbox-API-Result metadata; files/get_thumbnail sends a JPEG of the first frame at the asked
 * size; users/get_current_account names the account. Paths are matched case-insensitively, as
 * Dropbox does. Point the app at it with -Ddropbox.host=&lt;host()&gt;.
 */
public class DropboxServer extends FolderServer {
    private final int maxPageSize;

    public DropboxServer(File root, File keyDir, int maxPageSize) throws Exception {
        super(root, keyDir);
        this.maxPageSize = maxPageSize;
    }

    @Override
    protected void handle(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        String arg = exchange.getRequestHeaders().getFirst("Dropbox-API-Arg");
        switch (path) {
            case "/2/files/list_folder": {
                JsonObject args = JsonParser.parseString(body(exchange)).getAsJsonObject();
                long limit = args.has("limit") ? args.get("limit").getAsLong() : 2000;
                boolean media = args.has("include_media_info") && args.get("include_media_info").getAsBoolean();
                sendJson(exchange, page(args.get("path").getAsString(), 0, (int) Math.min(limit, maxPageSize), media));
                break;
            }
            case "/2/files/list_folder/continue": {
                String[] cursor = new String(Base64.getUrlDecoder().decode(JsonParser.parseString(body(exchange))
                        .getAsJsonObject().get("cursor").getAsString()), StandardCharsets.UTF_8).split("\n");
                sendJson(exchange, page(cursor[0], Integer.parseInt(cursor[1]), Integer.parseInt(cursor[2]), Boolean.parseBoolean(cursor[3])));
                break;
            }
            case "/2/files/download": {
                File file = find(JsonParser.parseString(arg).getAsJsonObject().get("path").getAsString());
                sendFile(exchange, file, exchange.getRequestHeaders().getFirst("Range"), "Dropbox-API-Result", metadata(file, false).toString());
                break;
            }
            case "/2/files/get_thumbnail": {
                JsonObject args = JsonParser.parseString(arg).getAsJsonObject();
                File file = find(args.get("path").getAsString());
                String size = args.has("size") ? args.get("size").getAsString() : "w64h64";
                exchange.getResponseHeaders().set("Dropbox-API-Result", metadata(file, false).toString());
                thumbnails.add(file.getPath());
                send(exchange, 200, "application/octet-stream",
                        thumbnail(file, Integer.parseInt(size.substring(1, size.indexOf('h')))));
                break;
            }
            case "/2/users/get_current_account":
                // Any bearer token gets the same account, built from the local user name, where
                // Dropbox would reject a token it did not issue.
                sendJson(exchange, account(exchange.getRequestHeaders().getFirst("Authorization").substring(7)));
                break;
            default:
                send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private JsonObject page(String path, int from, int size, boolean media) {
        List<File> children = children(find(path));
        JsonArray entries = new JsonArray();
        for (File file : children.subList(from, Math.min(children.size(), from + size))) {
            entries.add(metadata(file, media));
        }
        int next = from + size;
        JsonObject result = new JsonObject();
        result.add("entries", entries);
        result.addProperty("cursor", Base64.getUrlEncoder().encodeToString(
                (path + "\n" + next + "\n" + size + "\n" + media).getBytes(StandardCharsets.UTF_8)));
        result.addProperty("has_more", next < children.size());
        return result;
    }

    private JsonObject metadata(File file, boolean media) {
        // This metadata carries no content_hash, which Dropbox includes for files.
        JsonObject m = new JsonObject();
        String display = "/" + root.toPath().relativize(file.toPath()).toString().replace(File.separatorChar, '/');
        m.addProperty(".tag", file.isDirectory() ? "folder" : "file");
        m.addProperty("name", file.getName());
        m.addProperty("id", "id:" + idOf(root, file));
        m.addProperty("path_lower", display.toLowerCase(Locale.ROOT));
        m.addProperty("path_display", display);
        if (file.isFile()) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            String modified = format.format(new Date(file.lastModified()));
            m.addProperty("client_modified", modified);
            m.addProperty("server_modified", modified);
            m.addProperty("rev", String.format("%016x", file.lastModified()));
            m.addProperty("size", file.length());
            if (media && isVideo(file)) {
                JsonObject video = new JsonObject();
                video.addProperty(".tag", "video");
                video.addProperty("duration", durationMillis(file));
                JsonObject info = new JsonObject();
                info.addProperty(".tag", "metadata");
                info.add("metadata", video);
                m.add("media_info", info);
            }
        }
        return m;
    }

    private JsonObject account(String token) {
        String user = System.getProperty("user.name", "user");
        JsonObject name = new JsonObject();
        name.addProperty("given_name", user);
        name.addProperty("surname", "");
        name.addProperty("familiar_name", user);
        name.addProperty("display_name", user + "@localhost");
        name.addProperty("abbreviated_name", user.substring(0, 1).toUpperCase(Locale.ROOT));
        JsonObject type = new JsonObject();
        type.addProperty(".tag", "basic");
        JsonObject rootInfo = new JsonObject();
        rootInfo.addProperty(".tag", "user");
        rootInfo.addProperty("root_namespace_id", "1");
        rootInfo.addProperty("home_namespace_id", "1");
        JsonObject a = new JsonObject();
        a.addProperty("account_id", "dbid:" + String.format("%35s", Integer.toHexString(user.hashCode())).replace(' ', '0'));
        a.add("name", name);
        a.addProperty("email", user + "@localhost");
        a.addProperty("email_verified", true);
        a.addProperty("disabled", false);
        a.addProperty("locale", "en");
        a.addProperty("referral_link", "https://" + host() + "/referrals/" + user);
        a.addProperty("is_paired", false);
        a.add("account_type", type);
        a.add("root_info", rootInfo);
        return a;
    }

    /** The file at a Dropbox path ("" is the root), matched case-insensitively. */
    private File find(String path) {
        File file = root;
        for (String part : path.split("/")) {
            if (part.isEmpty()) continue;
            File match = null;
            for (File child : children(file)) {
                if (child.getName().equalsIgnoreCase(part)) match = child;
            }
            // A missing path ends as a 500 from the shared handler, where Dropbox answers 409 with
            // a path/not_found error.
            if (match == null) throw new IllegalArgumentException("path/not_found: " + path);
            file = match;
        }
        return file;
    }

    private static void sendJson(HttpExchange exchange, JsonElement json) throws java.io.IOException {
        send(exchange, 200, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
    }
}
