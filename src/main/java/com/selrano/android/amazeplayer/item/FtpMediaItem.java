/*
 * Represents a file or folder on an FTP share, reached through the server of its parent share
 * item. Its identity is the share device's URL joined with the entry's path, encoded into a cache
 * key that also selects the saved video metadata. Ranged download, whole-file download and
 * directory listing each check that the parent's device is an FTP server; if it is not, they
 * report completion at once with no result. Whole-file downloads go to a temporary file first and
 * are copied to the target only when complete.
 */
package com.selrano.android.amazeplayer.item;

import android.net.Uri;

import com.selrano.android.amazeplayer.cache.CacheManager;
import com.selrano.android.amazeplayer.model.server.ShareServer;
import com.selrano.android.amazeplayer.p.IdentifierEncoder;
import com.selrano.android.amazeplayer.manager.share.ftp.FTPServer;
import com.selrano.android.amazeplayer.manager.share.ftp.FtpFileEntry;
import com.selrano.android.amazeplayer.player.source.FTPCacheDataSource;
import com.selrano.android.amazeplayer.player.source.OnlineMediaDataSource;
import com.selrano.android.amazeplayer.util.ViewUtils;
import com.selrano.android.callback.DownloadProgressCallback;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

import java.io.File;

import org.apache.commons.io.FileUtils;
import java.util.List;

public final class FtpMediaItem extends BaseShareItem implements ItemInfo {
    private final FtpFileEntry ftpFile;
    private final ShareItem parent;
    private boolean fetchingChildren;
    private List<? extends MediaItem> subItems;

    public FtpMediaItem(FtpFileEntry ftpFile, ShareItem parent) {
        super();
        this.ftpFile = ftpFile;
        this.parent = parent;

        // ftpFile and parent must be assigned before this, because getCacheKey builds the remote
        // URI from the parent's share device and the entry's path.
        VideoMeta meta = VideoMeta.factory.fromId(getCacheKey());
        initMeta(meta);
    }

    /**
     * Downloads length bytes from start into saveFile. When the share device is not an FTP
     * server, the completion receives two nulls, with no file and no error.
     */
    public final void downloadTo(File saveFile, long start, long length, DownloadProgressCallback callback,
                                 Function2<? super File, ? super Throwable, Unit> completion) {
        ShareServer ShareServer = getShareDevice();
        FTPServer ftpServer = (FTPServer)(ShareServer instanceof FTPServer ? ShareServer : null);
        String path = null;

        if (ftpServer == null) {
            completion.invoke(null, null);
            return;
        }

        path = getRemotePath();
        // The server performs the transfer, reporting progress to callback and the resulting file
        // or error to completion.
        ftpServer.downloadFile(path, saveFile, start, length, callback, completion);
    }

    @Override
    public boolean isRemote() {
        return true;
    }

    @Override
    public ItemInfo asInfo() {
        return this;
    }

    @Override
    public void download(File toFile, Function0<Unit> onComplete, DownloadProgressCallback onProgress) {
        ShareServer ShareServer = getShareDevice();
        FTPServer ftpServer = (FTPServer)(ShareServer instanceof FTPServer ? ShareServer : null);

        // With no FTP server, onComplete still runs and the target file is left untouched.
        if (ftpServer == null) {
            if (onComplete != null) {
                onComplete.invoke();
            }
            return;
        }

        // The transfer goes to a fresh temporary file, so a partial transfer is never copied over
        // toFile.
        File file = CacheManager.Companion.getInstance().createTempFile();

        // copies the downloaded temp file to the target when complete, then removes the temp file
        class DownloadCompletion extends Lambda<Unit>
                implements Function2<File, Throwable, Unit> {
            DownloadCompletion() {
                super(2);
            }

            @Override
            public Unit invoke(File zipFile, Throwable err) {
                invoke2(zipFile, err);
                return Unit.INSTANCE;
            }

            public final void invoke2(File zipFile, Throwable err) {
                // Copies only when the temporary file's length matches the entry's size: for a
                // 1,048,576-byte entry, a 500,000-byte result is discarded. onComplete runs either
                // way, so it does not by itself mean success.
                if (zipFile != null && zipFile.length() == getFtpFile().getSize()) {
                    // a failed copy is ignored
                    try {
                        FileUtils.copyFile(zipFile, toFile);
                    }
                    catch (Throwable e) {
                    }
                }
                // Removes the temporary file whether or not it was copied.
                FileUtils.deleteQuietly(zipFile);
                if (onComplete != null) {
                    onComplete.invoke();
                }
            }

        }

        // A start of 0 and a length of null request the whole file.
        ftpServer.downloadFile(getRemotePath(), file, 0, null, onProgress, new DownloadCompletion());
    }

    @Override
    public OnlineMediaDataSource createDataSource() {
        return new FTPCacheDataSource(this);
    }

    @Override
    public String getCacheKey() {
        // Built from getRemoteUri, so the key changes with the share's URL or the entry's path; a
        // null from the encoder becomes a NullPointerException.
        String encoded = IdentifierEncoder.INSTANCE.encode(getRemoteUri().toString());
        if (encoded != null) {
            return encoded;
        }
        throw new NullPointerException();
    }

    @Override
    public double getDuration() {
        // Duration comes only from stored video metadata; with none it is 0.
        VideoMeta meta = metaOrNull();
        if (meta != null) {
            return meta.getDuration();
        }
        return 0;
    }

    @Override
    public String getDisplayName() {
        return this.ftpFile.getName();
    }

    @Override
    public MediaItem getParentItem() {
        return this.parent;
    }

    @Override
    public ShareServer getShareDevice() {
        return this.parent.getShareDevice();
    }

    @Override
    public List<MediaItem> getSubItems() {
        return (List<MediaItem>) this.subItems;
    }

    @Override
    public long getSize() {
        return this.ftpFile.getSize();
    }

    @Override
    public boolean isDirectory() {
        return this.ftpFile.isDirectory();
    }

    @Override
    public boolean isFetchingChildren() {
        return this.fetchingChildren;
    }

    @Override
    public boolean isVideo() {
        boolean isDir = this.ftpFile.isDirectory();
        if (!isDir) {
            // Non-directories are judged by name through ViewUtils.isVideoFile; directories never
            // count as videos.
            return ViewUtils.isVideoFile(getName());
        }
        return false;
    }

    @Override
    public String getName() {
        return this.ftpFile.getName();
    }

    public final FtpFileEntry getFtpFile() {
        return this.ftpFile;
    }

    @Override
    public void listFiles(Function2<? super List<? extends Object>, ? super Throwable, Unit> completion) {
        ShareServer ShareServer = getShareDevice();
        FTPServer ftpServer = (FTPServer)(ShareServer instanceof FTPServer ? ShareServer : null);
        String path = null;

        if (ftpServer == null) {
            completion.invoke(null, null);
            return;
        }
        path = getRemotePath();
        // FtpListCallback passes the server's file list and error straight to completion.
        ftpServer.listFilesAtPath(path, new FtpListCallback(completion));
    }

    public final String getRemotePath() {
        return this.ftpFile.getPath();
    }

    public final Uri getRemoteUri() {
        // Appends the entry's path to the share device's getUrlWithoutAuth value through
        // ViewUtils.appendPath.
        return ViewUtils.appendPath(getShareDevice().getUrlWithoutAuth(), getRemotePath());
    }

    @Override
    public void setFetchingChildren(boolean b) {
        this.fetchingChildren = b;
    }

    @Override
    public void setSubItems(List<? extends MediaItem> subItems) {
        this.subItems = subItems;
    }
}
