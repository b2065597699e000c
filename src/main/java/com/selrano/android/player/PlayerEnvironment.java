/*
 * A singleton that gives player code the application Context and the rotation angles 0, 90, 180
 * and 270.
 */
package com.selrano.android.player;

import android.annotation.SuppressLint;
import android.content.Context;

@SuppressLint("StaticFieldLeak")
public final class PlayerEnvironment {
    public static final PlayerEnvironment INSTANCE = new PlayerEnvironment();
    /**
     * Fetched once at class initialization; getContext returns whatever the holder gave at that
     * moment.
     */
    private static final Context context = common.utils.core.app.AppContextHolder.getApplication();
    private static final int[] rotations = new int[] { 0, 90, 180, 270 };

    private PlayerEnvironment() {
    }

    public final Context getContext() {
        return context;
    }

    public final int[] getRotations() {
        return rotations;
    }
}
