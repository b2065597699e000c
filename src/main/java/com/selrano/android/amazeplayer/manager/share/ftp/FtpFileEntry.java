/*
 * Wraps a curl FTPFile as a ServerFile, passing size, path, name and directory flag straight
 * through. FtpServerHelper builds one of these for each listed entry.
 */
package com.selrano.android.amazeplayer.manager.share.ftp;

import com.selrano.android.amazeplayer.model.server.ServerFile;
import com.selrano.android.curl.FTPFile;

public final class FtpFileEntry implements ServerFile {

    private final FTPFile file;

    public FtpFileEntry(FTPFile file) {
        this.file = file;
    }

    @Override
    public long getSize() {
        return this.file.getSize();
    }

    public String getPath() {
        return this.file.getPath();
    }

    @Override
    public String getName() {
        return this.file.getName();
    }

    @Override
    public boolean isDirectory() {
        return this.file.isDirectory();
    }
}
