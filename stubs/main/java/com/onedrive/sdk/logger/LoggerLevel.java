package com.onedrive.sdk.logger;

/**
 * Stand-in for com.onedrive.sdk.logger.LoggerLevel of the OneDrive SDK for Android
 * (onedrive-sdk-android 1.3.x, not served by any registry here).
 */
public enum LoggerLevel {
    Error,
    Debug
}
