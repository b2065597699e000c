package com.onedrive.sdk.extensions;

import okhttp3.HttpUrl;

/**
 * Stand-in for com.onedrive.sdk.extensions.IDriveRequestBuilder of the OneDrive SDK for Android
 * (onedrive-sdk-android 1.3.x, not served by any registry here):
 * the signed-in account's drive, /drive.
 */
public final class IDriveRequestBuilder {

    private final OneDriveClient client;
    private final HttpUrl url;

    IDriveRequestBuilder(OneDriveClient client, HttpUrl url) {
        this.client = client;
        this.url = url;
    }

    /**
     * The item with this id, or the drive root for "root": /drive/items/{id}.
     */
    public IItemRequestBuilder getItems(String id) {
        return new IItemRequestBuilder(client, url.newBuilder().addPathSegment("items").addPathSegment(id).build());
    }
}
