/*
 * Two tables map each SubAlign ordinal to a 1-based case number, top to 1, center to 2, bottom to
 * 3. Both hold identical values, and $EnumSwitchMapping$1 is created and filled only after
 * $EnumSwitchMapping$0. Indexing is by ordinal, so the tables follow declaration order, not the
 * code field.
 */
package com.selrano.android.player;

public final class SubAlignSwitchMap {
    public static final int[] $EnumSwitchMapping$0 = new int[PlayerSettings.SubAlign.values().length];
    public static final int[] $EnumSwitchMapping$1;

    static {
        $EnumSwitchMapping$0[PlayerSettings.SubAlign.top.ordinal()] = 1;
        $EnumSwitchMapping$0[PlayerSettings.SubAlign.center.ordinal()] = 2;
        $EnumSwitchMapping$0[PlayerSettings.SubAlign.bottom.ordinal()] = 3;
        $EnumSwitchMapping$1 = new int[PlayerSettings.SubAlign.values().length];
        $EnumSwitchMapping$1[PlayerSettings.SubAlign.top.ordinal()] = 1;
        $EnumSwitchMapping$1[PlayerSettings.SubAlign.center.ordinal()] = 2;
        $EnumSwitchMapping$1[PlayerSettings.SubAlign.bottom.ordinal()] = 3;
    }
}
