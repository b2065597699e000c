/*
 * Opens player.log inside the per-run log directory for reading and writing, creating the file if
 * it is absent, and returns the handle Log keeps for its records. Asking for the directory creates
 * it on first use, and an open failure is rethrown unchecked.
 */
package com.selrano.android.player.log;

import java.io.File;
import java.io.RandomAccessFile;

final class LogFileInit extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public static final LogFileInit INSTANCE = new LogFileInit();

    LogFileInit() {
        super(0);
    }

    public final RandomAccessFile invoke() {
        try {
            File log = new File(com.selrano.android.player.log.Log.logger.getLogDirectory(), "player.log");
            return new RandomAccessFile(log, "rw");
        } catch (java.io.FileNotFoundException e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
