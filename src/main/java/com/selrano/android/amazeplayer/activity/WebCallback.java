/*
 * Callbacks a web view host implements for URL changes, loaded resources, page events and load
 * progress.
 */
package com.selrano.android.amazeplayer.activity;

import android.webkit.WebView;

import com.selrano.android.amazeplayer.item.UrlFileItem;

public interface WebCallback {

    void onUrlChanged(String url);

    void onResourceLoaded(UrlFileItem fileItem);

    void onPageEvent(String url, boolean showProgressBar, boolean clearUi);

    void onProgressChanged(WebView webView, int progress);
}
