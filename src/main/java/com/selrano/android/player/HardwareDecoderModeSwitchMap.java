/*
 * Maps each HardwareDecoderMode ordinal to a small case number: disabled 1, auto 2, autoCopy 3;
 * any other mode keeps 0, since a new int array starts zeroed.
 */
package com.selrano.android.player;

public final class HardwareDecoderModeSwitchMap {

    /**
     * Sized by the enum's value count, so every ordinal has a slot.
     */
    public static final int[] $SwitchMap$com$selrano$android$player$PlayerSettings$HardwareDecoderMode = new int[PlayerSettings.HardwareDecoderMode.values().length];

    static {
        $SwitchMap$com$selrano$android$player$PlayerSettings$HardwareDecoderMode[PlayerSettings.HardwareDecoderMode.disabled.ordinal()] = 1;
        $SwitchMap$com$selrano$android$player$PlayerSettings$HardwareDecoderMode[PlayerSettings.HardwareDecoderMode.auto.ordinal()] = 2;
        $SwitchMap$com$selrano$android$player$PlayerSettings$HardwareDecoderMode[PlayerSettings.HardwareDecoderMode.autoCopy.ordinal()] = 3;
    }
}
