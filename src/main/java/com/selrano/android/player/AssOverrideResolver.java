/*
 * A function of a preference key that builds an ASS override setting from two stored player
 * settings and ignores the key it receives.
 */
package com.selrano.android.player;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class AssOverrideResolver extends Lambda<String> implements Function1<PlayerSettings.PrefKey, String> {
    public static final AssOverrideResolver INSTANCE = new AssOverrideResolver();

    AssOverrideResolver() {
        super(1);
    }

    @Override
    public final String invoke(PlayerSettings.PrefKey prefKey) {
        boolean bool = PlayerSettings.INSTANCE.getBoolean(PlayerSettings.PrefKey.Companion.getIgnoreAssStyles(), false);
        int style = PlayerSettings.INSTANCE.getInt(PlayerSettings.PrefKey.Companion.getSubOverrideLevel(), 0);
        // The stored level indexes AssStyleMode.values() even when the flag is off, so a level
        // outside that range throws in either case.
        PlayerSettings.AssStyleMode mode = PlayerSettings.AssStyleMode.values()[style];
        // When the flag is set, the result is the mode's label; when it is clear, the result is
        // "yes".
        return bool ? mode.getLabel() : "yes";
    }
}
