package com.selrano.android.player;

public final class SubtitleModeSwitchMap {

    /**
     * Maps hardware decoder option ordinals to case numbers: disabled 1, auto 2, autoCopy 3. An
     * option left unmapped reads 0.
     */
    public static final int[] $SwitchMap$com$selrano$android$player$PlayerSettings$AutoLoadMode = new int[PlayerSettings.AutoLoadMode.values().length];

    static {
        $SwitchMap$com$selrano$android$player$PlayerSettings$AutoLoadMode[PlayerSettings.AutoLoadMode.disabled.ordinal()] = 1;
        $SwitchMap$com$selrano$android$player$PlayerSettings$AutoLoadMode[PlayerSettings.AutoLoadMode.auto.ordinal()] = 2;
        $SwitchMap$com$selrano$android$player$PlayerSettings$AutoLoadMode[PlayerSettings.AutoLoadMode.autoCopy.ordinal()] = 3;
    }
}
