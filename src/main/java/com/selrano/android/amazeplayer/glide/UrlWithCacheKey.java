package com.selrano.android.amazeplayer.glide;

import c.z.d.j;

import com.bumptech.glide.load.p.g_2;

import java.net.URL;

/**
 * Glide's disk-cache key comes from cacheKey, not the URL, so URLs that differ share one cache
 * entry.
 */
public final class UrlWithCacheKey extends g_2 {

    private final String cacheKey;

    @Override
    public String a() {
        return this.cacheKey;
    }

    public UrlWithCacheKey(URL url, String cacheKey) {
        super(url);
        j.b(url, "url");
        j.b(cacheKey, "cacheKey");
        this.cacheKey = cacheKey;
    }
}
