/*
 * Writes timestamped, leveled text records to a per-run log file, gated by a logging switch and a
 * minimum level that are each read from settings once and then cached. Logger.log checks the
 * switch, then the level, formats the line with a shared time formatter and writes it through a
 * lazily opened file handle. The first write sets off a chain of lazy values: the file handle
 * needs the run directory, which needs the log root from MediaFiles, so folders and file appear
 * only once something is logged or the directory is asked for.
 */
package com.selrano.android.player.log;

import com.selrano.android.player.AlertStrings;
import com.selrano.android.player.PlayerCore;
import com.selrano.android.player.PlayerEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class Log {

    public static final Logger logger = new Logger(null);

    /**
     * A Kotlin lazy value computes once on its first getValue and then returns the cached result,
     * so a change to the logging setting later in the process is not seen.
     */
    private final static Lazy enabledLazy = LazyKt.lazy(EnabledInit.INSTANCE);

    private final static kotlin.Lazy logDirLazy = kotlin.LazyKt.lazy(LogDirInit.INSTANCE);

    private final static Lazy logFileLazy = LazyKt.lazy(LogFileInit.INSTANCE);

    /**
     * Tags each record with a source label; two instances with the same rawValue are equal and
     * hash alike, and two null rawValues count as equal with hash 0.
     */
    public static final class Subsystem {

        public static final Companion Companion = new Companion(null);
        private final static Subsystem defaultSubsystem = new Subsystem("ExampleCo");

        public Subsystem(String rawValue) {
            this.rawValue = rawValue;
        }

        public final String getRawValue() {
            return rawValue;
        }

        private final String rawValue;

        public static final Subsystem getDefault() {
            return defaultSubsystem;
        }

        @Override
        public boolean equals(Object o) {
            if (this != o) {
                if (o instanceof Subsystem) {
                    Subsystem other = (Subsystem) o;
                    if (Intrinsics.areEqual((Object) rawValue, (Object) other.rawValue)) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            String value = rawValue;
            return value != null ? value.hashCode() : 0;
        }

        @Override
        public String toString() {
            return "Subsystem(rawValue=" + rawValue + ")";
        }

        public static final class Companion {
            private Companion() {
            }

            public Companion(DefaultConstructorMarker marker) {
                this();
            }

            public final Subsystem getDefault() {
                return Subsystem.getDefault();
            }
        }
    }

    /**
     * Severity ordered by value; log drops a record whose value is below the preferred minimum, so
     * with a minimum of 2, debug (1) is dropped while warning (2) and error (3) are written.
     */
    public enum Level {
        verbose(0),
        debug(1),
        warning(2),
        error(3);
        Level(int rawValue) { this.value = rawValue; }
        public final int getValue() {return value;}
        private final int value;

        public static final Companion Companion = new Companion(null);

        private final static Lazy minLevelLazy = kotlin.LazyKt.lazy(MinLevelInit.INSTANCE);

        public static final Lazy getMinLevelLazy() {
            return minLevelLazy;
        }

        public String toString() {
            switch (this) {
                case verbose:
                    return "v";
                case debug:
                    return "d";
                case warning:
                    return "w";
                case error:
                    return "e";
                default:
                    throw new NoWhenBranchMatchedException();
            }
        }

        public static final class Companion {
            private Companion() {
            }

            public Companion(DefaultConstructorMarker marker) {
                this();
            }

            /**
             * Unboxes the cached minimum from MinLevelInit; the settings read happens only on the
             * first call.
             */
            public final int getPreferred() {
                return ((Number)minLevelLazy.getValue()).intValue();
            }

            static final KProperty[] properties =
                    {Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(Companion.class), "preferred", "getPreferred()I"))};
        }
    }

    public static final class Logger {

        static final KProperty[] $$delegatedProperties = {
                Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(Logger.class), "enabled", "getEnabled()Z")),
                Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(Logger.class), "logDirectory", "getLogDirectory()Ljava/io/File;")),
                Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(Logger.class), "logFileHandle", "getLogFileHandle()Ljava/io/RandomAccessFile;"))
        };

        private Logger() {
        }

        public Logger(DefaultConstructorMarker marker) {
            this();
        }

        // Bits in mask mark the arguments that take their defaults: level, subsystem, newline.
        public static void log$default(Logger receiver, String message, Level level, Subsystem subsystem, boolean newline, int mask, Object handler) {
            // For example, mask 12 (4 + 8) keeps the given level but uses the default subsystem
            // and a trailing newline, while mask 14 also replaces the level with debug; the
            // message is passed as given.
            receiver.log(message, (mask & 2) != 0 ? Level.debug : level, (mask & 4) != 0 ? Subsystem.Companion.getDefault() : subsystem, (mask & 8) != 0 ? true : newline);
        }

        /**
         * The newline flag only controls the trailing newline; the time prefix is always written.
         */
        public final void log(String message, Level level, Subsystem subsystem, boolean newline) {
            // Both checks come before any formatting or file access, so a disabled or filtered
            // call never opens the log file.
            if (!this.isEnabled()) {
                return;
            }

            if (level.getValue() < Level.Companion.getPreferred()) {
                // Don't print if below minimum log level
                return;
            }

            // The shared SimpleDateFormat is not thread-safe, so concurrent calls take turns on it.
            String timeString;
            synchronized (getDateFormat()) {
                timeString = getDateFormat().format(new java.util.Date());
            }
            // The resulting line looks like 09:15:02.041 [name][e] text plus a newline: time,
            // subsystem in brackets, level letter in brackets, then the message.
            String message2  = timeString;
            message2 += (" ["+ subsystem.getRawValue()+"]");
            message2 += ("["+level+"]");
            message2 += (" "+message);
            if(newline) message2 += "\n";

            try {
                // The record is written as its plain bytes, so the file is plain text.
                getLogFileHandle().write(message2.getBytes());
            } catch (java.io.IOException e) {
                // A failed write and a failure to open the file on first use both arrive here as
                // IOException and leave log unchecked, so callers get them without a throws
                // clause.
                throw sneakyThrow(e);
            }
        }

        public final void logFatal(String message, PlayerCore playerState) {
            // Mask 12 writes the message at error level with the default subsystem, and because
            // bit 8 is set the false is replaced and the line ends with a newline.
            log$default(this, message, Level.error, null, false, 12, null);

            java.util.ArrayList StackFrames = new ArrayList();
            for (StackTraceElement sf : Thread.currentThread().getStackTrace()) {
                StackFrames.add(sf.toString());
            }

            // Mask 14 logs the stack dump at debug level, so with a preferred minimum above 1 the
            // error line is written but the dump is dropped. A limit of -1 joins every frame
            // without truncation.
            log$default(this, kotlin.collections.CollectionsKt.joinToString(StackFrames, "\n", "", "", -1, "...", null), null, null, false, 14, null);
            // The alert appears only when a player is given; the message is formatted into the
            // fatal-error alert string from resources.
            if(playerState != null) playerState.showAlert("title_error", PlayerEnvironment.INSTANCE.getContext().getString(AlertStrings.alert_fatal_error,message), 0.0);
        }

        public final boolean isEnabled() {
            return ((Boolean)enabledLazy.getValue()).booleanValue();
        }

        /**
         * Public, so calling it creates the per-run directory even when nothing has been logged.
         */
        public final File getLogDirectory() {
            return (File)logDirLazy.getValue();
        }

        private final RandomAccessFile getLogFileHandle() {
            return (RandomAccessFile)logFileLazy.getValue();
        }

        // Rethrows a checked exception without declaring it.
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    public static final Lazy getEnabledLazy() {
        return enabledLazy;
    }

    public static final Lazy getLogDirLazy() {
        return logDirLazy;
    }

    public static final Lazy getLogFileLazy() {
        return logFileLazy;
    }

    public static final SimpleDateFormat getDateFormat() {
        return dateFormat;
    }
    /**
     * One formatter serves every record, guarded by locking on itself in log; it gives only hours
     * to milliseconds, so the date of a record is known only from its run directory's name.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US);

}
