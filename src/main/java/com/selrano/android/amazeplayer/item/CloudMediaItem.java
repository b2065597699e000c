/*
 * Represents a file or folder held by one of three cloud storage providers, keyed by the
 * provider's identifier. The identifier doubles as the cache key: the constructor uses it to look
 * up saved video metadata, and thumbnail requests use it with the provider name as a prefix.
 * Downloads are routed to the matching provider's shared source object, and playback reads go
 * through a cloud cache data source. Child listings and the fetching flag are only stored here,
 * through the setters, by whatever code loads them.
 */
package com.selrano.android.amazeplayer.item;

import com.selrano.android.amazeplayer.cache.DropboxSource;
import com.selrano.android.amazeplayer.cache.GoogleDriveSource;
import com.selrano.android.amazeplayer.cache.OneDriveSource;
import com.selrano.android.amazeplayer.glide.UrlWithCacheKey;
import com.selrano.android.amazeplayer.player.source.CloudCacheDataSource;
import com.selrano.android.amazeplayer.player.source.OnlineMediaDataSource;
import com.selrano.android.amazeplayer.util.ViewUtils;
import com.selrano.android.callback.DownloadProgressCallback;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.io.File;
import java.net.URL;
import java.util.List;

public final class CloudMediaItem extends BaseItem implements ItemInfo, MediaItem {
    private final String path;
    private final CloudProvider modelType;
    private final String identifier;
    private final long sizeBytes;
    private final String fileName;
    private final boolean directory;
    private final String thumbnailUrl;
    private final MediaItem parentItem;
    /**
     * Set from outside while children are being loaded; this class only stores the flag and the
     * list.
     */
    private boolean fetchingChildren;
    private List<? extends MediaItem> subItems;
    /**
     * Fixed after construction; it is 0.0 when the bridge constructor's 0x80 bit is set.
     */
    private double duration;

    public CloudMediaItem(CloudProvider modelType, String identifier, MediaItem parentItem, long sizeBytes,
                          String fileName, boolean directory, String thumbnailUrl, double duration, String path) {
        super();
        this.modelType = modelType;
        this.identifier = identifier;
        this.parentItem = parentItem;
        this.sizeBytes = sizeBytes;
        this.fileName = fileName;
        this.directory = directory;
        this.thumbnailUrl = thumbnailUrl;
        this.duration = duration;
        this.path = path;

        // Runs after identifier is assigned, because getCacheKey returns it. Metadata is looked up
        // by the raw identifier, not by the provider-prefixed key.
        VideoMeta meta = VideoMeta.factory.fromId(getCacheKey());
        initMeta(meta);
    }

    /**
     * Kotlin default-arguments bridge. Each set bit in mask replaces that argument with its
     * default: 4 for parentItem, 0x20 for directory, 0x40 for thumbnailUrl, 0x80 for duration and
     * 0x100 for path.
     */
    public CloudMediaItem(CloudProvider modelType, String identifier, MediaItem parentItem, long sizeBytes,
                          String fileName, boolean directory, String thumbnailUrl, double duration, String path,
                          int mask, DefaultConstructorMarker constructor) {
        this(modelType, identifier, (mask & 4) != 0 ? null : parentItem, sizeBytes, fileName,
                (mask & 0x20) != 0 ? false : directory, (mask & 0x40) != 0 ? null : thumbnailUrl,
                (mask & 0x80) != 0 ? 0.0 : duration, (mask & 0x100) != 0 ? null : path);
    }

    public final String getProviderCacheKey() {
        // Prefixes the provider name, so a Google Drive item with id "a1" gives "gDrive-a1", and
        // equal ids from different providers stay distinct.
        return "" + modelType.name() + "-" + getCacheKey();
    }

    public final String getId() {
        return this.identifier;
    }

    public final String getPath() {
        return this.path;
    }

    @Override
    public MediaItem getParentItem() {
        return this.parentItem;
    }

    @Override
    public String getDisplayName() {
        return this.fileName;
    }

    public final CloudProvider getModelType() {
        return modelType;
    }

    public final long getSizeBytes() {
        return sizeBytes;
    }

    @Override
    public ItemInfo asInfo() {
        return this;
    }

    @Override
    public void download(File toFile, Function0<Unit> onComplete, DownloadProgressCallback onProgress) {
        // Each case hands this item, the target file and the completion to that provider's shared
        // source, then returns.
        switch (this.modelType) {
            case gDrive: {
                GoogleDriveSource.Companion.getShared().downloadFile(this, toFile, onComplete);
                return;
            }
            case oneDrive: {
                OneDriveSource.sharedHolder.getInstance().downloadFile(this, toFile, onComplete);
                return;
            }
            case dropbox: {
                DropboxSource.Companion.getShared().downloadFile(this, toFile, onComplete);
                return;
            }
        }
        // Reached only by a provider constant that has no case above; each of the three current
        // constants returns before this.
        throw new NoWhenBranchMatchedException();
    }

    @Override
    public OnlineMediaDataSource createDataSource() {
        return new CloudCacheDataSource(this);
    }

    @Override
    public String getCacheKey() {
        return identifier;
    }

    /**
     * Duration is the value given at construction.
     */
    @Override
    public double getDuration() {
        return this.duration;
    }

    @Override
    public List<MediaItem> getSubItems() {
        // Unchecked cast of whatever list was last stored; it is null until setSubItems is called.
        return (List<MediaItem>) this.subItems;
    }

    @Override
    public long getSize() {
        return this.sizeBytes;
    }

    /**
     * Returns null when thumbnailUrl is null or malformed, and the thumbnail then falls back to
     * the placeholder.
     */
    @Override
    public Object getLocator() {
        // Dropbox items are passed on as the model themselves
        if (this.modelType == CloudProvider.dropbox) {
            return this;
        }
        URL url;
        try {
            // A null or malformed thumbnailUrl makes the URL constructor throw, and the catch
            // below turns that into a null url.
            url = new URL(this.thumbnailUrl);
        }
        catch (Throwable e) {
            url = null;
        }
        if (url != null) {
            // Wraps the URL together with the provider-prefixed key from getProviderCacheKey.
            return new UrlWithCacheKey(url, getProviderCacheKey());
        }
        return null;
    }

    @Override
    public boolean isDirectory() {
        return this.directory;
    }

    @Override
    public boolean isFetchingChildren() {
        return this.fetchingChildren;
    }

    @Override
    public boolean isVideo() {
        // Directories never count as videos; files are judged by their name through
        // ViewUtils.isVideoFile.
        boolean isDir = isDirectory();
        if (!isDir) {
            return ViewUtils.isVideoFile(this.fileName);
        }
        return false;
    }

    @Override
    public String getName() {
        return this.fileName;
    }

    @Override
    public void setFetchingChildren(boolean value) {
        this.fetchingChildren = value;
    }

    @Override
    public void setSubItems(List<? extends MediaItem> subItems) {
        this.subItems = subItems;
    }

    public enum CloudProvider {
        gDrive,
        oneDrive,
        dropbox
    }
}
