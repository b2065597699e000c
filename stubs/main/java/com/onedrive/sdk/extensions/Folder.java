package com.onedrive.sdk.extensions;

/**
 * Stand-in for com.onedrive.sdk.extensions.Folder of the OneDrive SDK for Android
 * (onedrive-sdk-android 1.3.x, not served by any registry here):
 * the folder facet; the app only checks whether an item has one.
 */
public class Folder {
}
