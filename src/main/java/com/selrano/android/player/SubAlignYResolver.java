/*
 * Turns a stored subtitle alignment index into the vertical name of the matching SubAlign
 * constant.
 */
package com.selrano.android.player;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class SubAlignYResolver extends Lambda<String> implements Function1<PlayerSettings.PrefKey, String> {
    public static final SubAlignYResolver INSTANCE = new SubAlignYResolver();

    SubAlignYResolver() {
        super(1);
    }

    @Override
    public final String invoke(PlayerSettings.PrefKey prefKey) {
        // A stored int outside SubAlign.values() throws ArrayIndexOutOfBoundsException.
        return PlayerSettings.SubAlign.values()[PlayerSettings.INSTANCE.getInt(prefKey, 0)].getVerticalName();
    }
}
