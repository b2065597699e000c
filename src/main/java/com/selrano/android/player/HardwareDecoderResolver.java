package com.selrano.android.player;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Turns the stored hardware decoder index into the name sent as mpv's hwdec option. A setting
 * never stored reads 0, the first mode.
 */
final class HardwareDecoderResolver extends Lambda<String> implements Function1<PlayerSettings.PrefKey, String> {
    public static final HardwareDecoderResolver INSTANCE = new HardwareDecoderResolver();

    HardwareDecoderResolver() {
        super(1);
    }

    @Override
    public final String invoke(PlayerSettings.PrefKey prefKey) {
        // The stored int is used as an index into HardwareDecoderMode, so it must stay within
        // values().
        return PlayerSettings.HardwareDecoderMode.values()[PlayerSettings.INSTANCE.getInt(prefKey, 0)].getName();
    }
}
