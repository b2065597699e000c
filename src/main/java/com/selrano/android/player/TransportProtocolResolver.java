/*
 * Turns a stored transport protocol index into the name of the matching TransportProtocol
 * constant.
 */
package com.selrano.android.player;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class TransportProtocolResolver extends Lambda<String> implements Function1<PlayerSettings.PrefKey, String> {
    public static final TransportProtocolResolver INSTANCE = new TransportProtocolResolver();

    TransportProtocolResolver() {
        super(1);
    }

    @Override
    public final String invoke(PlayerSettings.PrefKey prefKey) {
        // A stored int outside TransportProtocol.values() throws ArrayIndexOutOfBoundsException.
        return PlayerSettings.TransportProtocol.values()[PlayerSettings.INSTANCE.getInt(prefKey, 0)].getName();
    }
}
