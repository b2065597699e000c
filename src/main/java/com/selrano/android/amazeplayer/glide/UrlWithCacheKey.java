/*
 * GlideUrl whose cache key is a given string instead of the URL, so URLs that differ but share a
 * key share cached data.
 */
package com.selrano.android.amazeplayer.glide;

import kotlin.jvm.internal.Intrinsics;

import com.bumptech.glide.load.model.GlideUrl;

import java.net.URL;

public final class UrlWithCacheKey extends GlideUrl {

    private final String cacheKey;

    @Override
    public String getCacheKey() {
        return this.cacheKey;
    }

    public UrlWithCacheKey(URL url, String cacheKey) {
        super(url);
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(cacheKey, "cacheKey");
        this.cacheKey = cacheKey;
    }
}
