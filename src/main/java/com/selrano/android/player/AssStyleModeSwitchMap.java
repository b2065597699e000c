/*
 * Maps each AssStyleMode ordinal to a 1-based case number: yes to 1, force to 2, strip to 3; any
 * other ordinal's slot stays 0.
 */
package com.selrano.android.player;

public final class AssStyleModeSwitchMap {
    public static final int[] $EnumSwitchMapping$0 = new int[PlayerSettings.AssStyleMode.values().length];

    static {
        $EnumSwitchMapping$0[PlayerSettings.AssStyleMode.yes.ordinal()] = 1;
        $EnumSwitchMapping$0[PlayerSettings.AssStyleMode.force.ordinal()] = 2;
        $EnumSwitchMapping$0[PlayerSettings.AssStyleMode.strip.ordinal()] = 3;
    }
}
