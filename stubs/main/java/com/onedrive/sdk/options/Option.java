package com.onedrive.sdk.options;

/**
 * Stand-in for com.onedrive.sdk.options.Option of the OneDrive SDK for Android
 * (onedrive-sdk-android 1.3.x, not served by any registry here): a named request option.
 */
public class Option {

    private final String name;
    private final String value;

    protected Option(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
