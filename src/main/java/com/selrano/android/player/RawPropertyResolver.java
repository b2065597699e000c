/*
 * A function of a preference key that returns the key's stored string unchanged, passing null as
 * getString's second argument.
 */
package com.selrano.android.player;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class RawPropertyResolver extends Lambda<String> implements Function1<PlayerSettings.PrefKey, String> {
    public static final RawPropertyResolver INSTANCE = new RawPropertyResolver();

    RawPropertyResolver() {
        super(1);
    }

    @Override
    public final String invoke(PlayerSettings.PrefKey prefKey) {
        return PlayerSettings.INSTANCE.getString(prefKey, null);
    }
}
