/*
 * Helpers that ask the native library for a media file's duration, its video size and a thumbnail
 * taken at a given position.
 */
package com.selrano.android.player;

import android.graphics.Bitmap;
import android.graphics.Point;

public final class MediaProbe {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {}

        public final double getVideoDuration(String path) {
            return PlayerLib.probeVideoDurationForFile(path);
        }

        public final Point getVideoSize(String path) {
            // The native array is read with width at index 0 and height at index 1.
            int[] videoSize = PlayerLib.probeVideoSizeForFile(path);
            return new Point(videoSize[0], videoSize[1]);
        }

        public final Bitmap getThumbnail(String path, double position, int maxWidth) {
            // A null path returns null without a native call; the other two probes pass the path
            // straight through.
            return path == null ? null : PlayerLib.probeThumbnailForFile(path, position, maxWidth);
        }
    }
}
