/*
 * Fills the piece cache from a sequential byte stream. Each piece download opens the subclass's
 * stream at the piece start, has SourceCacheHelper write that range to a file, and imports the
 * file into CacheManager only when the file length matches. Subclasses can compare a new start
 * against httpOffset to decide whether to reopen. closeConnection resets httpOffset to 0, and
 * subclasses override it to release their stream before calling up.
 */
package com.selrano.android.amazeplayer.player.source;

import io.reactivex.ObservableEmitter;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import com.selrano.android.amazeplayer.cache.CacheManager;
import com.selrano.android.amazeplayer.util.ObservableUtil;

import java.io.File;
import java.io.IOException;

public abstract class StreamCacheDataSource extends ShareFileCacheDataSource {

    /**
     * 32 KiB scratch buffer, the same size as the per-read cap, exposed for the caching step.
     */
    private final byte[] buffer = new byte[32768];
    private long httpOffset;

    public StreamCacheDataSource(String identifier, long fileSize) {
        super(identifier, fileSize, 0L, 4, null);
        Intrinsics.checkNotNullParameter(identifier, "identifier");
    }

    public abstract boolean downloadStream(long from, long length);

    public abstract int readStream(byte[] buffer, int offset, int length) throws IOException;

    public final byte[] getBuffer() {
        return buffer;
    }

    public final long getHttpOffset() {
        return httpOffset;
    }

    public final void setHttpOffset(long offset) {
        httpOffset = offset;
    }

    public void closeConnection() {
        httpOffset = 0;
    }

    @Override
    public void closeStream() {
        // The connection is torn down before the base classes close the cache reader.
        closeConnection();
        super.closeStream();
    }

    @Override
    public void downloadPiece(int piece) {
        String str = getFileId();
        long from = getPieceLength() * piece;
        // The last piece is cut to what remains: for a 1,200,000-byte file, piece 2 starts at
        // 1,048,576 and gets 151,424 bytes.
        long length = Math.min(getPieceLength(), getFileSize() - from);

        final class DownloadPieceTask extends Lambda implements kotlin.jvm.functions.Function1 {
            DownloadPieceTask() {
                super(1);
            }

            public final void execute(ObservableEmitter<Unit> observableEmitter) {
                Intrinsics.checkNotNullParameter(observableEmitter, "it");
                // Caching runs only if the stream opened at from.
                File file = StreamCacheDataSource.this.downloadStream(from, length) ?
                        SourceCacheHelper.INSTANCE.cacheStream(StreamCacheDataSource.this, from, length) : null;
                // A failed open, a failed cache or a file of the wrong length resets the reported
                // speed to 0 and imports nothing.
                if (file == null || file.length() != length) {
                    StreamCacheDataSource.this.setDownloadSpeed(0L);
                } else {
                    CacheManager.Companion.getInstance().importFile(file, piece, str, false);
                }
                // Called on success and failure alike, so the busy mark is removed and a pending
                // piece can start.
                StreamCacheDataSource.this.downloadComplete(piece);
            }

            @Override
            public Object invoke(Object value) {
                execute((ObservableEmitter) value);
                return Unit.INSTANCE;
            }
        }
        ObservableUtil.INSTANCE.createObservable(new DownloadPieceTask(), true).subscribe();
    }

}
