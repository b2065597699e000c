/*
 * Produces the root folder for log output under the external storage directory, a Logs path ending
 * in the app's package name, creating it and any missing parents before returning it; MediaFiles
 * caches the result lazily.
 */
package com.selrano.android.player.log;

import java.io.File;

final class ExternalLogDirInit extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public static final ExternalLogDirInit INSTANCE = new ExternalLogDirInit();

    ExternalLogDirInit() {
        super(0);
    }

    public final File invoke() {
        File extDir = android.os.Environment.getExternalStorageDirectory();
        StringBuilder _2 = new StringBuilder();
        _2.append("ExampleCo/Logs/");
        _2.append(com.selrano.android.player.PlayerEnvironment.INSTANCE.getContext().getPackageName());
        File logDir = new File(extDir, _2.toString());
        if (!logDir.exists()) {
            logDir.mkdirs();
        }
        return logDir;
    }
}
