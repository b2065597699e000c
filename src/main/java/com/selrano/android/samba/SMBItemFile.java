package com.selrano.android.samba;

import com.selrano.android.callback.DownloadProgressCallback;

import java.io.File;

/**
 * Listing entry for a file; the native listing builds it like SMBItemTree, its directory twin. The
 * native SMB context and file handle are opened by the first download and kept for the next ones
 * until close().
 */
public final class SMBItemFile extends SMBItem {
    /**
     * Both handles are 0 until the first download and again after close(). Only file is tested to
     * decide whether they are open.
     */
    private long client;
    private long file;

    @Override
    public boolean isDirectory() {
        return false;
    }

    public SMBItemFile(int type, String path, Object stat) {
        super(type, path, stat);
    }

    /**
     * Writes length bytes from offset into dest. A null length reads to the end of the file and
     * reaches native code as -1.
     */
    public synchronized void download(long offset, Long length, File dest, DownloadProgressCallback callback) {
        // This reopens after close(), since close() resets file to 0. synchronized keeps two first
        // downloads from opening twice.
        if (file == 0L) {
            client = SambaLib.open_smb_context();
            file = SambaLib.open_smb_file(client, getPath());
        }
        // The handles are reused, so downloads of one item run one after another on the same
        // native file.
        SambaLib.download_smb_file(client, file, offset, length != null ? length : -1L, dest.getPath(), callback);
    }

    /**
     * Releases the native handles; a file never downloaded has none, and a second close does nothing.
     */
    public synchronized void close() {
        if (file == 0L) {
            return;
        }
        SambaLib.close_smb_file(client, file);
        client = 0L;
        file = 0L;
    }
}
