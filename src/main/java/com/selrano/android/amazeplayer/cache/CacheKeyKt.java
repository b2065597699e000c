/*
 * Derives a cache key for a share server by encoding the string form of its getUrlWithoutAuth()
 * URL with IdentifierEncoder.
 */
package com.selrano.android.amazeplayer.cache;

import com.selrano.android.amazeplayer.model.server.ShareServer;
import com.selrano.android.amazeplayer.p.IdentifierEncoder;

import kotlin.jvm.internal.Intrinsics;

public final class CacheKeyKt {
    public CacheKeyKt() {
        super();
    }

    public static final String buildCacheKey(ShareServer receiver) {
        Intrinsics.checkParameterIsNotNull(receiver, "receiver$0");
        IdentifierEncoder encoder = IdentifierEncoder.INSTANCE;
        String url = receiver.getUrlWithoutAuth().toString();
        Intrinsics.checkExpressionValueIsNotNull(url, "this.urlWithoutAuth.toString()");

        String cacheKey = encoder.encode(url) ;

        // A null encoding is never returned; it ends in a NullPointerException from
        // Intrinsics.throwNpe().
        if (cacheKey != null)
            return cacheKey;

        Intrinsics.throwNpe();
        throw null;
    }
}
