package com.onedrive.sdk.logger;

import android.util.Log;

/**
 * Stand-in for com.onedrive.sdk.logger.ILogger of the OneDrive SDK for Android
 * (onedrive-sdk-android 1.3.x, not served by any registry here). The stand-in only logs errors,
 * which every level includes.
 */
public final class ILogger {

    private LoggerLevel level = LoggerLevel.Error;

    public void setLoggingLevel(LoggerLevel level) {
        this.level = level;
    }

    public LoggerLevel getLoggingLevel() {
        return level;
    }

    public void logError(String message, Throwable error) {
        Log.e("OneDriveSDK", message, error);
    }
}
