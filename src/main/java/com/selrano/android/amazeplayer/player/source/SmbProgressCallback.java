/*
 * Relays SMB download progress to its data source: each report stores the current speed, and
 * returning false once the player has shut down asks the downloader to stop.
 */
package com.selrano.android.amazeplayer.player.source;

import com.selrano.android.callback.DownloadProgressCallback;

final class SmbProgressCallback implements DownloadProgressCallback {
    final SMBCacheDataSource source;

    SmbProgressCallback(SMBCacheDataSource source) {
        this.source = source;
    }

    @Override
    public final boolean onProgress(long downloaded, long speed) {
        this.source.setDownloadSpeed(speed);
        return !this.source.getPlayerShutdown();
    }
}
