/*
 * Gathers file helpers for the player: extension lists per track type, a way to pick a free file
 * name, the lazily created log root, and the random-string generator that log folder names use.
 * The static initializer builds the single instance, fills the extension map and sets up the log
 * root lazily, so the root is created on disk only when getLogDirURL is first called.
 */
package com.selrano.android.player.log;

import org.apache.commons.io.FilenameUtils;

import java.io.File;

public final class MediaFiles {
    public static final MediaFiles instance;
    /**
     * Lowercase extensions without the dot, keyed by video, audio and subtitle track type.
     */
    private static final java.util.Map<com.selrano.android.player.TrackInfo.TrackType, java.util.List<java.lang.String>> mediaExtensions;
    private static final kotlin.Lazy logDirLazy;
    static final /* synthetic */ kotlin.reflect.KProperty[] $$delegatedProperties = {kotlin.jvm.internal.Reflection.property1((kotlin.jvm.internal.PropertyReference1) new kotlin.jvm.internal.PropertyReference1Impl(kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(com.selrano.android.player.log.MediaFiles.class), "logDirURL", "getLogDirURL()Ljava/io/File;"))};

    public java.util.Map<com.selrano.android.player.TrackInfo.TrackType, java.util.List<java.lang.String>> getMediaExtensions() {
        return mediaExtensions;
    }

    // Inserts " 1", " 2", ... before the extension until the path is free.
    public String uniqueFilePath(String path) {
        // overflow stays null until a clash is found, so a free path is returned unchanged with no
        // extension lookup.
        Integer overflow = null;
        int b = 1;
        java.lang.StringBuilder aFile = new java.lang.StringBuilder(path);
        while (new File(aFile.toString()).exists()) {
            if (overflow == null) {
                // The extension and its dot; a path with no extension gets the number at its end.
                String extension = FilenameUtils.getExtension(path);
                overflow = extension.isEmpty() ? 0 : extension.length() + 1;
            }
            // Each attempt restarts from the original path, so the numbers replace each other
            // rather than pile up: movie.mkv becomes movie 1.mkv, then movie 2.mkv, never movie 1
            // 2.mkv.
            aFile = new StringBuilder(path);
            // The insert point is the path length minus the extension and its dot, e.g. 9 - 4 = 5
            // for movie.mkv; for notes, with no extension, it is the end, giving notes 1.
            aFile.insert(Integer.valueOf(path.length()).intValue() - overflow.intValue(), " " + (b++));
        }
        java.lang.String obj = aFile.toString();
        return obj;
    }

    private MediaFiles() {
    }

    public final java.io.File getLogDirURL() {
        kotlin.Lazy e = logDirLazy;
        return (File) e.getValue();
    }

    static {
        com.selrano.android.player.log.MediaFiles it = new com.selrano.android.player.log.MediaFiles();
        instance = it;
        mediaExtensions = kotlin.collections.MapsKt.mapOf(
                kotlin.TuplesKt.to(com.selrano.android.player.TrackInfo.TrackType.video, kotlin.collections.CollectionsKt.listOf("mkv", "mp4", "avi", "m4v", "mov", "3gp", "3gpp", "ts", "mts", "m2ts", "wmv", "flv", "f4v", "asf", "webm", "rm", "rmvb", "qt", "dv", "mpg", "mpeg", "mxf", "vob", "gif")),
                kotlin.TuplesKt.to(com.selrano.android.player.TrackInfo.TrackType.audio, kotlin.collections.CollectionsKt.listOf("mp3", "aac", "mka", "dts", "flac", "ogg", "oga", "mogg", "m4a", "ac3", "opus", "wav", "wv", "aiff", "ape", "tta", "tak")),
                kotlin.TuplesKt.to(com.selrano.android.player.TrackInfo.TrackType.sub, kotlin.collections.CollectionsKt.listOf("utf", "utf8", "utf-8", "idx", "sub", "srt", "smi", "rt", "ssa", "aqt", "jss", "js", "ass", "mks", "vtt", "sup", "scc")));
        logDirLazy = kotlin.LazyKt.lazy(com.selrano.android.player.log.ExternalLogDirInit.INSTANCE);
    }

    public static final class RandomStrings {
        public static final com.selrano.android.player.log.MediaFiles.RandomStrings instance = new RandomStrings();

        private RandomStrings() {
        }

        /**
         * Mask bit 1 sets the first int, the alphabet size, to 62; the length b is taken as given.
         */
        public static /* bridge */ /* synthetic */ java.lang.String randomString$default(com.selrano.android.player.log.MediaFiles.RandomStrings random, int a, int b, int n2, Object object) {
            if ((n2 & 1) != 0) {
                a = 62;
            }
            return random.randomString(a, b);
        }

        /**
         * Builds aValue characters, each picked at random from the first min(b, 62) characters of
         * the digits-then-letters alphabet, so (10, 4) gives four digits. An aValue of 0 or less
         * gives an empty string, and a b of 0 or less makes nextInt throw once a character is
         * drawn.
         */
        public final java.lang.String randomString(int b, int aValue) {
            java.util.Iterator iterator2 = kotlin.ranges.RangesKt.until(0, aValue).iterator();
            java.lang.String inOut = "";
            while (iterator2.hasNext()) {
                ((kotlin.collections.IntIterator) iterator2).nextInt();
                inOut += "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".charAt(new java.util.Random().nextInt(Math.min(b, 62)));
            }
            return inOut;
        }
    }
}
