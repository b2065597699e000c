package com.onedrive.sdk.http;

import java.util.List;

/**
 * Stand-in for com.onedrive.sdk.http.BaseCollectionPage of the OneDrive SDK for Android
 * (onedrive-sdk-android 1.3.x, not served by any registry here): one page of a collection and
 * the request builder of the next page, null when there is none.
 */
public class BaseCollectionPage<T1, T2> {

    private final List<T1> currentPage;
    private final T2 nextPage;

    public BaseCollectionPage(List<T1> currentPage, T2 nextPage) {
        this.currentPage = currentPage;
        this.nextPage = nextPage;
    }

    public List<T1> getCurrentPage() {
        return currentPage;
    }

    public T2 getNextPage() {
        return nextPage;
    }
}
