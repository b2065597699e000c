package com.onedrive.sdk.core;

/**
 * Stand-in for com.onedrive.sdk.core.ClientException of the OneDrive SDK for Android
 * (onedrive-sdk-android 1.3.x, not served by any registry here).
 */
public class ClientException extends RuntimeException {

    public ClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
