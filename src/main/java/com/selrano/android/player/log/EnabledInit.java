/*
 * Supplies, once through Log's lazy holder, whether logging is on, by reading the enable-logging
 * boolean setting through PlayerSettings with the default-value argument left to that method.
 */
package com.selrano.android.player.log;

import com.selrano.android.player.PlayerSettings;

final class EnabledInit extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public static final EnabledInit INSTANCE = new EnabledInit();

    EnabledInit() {
        super(0);
    }

    public final Boolean invoke() {
        return Boolean.valueOf(PlayerSettings.getBoolean$default(PlayerSettings.INSTANCE, PlayerSettings.PrefKey.Companion.getEnableLogging(), false, 2, null));
    }
}
