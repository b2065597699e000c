/*
 * Serializes piece downloads so that at most one runs at a time, launched through ObservableUtil.
 * A request made while one is in flight is not queued: it overwrites a single pending slot, so
 * only the latest request survives. downloadComplete removes the finished piece and starts the
 * pending one. Until it is called, isDownloading stays true and later requests only overwrite the
 * slot.
 */
package com.selrano.android.amazeplayer.player.source;

import android.util.SparseIntArray;

import io.reactivex.ObservableEmitter;

import kotlin.Unit;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

import com.selrano.android.amazeplayer.util.ObservableUtil;

public abstract class ShareFileCacheDataSource extends OnlineMediaDataSource {

    /**
     * Pieces in flight; isDownloading reports whether this is non-empty.
     */
    private final SparseIntArray downloadingPieces = new SparseIntArray();
    /**
     * Zero-length array used only as the monitor for downloadingPieces and nextDownloadPiece.
     */
    private final byte[] lockDownload = new byte[0];
    private Integer nextDownloadPiece;

    public ShareFileCacheDataSource(String str, long fileSize, long pieceLength) {
        super(str, 0L, fileSize, pieceLength);
        Intrinsics.checkNotNullParameter(str, "fileId");
    }

    // Default-argument constructor: pieceLength defaults to 512 KiB
    public ShareFileCacheDataSource(String str, long fileSize, long pieceLength, int mask, DefaultConstructorMarker marker) {
        // A set mask bit 4 replaces pieceLength with 524288 bytes (512 KiB).
        this(str, fileSize, (mask & 4) != 0 ? 524288L : pieceLength);
    }

    @Override
    public boolean isDownloading() {
        return downloadingPieces.size() > 0;
    }

    @Override
    public long getDownloadSize() {
        // One piece per request, so downloadPieceAt computes pieceEnd equal to piece.
        return getPieceLength();
    }

    public abstract void downloadPiece(int piece);

    @Override
    public void download(int piece, int pieceEnd) {
        // After shutdown, requests are dropped, including a pending piece handed over by
        // downloadComplete.
        if (getPlayerShutdown()) {
            return;
        }
        synchronized (lockDownload) {
            if (!isDownloading()) {
                // Starting a download discards any older pending piece, and the piece is marked
                // busy before the task is launched.
                nextDownloadPiece = null;
                downloadingPieces.put(piece, piece);

                final class DownloadPieceTask extends Lambda implements kotlin.jvm.functions.Function1 {
                    DownloadPieceTask() {
                        super(1);
                    }

                    public final void execute(ObservableEmitter<Unit> it) {
                        Intrinsics.checkNotNullParameter(it, "it");
                        ShareFileCacheDataSource.this.downloadPiece(piece);
                    }

                    @Override
                    public Object invoke(Object value) {
                        execute((ObservableEmitter) value);
                        return Unit.INSTANCE;
                    }
                }
                // Subscribed without handlers; the task emits nothing and only calls downloadPiece
                // for the captured piece.
                ObservableUtil.INSTANCE.createObservable(new DownloadPieceTask(), true).subscribe();
                return;
            } else {
                // While busy, the newest request replaces any earlier pending one.
                nextDownloadPiece = piece;
            }
        }
    }

    public final void downloadComplete(int piece) {
        // The pending piece is copied out under the lock and requested after it is released; -1
        // stands for none. The slot itself is left set here, and download clears it when it starts
        // that piece.
        Ref.IntRef nextPiece = new Ref.IntRef();
        synchronized (lockDownload) {
            downloadingPieces.delete(piece);
            Integer downloadPiece = nextDownloadPiece;
            nextPiece.element = downloadPiece != null ? downloadPiece : -1;
            Unit unit = Unit.INSTANCE;
        }
        if (nextPiece.element >= 0) {
            download(nextPiece.element, nextPiece.element);
        }
    }

}
