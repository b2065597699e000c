package com.onedrive.sdk.extensions;

import com.onedrive.sdk.authentication.MSAAuthenticator;

/**
 * Stand-in for com.onedrive.sdk.extensions.IOneDriveClient of the OneDrive SDK for Android
 * (onedrive-sdk-android 1.3.x, not served by any registry here).
 */
public interface IOneDriveClient {

    IDriveRequestBuilder getDrive();

    MSAAuthenticator getAuthenticator();
}
