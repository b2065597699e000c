package com.onedrive.sdk.extensions;

/**
 * Stand-in for com.onedrive.sdk.extensions.Video of the OneDrive SDK for Android
 * (onedrive-sdk-android 1.3.x, not served by any registry here):
 * the video facet of a file.
 */
public class Video {

    /**
     * The duration in milliseconds.
     */
    public Long duration;
}
