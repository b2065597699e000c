package com.onedrive.sdk.extensions;

import com.onedrive.sdk.http.BaseCollectionPage;

/**
 * Stand-in for com.onedrive.sdk.extensions.Item of the OneDrive SDK for Android
 * (onedrive-sdk-android 1.3.x, not served by any registry here):
 * the fields of a driveItem the app reads, filled by Gson from the service's JSON.
 */
public class Item {

    public String id;

    public String name;

    public Long size;

    public Folder folder;

    public Video video;

    /**
     * The thumbnail sets of the "thumbnails" expansion, null when the answer has none. An
     * expansion comes whole, so it has no next page.
     */
    public transient BaseCollectionPage<ThumbnailSet, Void> thumbnails;
}
