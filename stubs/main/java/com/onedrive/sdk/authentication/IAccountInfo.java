package com.onedrive.sdk.authentication;

/**
 * Stand-in for com.onedrive.sdk.authentication.IAccountInfo of the OneDrive SDK for Android
 * (onedrive-sdk-android 1.3.x, not served by any registry here): a signed-in session.
 */
public interface IAccountInfo {

    String getAccessToken();
}
