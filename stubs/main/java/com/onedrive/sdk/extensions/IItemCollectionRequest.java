package com.onedrive.sdk.extensions;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.onedrive.sdk.http.BaseCollectionPage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.ResponseBody;

/**
 * Stand-in for com.onedrive.sdk.extensions.IItemCollectionRequest of the OneDrive SDK for Android
 * (onedrive-sdk-android 1.3.x, not served by any registry here).
 * The options go out as the SDK sends them: query parameters expand, select and top.
 */
public final class IItemCollectionRequest {

    private static final Gson GSON = new Gson();

    private final OneDriveClient client;
    private HttpUrl url;

    IItemCollectionRequest(OneDriveClient client, String url) {
        this.client = client;
        this.url = HttpUrl.get(url);
    }

    public IItemCollectionRequest expand(String value) {
        url = url.newBuilder().addQueryParameter("expand", value).build();
        return this;
    }

    public IItemCollectionRequest select(String value) {
        url = url.newBuilder().addQueryParameter("select", value).build();
        return this;
    }

    public IItemCollectionRequest top(int value) {
        url = url.newBuilder().addQueryParameter("top", String.valueOf(value)).build();
        return this;
    }

    /**
     * GETs the page. Its item list is null when the answer has no "value"; its next page is
     * null when the answer has no "@odata.nextLink".
     */
    public IItemCollectionPage get() {
        JsonObject json;
        try (ResponseBody body = client.send(url.toString(), Collections.emptyList())) {
            json = GSON.fromJson(body.charStream(), JsonObject.class);
        }
        List<Item> items = null;
        JsonArray value = json.getAsJsonArray("value");
        if (value != null) {
            items = new ArrayList<>();
            for (JsonElement element : value) {
                items.add(parseItem(element.getAsJsonObject()));
            }
        }
        JsonElement nextLink = json.get("@odata.nextLink");
        return new IItemCollectionPage(items,
                nextLink == null ? null : new IItemCollectionRequestBuilder(client, nextLink.getAsString()));
    }

    /**
     * Reads an item; its thumbnails come from the "thumbnails" expansion and stay null without it.
     */
    private static Item parseItem(JsonObject json) {
        Item item = GSON.fromJson(json, Item.class);
        JsonElement thumbnails = json.get("thumbnails");
        if (thumbnails != null) {
            item.thumbnails = new BaseCollectionPage<>(Arrays.asList(GSON.fromJson(thumbnails, ThumbnailSet[].class)), null);
        }
        return item;
    }
}
