package com.onedrive.sdk.extensions;

import com.onedrive.sdk.http.BaseCollectionPage;

import java.util.List;

/**
 * Stand-in for com.onedrive.sdk.extensions.IItemCollectionPage of the OneDrive SDK for Android
 * (onedrive-sdk-android 1.3.x, not served by any registry here).
 */
public final class IItemCollectionPage extends BaseCollectionPage<Item, IItemCollectionRequestBuilder> {

    IItemCollectionPage(List<Item> currentPage, IItemCollectionRequestBuilder nextPage) {
        super(currentPage, nextPage);
    }
}
