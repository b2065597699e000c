package com.onedrive.sdk.extensions;

/**
 * Stand-in for com.onedrive.sdk.extensions.ThumbnailSet of the OneDrive SDK for Android
 * (onedrive-sdk-android 1.3.x, not served by any registry here).
 */
public class ThumbnailSet {

    public Thumbnail medium;
}
