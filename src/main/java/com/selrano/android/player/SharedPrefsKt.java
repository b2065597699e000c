/*
 * Reads a stored int color from SharedPreferences and renders it as four slash-separated
 * fractions, red/green/blue/alpha, each in 0 to 1; a key with no stored value yields null rather
 * than a default.
 */
package com.selrano.android.player;

import android.content.SharedPreferences;
import android.graphics.Color;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kotlin.jvm.internal.Intrinsics;

public final class SharedPrefsKt {
    /**
     * Each 0 to 255 channel is divided by 255f, e.g. opaque red 0xFFFF0000 gives
     * "1.0/0.0/0.0/1.0"; alpha comes last even though it is the int's top byte.
     */
    private static final String toColorString(int color) {
        return (((float) Color.red(color)) / 255.0f) + "/" + (((float) Color.green(color)) / 255.0f) + "/" + (((float) Color.blue(color)) / 255.0f) + "/" + (((float) Color.alpha(color)) / 255.0f);
    }

    @Nullable
    public static final String getColor(@NonNull SharedPreferences prefs, String key) {
        Intrinsics.checkParameterIsNotNull(prefs, "receiver$0");
        Intrinsics.checkParameterIsNotNull(key, "key");
        // contains is checked first because getInt's fallback 0 would otherwise render as
        // "0.0/0.0/0.0/0.0", the same as a stored transparent color.
        return prefs.contains(key) ? toColorString(prefs.getInt(key, 0)) : (String) null;
    }
}
