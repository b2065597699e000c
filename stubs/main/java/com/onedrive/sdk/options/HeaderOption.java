package com.onedrive.sdk.options;

/**
 * Stand-in for com.onedrive.sdk.options.HeaderOption of the OneDrive SDK for Android
 * (onedrive-sdk-android 1.3.x, not served by any registry here): a header sent with the request.
 */
public class HeaderOption extends Option {

    public HeaderOption(String name, String value) {
        super(name, value);
    }
}
