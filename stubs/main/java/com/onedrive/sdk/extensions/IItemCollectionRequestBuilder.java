package com.onedrive.sdk.extensions;

/**
 * Stand-in for com.onedrive.sdk.extensions.IItemCollectionRequestBuilder of the OneDrive SDK for Android
 * (onedrive-sdk-android 1.3.x, not served by any registry here):
 * a children listing, or the next page of one (the service's @odata.nextLink, used as given).
 */
public final class IItemCollectionRequestBuilder {

    private final OneDriveClient client;
    private final String url;

    IItemCollectionRequestBuilder(OneDriveClient client, String url) {
        this.client = client;
        this.url = url;
    }

    public IItemCollectionRequest buildRequest() {
        return new IItemCollectionRequest(client, url);
    }
}
