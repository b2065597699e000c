/*
 * Maps each TransportProtocol ordinal to a 1-based case number: lavf to 1, tcp to 2, udp to 3,
 * http to 4, each one above that constant's code.
 */
package com.selrano.android.player;

public final class TransportProtocolSwitchMap {
    public static final int[] $EnumSwitchMapping$0 = new int[PlayerSettings.TransportProtocol.values().length];

    static {
        $EnumSwitchMapping$0[PlayerSettings.TransportProtocol.lavf.ordinal()] = 1;
        $EnumSwitchMapping$0[PlayerSettings.TransportProtocol.tcp.ordinal()] = 2;
        $EnumSwitchMapping$0[PlayerSettings.TransportProtocol.udp.ordinal()] = 3;
        $EnumSwitchMapping$0[PlayerSettings.TransportProtocol.http.ordinal()] = 4;
    }
}
