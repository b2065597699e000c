package com.onedrive.sdk.extensions;

import com.onedrive.sdk.options.Option;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for com.onedrive.sdk.extensions.IItemStreamRequestBuilder of the OneDrive SDK for Android
 * (onedrive-sdk-android 1.3.x, not served by any registry here).
 */
public final class IItemStreamRequestBuilder {

    private final OneDriveClient client;
    private final String url;

    IItemStreamRequestBuilder(OneDriveClient client, String url) {
        this.client = client;
        this.url = url;
    }

    public IItemStreamRequest buildRequest() {
        return buildRequest(Collections.emptyList());
    }

    /**
     * A request sending these header options, e.g. Range.
     */
    public IItemStreamRequest buildRequest(List<Option> options) {
        return new IItemStreamRequest(client, url, options);
    }
}
