package com.onedrive.sdk.concurrency;

/**
 * Stand-in for com.onedrive.sdk.concurrency.IExecutors of the OneDrive SDK for Android
 * (onedrive-sdk-android 1.3.x, not served by any registry here). The stand-in runs every call
 * on the caller's thread, so this only carries the type the app passes along.
 */
public final class IExecutors {
}
