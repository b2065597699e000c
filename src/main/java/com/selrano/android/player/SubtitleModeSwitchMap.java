package com.selrano.android.player;

public final class SubtitleModeSwitchMap {

    /**
     * Maps hardware decoder option ordinals to case numbers: disabled 1, auto 2, autoCopy 3. An
     * option left unmapped reads 0.
     */
    public static final int[] $SwitchMap$com$selrano$android$player$Preference$HardwareDecoderOption = new int[Preference.HardwareDecoderOption.values().length];

    static {
        $SwitchMap$com$selrano$android$player$Preference$HardwareDecoderOption[Preference.HardwareDecoderOption.disabled.ordinal()] = 1;
        $SwitchMap$com$selrano$android$player$Preference$HardwareDecoderOption[Preference.HardwareDecoderOption.auto.ordinal()] = 2;
        $SwitchMap$com$selrano$android$player$Preference$HardwareDecoderOption[Preference.HardwareDecoderOption.autoCopy.ordinal()] = 3;
    }
}
