package com.onedrive.sdk.extensions;

import com.onedrive.sdk.options.Option;

import java.io.InputStream;
import java.util.List;

/**
 * Stand-in for com.onedrive.sdk.extensions.IItemStreamRequest of the OneDrive SDK for Android
 * (onedrive-sdk-android 1.3.x, not served by any registry here).
 */
public final class IItemStreamRequest {

    private final OneDriveClient client;
    private final String url;
    private final List<Option> options;

    IItemStreamRequest(OneDriveClient client, String url, List<Option> options) {
        this.client = client;
        this.url = url;
        this.options = options;
    }

    /**
     * Opens the content; the service's redirect to the download address is followed. The caller
     * closes the stream.
     */
    public InputStream get() {
        return client.send(url, options).byteStream();
    }
}
