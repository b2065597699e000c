/*
 * Supplies the minimum log level once, reading the log-level integer setting and capping it at 3,
 * so a stored 5 becomes error and only error records pass.
 */
package com.selrano.android.player.log;

import com.selrano.android.player.PlayerSettings;

final class MinLevelInit extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public static final MinLevelInit INSTANCE = new MinLevelInit();

    MinLevelInit() {
        super(0);
    }

    public final Integer invoke() {
        return Integer.valueOf(Math.min(PlayerSettings.getInt$default(PlayerSettings.INSTANCE, PlayerSettings.PrefKey.Companion.getLogLevel(), 0, 2, null), 3));
    }
}
