package com.onedrive.sdk.concurrency;

import com.onedrive.sdk.core.ClientException;

/**
 * Stand-in for com.onedrive.sdk.concurrency.ICallback of the OneDrive SDK for Android
 * (onedrive-sdk-android 1.3.x, not served by any registry here).
 */
public interface ICallback<Result> {

    void success(Result result);

    void failure(ClientException ex);
}
