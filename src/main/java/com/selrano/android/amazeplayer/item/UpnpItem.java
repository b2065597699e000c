/*
 * Represents a UPnP media entry from a share device. Its cache key, the encoded URL or the name
 * when there is no URL, is used to load stored meta, to key the HTTP download and to build the
 * streaming data source. Downloads fetch through HttpDownloader into a temporary file, and the
 * handler copies it to the target only when its length matches. Entries without a URL cannot be
 * downloaded or streamed. Children come from browsing the UPnP file.
 */
package com.selrano.android.amazeplayer.item;

import com.selrano.android.amazeplayer.manager.share.upnp.UPnPFile;
import com.selrano.android.amazeplayer.model.server.ShareServer;
import com.selrano.android.amazeplayer.helper.HttpDownloader;
import com.selrano.android.amazeplayer.p.IdentifierEncoder;
import com.selrano.android.amazeplayer.player.source.HttpCacheDataSource;
import com.selrano.android.amazeplayer.player.source.OnlineMediaDataSource;
import com.selrano.android.callback.DownloadProgressCallback;

import okhttp3.Response;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class UpnpItem extends BaseShareItem implements ItemInfo, ShareItem {

    @NotNull
    private final UPnPFile upnpFile;

    private List<? extends MediaItem> subItems;

    @Nullable
    private MediaItem parent;

    private boolean fetchingChildren;

    public UpnpItem(@NotNull UPnPFile upnpFile, MediaItem parent) {
        super();

        this.upnpFile = upnpFile;
        this.parent = parent;
        // getCacheKey reads upnpFile, so that field has to be set first.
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
        String url = this.upnpFile.getUrl();
        // With no URL there is nothing to fetch, so onComplete runs immediately and toFile is not
        // written.
        if (url == null) {
            if (onComplete != null) {
                onComplete.invoke();
            }
            return;
        }
        Function3<File, Response, Throwable, Unit> handler = new Function3<File, Response, Throwable, Unit>() {
            @Override
            public Unit invoke(@NotNull File tmpFile, @Nullable Response response, @Nullable Throwable error) {
                // Only a complete download is kept; the temporary file is always removed.
                if (tmpFile.length() == getSize()) {
                    try {
                        FileUtils.copyFile(tmpFile, toFile);
                    } catch (IOException e) {
                        // An IOException from the copy is rethrown unchecked, which skips the
                        // deletion and the onComplete call that follow.
                        throw new RuntimeException(e);
                    }
                }
                FileUtils.deleteQuietly(tmpFile);
                Function0<Unit> done = onComplete;
                if (done != null) {
                    done.invoke();
                }
                return Unit.INSTANCE;
            }
        };
        // the third argument (headers) is passed as its default, null
        HttpDownloader.INSTANCE.download(url.toString(), getSourceKey(), null, handler);
    }

    @Nullable
    public OnlineMediaDataSource createDataSource() {
        String url = this.upnpFile.getUrl();
        if (url != null) {
            // Streaming uses the same cache key and the size reported by the UPnP entry.
            return new HttpCacheDataSource(url, getCacheKey(), getSize(), null, 8, null);
        }
        // Without a URL, callers get no data source.
        return null;
    }

    @NotNull
    public String getCacheKey() {
        String url = this.upnpFile.getUrl();
        String str = null;
        if (url != null) {
            str = url.toString();
        }
        // Falling back to the name keeps a key for URL-less entries, but two such entries with the
        // same name get the same key and so the same stored meta.
        String key = IdentifierEncoder.INSTANCE.encode(str != null? str: this.upnpFile.getName());
        if (key != null) {
            return key;
        } else {
            throw new NullPointerException();
        }
    }

    public double getDuration() {
        VideoMeta meta = this.metaOrNull();
        // Stored meta wins; without it, the duration comes from the UPnP entry.
        return meta != null? meta.getDuration(): this.upnpFile.getDuration();
    }

    @NotNull
    public String getDisplayName() {
        return getName();
    }

    @Nullable
    public MediaItem getParentItem() {
        return this.parent;
    }

    @NotNull
    public ShareServer getShareDevice() {
        return this.upnpFile.getDevice();
    }

    public List<MediaItem> getSubItems() {
        return (List<MediaItem>) subItems;
    }

    public long getSize() {
        return this.upnpFile.getSize();
    }

    public boolean isDirectory() {
        return this.upnpFile.isDirectory();
    }

    public boolean isFetchingChildren() {
        return fetchingChildren;
    }

    public boolean isVideo() {
        // Video status comes from the UPnP entry itself, not from the file name as in SmbItem.
        return this.upnpFile.isVideoItem();
    }

    @NotNull
    public String getName() {
        return this.upnpFile.getName();
    }

    @NotNull
    public String getSourceKey() {
        return getCacheKey();
    }

    public void listFiles(@NotNull Function2<? super List<?>, ? super Throwable, Unit> completion) {
        // Children are browsed on the UPnP file, and completion is handed to browse as is.
        this.upnpFile.browse(completion);
    }

    public void setFetchingChildren(boolean fetching) {
        this.fetchingChildren = fetching;
    }

    public void setSubItems(List<? extends MediaItem> subItems) {
        this.subItems = subItems;
    }
}
