/*
 * Downloads an FTP item piece by piece, using the default 512 KiB piece length selected by mask
 * bit 4, and hands each byte range to SourceCacheHelper.
 */
package com.selrano.android.amazeplayer.player.source;

import kotlin.jvm.internal.Intrinsics;

import com.selrano.android.amazeplayer.item.FtpMediaItem;

public final class FTPCacheDataSource extends ShareFileCacheDataSource {

    private final FtpMediaItem model;

    public FTPCacheDataSource(FtpMediaItem model) {
        super(model.getCacheKey(), model.getSize(), 0L, 4, null);
        Intrinsics.checkNotNullParameter(model, "model");
        this.model = model;
    }

    @Override
    public void downloadPiece(int piece) {
        long from = getPieceLength() * piece;
        // The last piece is cut to what remains: for a 1,200,000-byte file, piece 2 starts at
        // 1,048,576 and gets 151,424 bytes.
        long to = Math.min(getPieceLength(), getFileSize() - from);
        SourceCacheHelper.INSTANCE.downloadFtp(this, model, piece, from, (int) to);
    }

}
