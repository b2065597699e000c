package com.selrano.android.player.log;

public final class StringExtKt {
    public static final java.lang.String normalize(java.lang.String $receiver) {
        // Passes mask 2 so the second argument takes its default.
        return com.selrano.android.player.log.SourceType.normalize$default(com.selrano.android.player.log.SourceType.INSTANCE, $receiver, null, 2, null);
    }
}
