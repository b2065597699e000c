/*
 * Creates the directory for this process's log file under the root from MediaFiles, naming it with
 * the current time as yyyy-MM-dd-HH-mm-ss, an underscore and six random characters. Log caches it
 * lazily, so one run uses one folder.
 */
package com.selrano.android.player.log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

final class LogDirInit extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public static final LogDirInit INSTANCE = new LogDirInit();

    LogDirInit() {
        super(0);
    }

    public final File invoke() {
        File logRootUrl = com.selrano.android.player.log.MediaFiles.instance.getLogDirURL();
        StringBuilder _2 = new StringBuilder();
        SimpleDateFormat dnf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US);
        _2.append(dnf.format(new Date()));
        _2.append("_");
        // Mask 1 replaces the 0 with 62, so every one of the 62 alphabet characters can be drawn;
        // the suffix keeps two runs started in the same second apart.
        _2.append(com.selrano.android.player.log.MediaFiles.RandomStrings.randomString$default(com.selrano.android.player.log.MediaFiles.RandomStrings.instance, 0, 6, 1, null));
        File logUrl = new File(logRootUrl, _2.toString());
        logUrl.mkdirs();
        return logUrl;
    }
}
