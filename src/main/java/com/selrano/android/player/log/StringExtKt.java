package com.selrano.android.player.log;

public final class StringExtKt {
    public static final java.lang.String normalize(java.lang.String $receiver) {
        // The same encoder makes every other item's cache key.
        return com.selrano.android.amazeplayer.p.IdentifierEncoder.INSTANCE.encode($receiver);
    }
}
