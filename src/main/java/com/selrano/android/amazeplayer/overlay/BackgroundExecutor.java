/*
 * Holds one process-wide single-thread executor, so tasks submitted through getExecutor run one at
 * a time, in submission order.
 */
package com.selrano.android.amazeplayer.overlay;

import org.jetbrains.annotations.NotNull;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackgroundExecutor {

    @NotNull
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    @NotNull
    public static final ExecutorService getExecutor() {
        return executor;
    }
}
