package com.selrano.android.player.util;

import android.net.Uri;

import java.io.File;

/**
 * Turns a local path into the file Uri that names it.
 */
public final class PathUtils {
    private PathUtils() {
    }

    /**
     * A null path throws NullPointerException from File; the file need not exist.
     */
    public static Uri parse(String path) {
        return Uri.fromFile(new File(path));
    }
}
