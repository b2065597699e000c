/*
 * Describes a remote file as fixed-length pieces and tracks which pieces belong to the start of
 * playback and which to the region reached after a seek. Each set is saved to CacheManager at the
 * moment it completes. Subclasses supply download, isDownloading and getDownloadSize. Positioned
 * reads are handed to SourceCacheHelper.readOnline with this object. The piece range the file
 * covers is derived once in the constructor from fileStart, fileSize and pieceLength.
 */
package com.selrano.android.amazeplayer.player.source;

import android.util.SparseIntArray;

import com.selrano.android.amazeplayer.cache.CacheManager;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public abstract class OnlineMediaDataSource extends AbstractPlayerDataSource {

    /**
     * 15 MiB, the amount of the file counted as its head.
     */
    private static final long MAX_HEAD_SIZE = 15 * 1024 * 1024L;

    public static final OnlineMediaCompanion Companion = new OnlineMediaCompanion(null);

    public static final class OnlineMediaCompanion {

        private OnlineMediaCompanion() {
        }

        public OnlineMediaCompanion(DefaultConstructorMarker marker) {
            this();
        }

    }

    private final int headPieceMax;
    private final int mPieceStart, mPieceEnd;

    private final String fileId;
    private final long fileStart;
    private final long pieceLength;
    /**
     * Starts at -1, which is not a valid piece index.
     */
    private int pieceOld = -1;
    /**
     * Head and tail sets are cloned before saving, so clearing them afterwards does not affect the
     * saved copy.
     */
    private SparseIntArray headPieces = new SparseIntArray();
    private SparseIntArray tailPieces = new SparseIntArray();
    private boolean videoHeadEnded;

    // seek
    private boolean seekStart;
    private boolean playerShutdown;

    private long downloadSpeed;

    public OnlineMediaDataSource(String fileId, long fileStart, long fileSize, long pieceLength) {
        super();
        Intrinsics.checkNotNullParameter(fileId, "fileId");
        this.fileId = fileId;
        this.fileStart = fileStart;
        this.pieceLength = pieceLength;
        setFileSize(fileSize);

        // With 512 KiB pieces, 15 MiB / 512 KiB gives 30 head pieces; ceil rounds up for piece
        // lengths that do not divide 15 MiB evenly.
        headPieceMax = (int) Math.ceil(MAX_HEAD_SIZE / (double) this.pieceLength);

        mPieceStart = (int) (this.fileStart / this.pieceLength);
        // For fileStart 0 and fileSize 1,200,000 with 512 KiB pieces, mPieceStart is 0 and
        // mPieceEnd is ceil(2.29) - 1 = 2, the index of the last piece holding any byte.
        mPieceEnd = (int) Math.ceil((this.fileStart + fileSize) / (double) this.pieceLength) - 1;
    }

    // Default-argument constructor: fileStart defaults to 0
    public OnlineMediaDataSource(String fileId, long fileStart, long fileSize, long pieceLength, int mask, DefaultConstructorMarker marker) {
        // A set mask bit 2 replaces fileStart with 0.
        this(fileId, (mask & 2) != 0 ? 0L : fileStart, fileSize, pieceLength);
    }

    public final String getFileId() {
        return fileId;
    }

    public final long getFileStart() {
        return fileStart;
    }

    public final long getPieceLength() {
        return pieceLength;
    }

    public final int getPieceOld$app_release() {
        return pieceOld;
    }

    public final void setPieceOld$app_release(int pieceOld) {
        this.pieceOld = pieceOld;
    }

    public final int getHeadPieceMax$app_release() {
        return headPieceMax;
    }

    public final SparseIntArray getHeadPieces$app_release() {
        return headPieces;
    }

    public final void setHeadPieces$app_release(SparseIntArray sparseIntArray) {
        Intrinsics.checkNotNullParameter(sparseIntArray, "<set-?>");
        headPieces = sparseIntArray;
    }

    public final SparseIntArray getTailPieces$app_release() {
        return tailPieces;
    }

    public final void setTailPieces$app_release(SparseIntArray sparseIntArray) {
        Intrinsics.checkNotNullParameter(sparseIntArray, "<set-?>");
        tailPieces = sparseIntArray;
    }

    public final boolean getVideoHeadEnded() {
        return videoHeadEnded;
    }

    public final void setVideoHeadEnded(boolean ended) {
        videoHeadEnded = ended;
        // Only setting true saves: the head set is cloned, saved as non-tail for this file index,
        // then emptied.
        if (videoHeadEnded) {
            CacheManager.Companion.getInstance().savePieces(fileId, getFileIndex(), headPieces.clone(),
                    mPieceStart, mPieceEnd, false);
            headPieces.clear();
        }
    }

    public final boolean getSeekStart() {
        return seekStart;
    }

    public final void setSeekStart(boolean start) {
        seekStart = start;
        // Setting either value empties tailPieces, so each new seek starts a fresh tail set.
        tailPieces.clear();
    }

    public final boolean getPlayerShutdown() {
        return playerShutdown;
    }

    public final void setPlayerShutdown(boolean shutdown) {
        playerShutdown = shutdown;
    }

    public abstract long getDownloadSize();

    /**
     * Defaults to 0; since the method is not final, subclasses holding several files can override
     * it.
     */
    public int getFileIndex() {
        return 0;
    }

    public final long getDownloadSpeed() {
        return downloadSpeed;
    }

    public final void setDownloadSpeed(long speed) {
        downloadSpeed = speed;
    }

    public final void checkSaveTailCache$app_release(long videoDataOffset) {
        // Saves only after a seek and once the offset reaches the last byte: for a 1,000-byte
        // file, offset 999 qualifies.
        if (seekStart && videoDataOffset >= getFileSize() - 1) {
            CacheManager cacheManager = CacheManager.Companion.getInstance();
            String str = fileId;
            int fileIndex = getFileIndex();
            SparseIntArray clone = tailPieces.clone();
            Intrinsics.checkNotNullExpressionValue((Object) clone, "this.tailPieces.clone()");
            cacheManager.savePieces(str, fileIndex, clone, mPieceStart, mPieceEnd, true);
            // Resetting seekStart also empties tailPieces, so the same set is not saved twice.
            setSeekStart(false);
        }
    }

    public abstract boolean isDownloading();

    public abstract void download(int piece, int pieceEnd);

    public final void downloadPieceAt$app_release(int piece) {
        // Requests enough pieces to cover getDownloadSize from piece onward, stopping at the last
        // piece. With 1 MiB over 512 KiB pieces, piece 1 gives pieceEnd 2; at piece 2 of a
        // three-piece file it stays 2.
        download(piece, Math.min(((int) Math.ceil(getDownloadSize() / (double) pieceLength)) - 1 + piece, mPieceEnd));
    }

    @Override
    public void closeStream() {
        // The shared cache reader is closed before the base class closes the stream.
        CacheManager.Companion.getInstance().closeReader();
        super.closeStream();
    }

    @Override
    public long readBuffer(byte[] buffer, long position, int length) throws InterruptedException {
        Intrinsics.checkNotNullParameter(buffer, "buffer");

        // Reading is delegated with this object, the absolute position and the already capped
        // length.
        return SourceCacheHelper.INSTANCE.readOnline(this, buffer, position, length);
    }

}
