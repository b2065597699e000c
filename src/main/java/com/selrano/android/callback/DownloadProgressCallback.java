package com.selrano.android.callback;

/**
 * Receives download progress from native code as the bytes downloaded and the speed in bytes per
 * second.
 */
public interface DownloadProgressCallback {

    /**
     * The boolean result goes back to the native download; its meaning is set there.
     */
    boolean onProgress(long downloadedBytes, long bytesPerSecond);
}
