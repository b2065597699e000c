/*
 * Represents an SMB file or folder on a share device. Its identifier serves as both the name field
 * and the cache key, which the constructor uses to load stored meta. Downloads go through a
 * temporary cache file that is copied to the target only when complete. Playback streams through
 * an SMBCacheDataSource, and folder listing is left to the file's server.
 */
package com.selrano.android.amazeplayer.item;

import com.selrano.android.amazeplayer.cache.CacheManager;
import com.selrano.android.amazeplayer.manager.share.samba.SMBFile;
import com.selrano.android.amazeplayer.player.source.OnlineMediaDataSource;
import com.selrano.android.amazeplayer.player.source.SMBCacheDataSource;
import com.selrano.android.amazeplayer.util.ViewUtils;
import com.selrano.android.amazeplayer.model.server.ShareServer;
import com.selrano.android.callback.DownloadProgressCallback;
import com.selrano.android.samba.SMBItem;
import com.selrano.android.samba.SMBItemFile;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SmbItem extends BaseShareItem implements ItemInfo, ShareItem {

    @NotNull
    private final String name;

    @NotNull
    private final ShareItem parent;

    @NotNull
    private final SMBFile file;

    private boolean fetchingChildren;
    private List<? extends MediaItem> subItems;

    public SmbItem(@NotNull SMBFile file, @NotNull ShareItem parent) {
        super();

        this.file = file;
        this.parent = parent;
        // Must be assigned before initMeta, because getCacheKey returns this field and would
        // otherwise hand null to the lookup.
        this.name = this.file.getIdentifier();
        this.initMeta(VideoMeta.factory.fromId(this.getCacheKey()));
    }

    @Override
    public boolean isRemote() {
        return true;
    }

    @NotNull
    public ItemInfo asInfo() {
        return this;
    }

    public void download(@NotNull File toFile, @Nullable Function0<Unit> onComplete, @Nullable DownloadProgressCallback callback) {
        // Only an SMBItemFile can be downloaded; any other SMBItem completes at once through
        // onComplete, with nothing written.
        SMBItem smbFile = this.file.getItem();
        SMBItemFile file;
        if (smbFile instanceof SMBItemFile) {
            file = (SMBItemFile) smbFile;
        } else {
            file = null;
        }
        if (file == null) {
            if (onComplete != null) {
                onComplete.invoke();
            }
            return;
        }
        // subDir takes its default value
        final File tmpFile = CacheManager.Companion.getInstance().createTempFile();
        try {
            file.download(0L, null, tmpFile, callback);
        } catch (Throwable t) {
            // ignored; the size check below decides whether the file is kept
        }
        try {
            // The remote file is closed whether or not the transfer threw.
            file.close();
        } catch (Throwable t) {
            // ignored
        }
        // The temp file's length must equal the size reported by the share; for example, 4096
        // bytes against an expected 5000 after an interrupted transfer leaves toFile untouched.
        if (tmpFile.length() == this.file.getSize()) {
            try {
                FileUtils.copyFile(tmpFile, toFile);
            } catch (IOException e) {
                // An IOException from the copy is rethrown unchecked, which skips the temp file
                // deletion and the onComplete call below.
                throw new RuntimeException(e);
            }
        }
        FileUtils.deleteQuietly(tmpFile);
        if (onComplete != null)
            onComplete.invoke();
    }

    @Nullable
    public OnlineMediaDataSource createDataSource() {
        return new SMBCacheDataSource(this.file);
    }

    @NotNull
    public String getCacheKey() {
        return this.name;
    }

    public double getDuration() {
        VideoMeta meta = this.metaOrNull();
        // Reports 0 until stored meta exists.
        return meta != null? meta.getDuration(): 0;
    }

    @NotNull
    public String getDisplayName() {
        return getName();
    }

    @NotNull
    public MediaItem getParentItem() {
        return this.parent;
    }

    @NotNull
    public ShareServer getShareDevice() {
        return this.file.getServer();
    }

    public List<MediaItem> getSubItems() {
        return (List<MediaItem>) subItems;
    }

    public long getSize() {
        return this.file.getSize();
    }

    public boolean isDirectory() {
        return this.file.isDirectory();
    }

    public boolean isFetchingChildren() {
        return fetchingChildren;
    }

    public boolean isVideo() {
        if (this.file.isDirectory()) {
            return false;
        }
        return ViewUtils.isVideoFile(getName());
    }

    @NotNull
    public String getName() {
        return this.file.getName();
    }

    public void listFiles(@NotNull Function2<? super List<?>, ? super Throwable, Unit> completion) {
        // Listing is left to the server that owns the file, and completion is passed on unchanged.
        this.file.getServer().listFilesFor(this.file, completion);
    }

    public void setFetchingChildren(boolean fetching) {
        this.fetchingChildren = fetching;
    }

    public void setSubItems(List<? extends MediaItem> subItems) {
        this.subItems = subItems;
    }

}
