package com.onedrive.sdk.extensions;

/**
 * Stand-in for com.onedrive.sdk.extensions.Thumbnail of the OneDrive SDK for Android
 * (onedrive-sdk-android 1.3.x, not served by any registry here).
 */
public class Thumbnail {

    public String url;
}
