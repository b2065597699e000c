/*
 * Finishes one FTP piece download. It checks the downloaded file's length against the expected
 * piece length, records a download speed, and imports a matching file into the cache as the piece.
 * It then deletes the temp file and signals the source that the piece is done. downloadFtp
 * captures all fields when it passes this object as the download's completion callback.
 */
package com.selrano.android.amazeplayer.player.source;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

import com.selrano.android.amazeplayer.cache.CacheManager;
import com.selrano.android.amazeplayer.util.SpeedCalculator;

import java.io.File;

final class FtpDownloadCompletion extends Lambda implements Function2 {
    final File cacheFile;
    final String cacheKey;
    final int pieceIndex;
    final SpeedCalculator speedCalculator;
    final FTPCacheDataSource source;
    final int expectedLength;

    FtpDownloadCompletion(int expectedLength, FTPCacheDataSource source, SpeedCalculator speedCalculator, int pieceIndex, String cacheKey, File cacheFile) {
        super(2);
        this.expectedLength = expectedLength;
        this.source = source;
        this.speedCalculator = speedCalculator;
        this.pieceIndex = pieceIndex;
        this.cacheKey = cacheKey;
        this.cacheFile = cacheFile;
    }

    public final void complete(File file, Throwable error) {
        Long size;
        if (file != null) {
            size = file.length();
        } else {
            size = null;
        }
        int expectedLength = this.expectedLength;

        // Only a file exactly expectedLength bytes long is imported. A null file, or one of the
        // wrong size (e.g. 900 bytes when 1000 were expected), reports speed 0 and is discarded.
        if (size != null && size == expectedLength) {
            this.source.setDownloadSpeed((long) this.speedCalculator.calculateSpeed(expectedLength));
            CacheManager.Companion.getInstance().importFile(file, this.pieceIndex, this.cacheKey, false);
        } else {
            this.source.setDownloadSpeed(0);
        }
        // The temp file is deleted whether or not it was imported, and the piece is then always
        // marked done so readers stop waiting.
        org.apache.commons.io.FileUtils.deleteQuietly(this.cacheFile);
        this.source.downloadComplete(this.pieceIndex);
    }

    @Override
    public Object invoke(Object object, Object object2) {
        // Kotlin calls this untyped entry point; the casts assume the downloader passes a File (or
        // null) and a Throwable (or null), in that order.
        complete((File) object, (Throwable) object2);
        return Unit.INSTANCE;
    }
}
