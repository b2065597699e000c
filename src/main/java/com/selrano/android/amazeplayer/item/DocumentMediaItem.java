/*
 * Wraps a document URI as a single playable video item. The constructor reads the display name and
 * size once from the content resolver and keeps them. The name falls back to a localized unknown
 * string, the cache key is the encoded URI string, and playback reads go through a document URI
 * data source. The item has no parent and no duration, is never a directory and is always treated
 * as a video.
 */
package com.selrano.android.amazeplayer.item;

import android.database.Cursor;
import android.net.Uri;

import com.selrano.android.amazeplayer.R;
import com.selrano.android.amazeplayer.p.IdentifierEncoder;
import com.selrano.android.amazeplayer.player.source.DocumentUriDataSource;
import com.selrano.android.amazeplayer.player.source.OnlineMediaDataSource;
import com.selrano.android.callback.DownloadProgressCallback;

import common.utils.core.app.AppContextHolder;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import java.io.File;
import java.util.List;

public final class DocumentMediaItem extends BaseItem implements ItemInfo, MediaItem {
    private final Uri uri;
    private String displayName;
    private long size;
    private boolean fetchingChildren;
    /**
     * Only stored here; code that lists children sets and reads it.
     */
    private List<? extends MediaItem> subItems;

    public DocumentMediaItem(Uri uri) {
        super();
        this.uri = uri;
        // Size stays -1 when the query returns no cursor or no row. A row with a null size column
        // gives 0 instead.
        this.size = -1;

        Cursor query = AppContextHolder.getApp(this).getContentResolver().query(this.uri,
                null, null, null, null);
        // Only the first row is read.
        if (query != null && query.moveToNext()) {
            int index = query.getColumnIndex("_display_name");
            this.displayName = query.isNull(index) ? null : query.getString(index);

            int sizeIndex = query.getColumnIndex("_size");
            Long sizeRet = query.isNull(sizeIndex) ? null : query.getLong(sizeIndex);
            this.size = sizeRet != null ? sizeRet : 0;
        }

        // a failure while closing the cursor is ignored
        try {
            if (query != null) {
                query.close();
            }
        } catch (Throwable e) {
        }
    }

    @Override
    public ItemInfo asInfo() {
        return this;
    }

    @Override
    public void download(File toFile, Function0<Unit> onComplete, DownloadProgressCallback onProgress) {
        // does nothing for document items
    }

    @Override
    public OnlineMediaDataSource createDataSource() {
        return new DocumentUriDataSource(this);
    }

    public final Uri getDocumentUri() {
        return uri;
    }

    @Override
    public String getCacheKey() {
        // The encoder's result is returned as the key; a null result becomes a
        // NullPointerException.
        String encoded = IdentifierEncoder.INSTANCE.encode(this.uri.toString());
        if (encoded != null) {
            return encoded;
        }
        throw new NullPointerException();
    }

    @Override
    public double getDuration() {
        return 0;
    }

    @Override
    public String getDisplayName() {
        return getName();
    }

    @Override
    public MediaItem getParentItem() {
        return null;
    }

    @Override
    public List<MediaItem> getSubItems() {
        return (List<MediaItem>) subItems;
    }

    @Override
    public long getSize() {
        return this.size;
    }

    @Override
    public Object getLocator() {
        // The locator is the URI in string form, not the Uri object.
        return this.uri.toString();
    }

    @Override
    public boolean isDirectory() {
        return false;
    }

    @Override
    public boolean isFetchingChildren() {
        return this.fetchingChildren;
    }

    @Override
    public boolean isVideo() {
        return true;
    }

    @Override
    public String getName() {
        // A document whose display name column was null, or never read, gets the app's unknown
        // label.
        String name = this.displayName;
        if (name != null) {
            return name;
        }
        String str = AppContextHolder.getApp(this).getString(R.string.unknown);
        return str;
    }

    @Override
    public void setFetchingChildren(boolean fetchingChildren) {
        this.fetchingChildren = fetchingChildren;
    }

    @Override
    public void setSubItems(List<? extends MediaItem> subItems) {
        this.subItems = subItems;
    }
}
