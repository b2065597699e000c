/*
 * Reads an SMB file through the piece cache in the default 512 KiB pieces. Each piece download is
 * delegated to SourceCacheHelper, and the SMB file handle is closed when the stream closes.
 */
package com.selrano.android.amazeplayer.player.source;

import kotlin.jvm.internal.Intrinsics;

import com.selrano.android.amazeplayer.manager.share.samba.SMBFile;
import com.selrano.android.samba.SMBItem;
import com.selrano.android.samba.SMBItemFile;

public final class SMBCacheDataSource extends ShareFileCacheDataSource {

    private final SMBFile smbFile;

    public SMBCacheDataSource(SMBFile smbFile) {
        super(smbFile.getIdentifier(), smbFile.getSize(), 0L, 4, null);
        Intrinsics.checkNotNullParameter(smbFile, "smbFile");
        this.smbFile = smbFile;
    }

    public final SMBFile getSmbFile() {
        return smbFile;
    }

    @Override
    public void closeStream() {
        // The base stream closes first; only an item that is an SMBItemFile has a handle to close
        // here.
        super.closeStream();

        SMBItem item = smbFile.getItem();
        if (item instanceof SMBItemFile) {
            ((SMBItemFile) item).close();
        }
    }

    @Override
    public void downloadPiece(int piece) {
        SourceCacheHelper.INSTANCE.downloadSmbPiece(this, piece);
    }

}
