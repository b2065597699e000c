package com.onedrive.sdk.extensions;

import okhttp3.HttpUrl;

/**
 * Stand-in for com.onedrive.sdk.extensions.IItemRequestBuilder of the OneDrive SDK for Android
 * (onedrive-sdk-android 1.3.x, not served by any registry here).
 */
public final class IItemRequestBuilder {

    private final OneDriveClient client;
    private final HttpUrl url;

    IItemRequestBuilder(OneDriveClient client, HttpUrl url) {
        this.client = client;
        this.url = url;
    }

    /**
     * The item's children: .../children.
     */
    public IItemCollectionRequestBuilder getChildren() {
        return new IItemCollectionRequestBuilder(client, url.newBuilder().addPathSegment("children").build().toString());
    }

    /**
     * The item's file content: .../content.
     */
    public IItemStreamRequestBuilder getContent() {
        return new IItemStreamRequestBuilder(client, url.newBuilder().addPathSegment("content").build().toString());
    }
}
