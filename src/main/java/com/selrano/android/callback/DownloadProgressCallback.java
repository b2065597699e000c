package com.selrano.android.callback;

/**
 * Receives download progress from native code as total and remaining byte counts.
 */
public interface DownloadProgressCallback {

    /**
     * The boolean result goes back to the native download; its meaning is set there.
     */
    boolean onProgress(long totalBytes, long remainingBytes);
}
