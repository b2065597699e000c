/*
 * Provides the shared base for playable items: it holds one nullable VideoMeta and defaults to a
 * local, non-remote item with a null Uri, no data source and item index 0. Subclasses fill the
 * meta in their constructors through initMeta and read it back with metaOrNull.
 */
package com.selrano.android.amazeplayer.item;

import android.net.Uri;

import com.selrano.android.amazeplayer.player.source.OnlineMediaDataSource;

import org.jetbrains.annotations.Nullable;

/**
 * <p>Base implementation for any media item.</p>
 *
 */
public abstract class BaseItem implements PlayableItem {

    @Nullable
    private VideoMeta meta;

    @Override
    public void setMeta(VideoMeta meta) {
        this.meta = meta;
    }

    @Override
    public boolean isRemote() {
        return false;
    }

    @Override
    public Uri getUri() {
        return PlayableItemDefaults.defaultUri(this);
    }

    /**
     * Unlike setMeta this is final, so a subclass constructor calling it cannot reach an override.
     */
    public final void initMeta(@Nullable VideoMeta meta) {
        this.meta = meta;
    }

    @Override
    public VideoMeta getMeta() {
        return this.meta;
    }

    @Override
    @Nullable
    public OnlineMediaDataSource createDataSource() {
        return null;
    }

    @Override
    public int getItemIndex() {
        return PlayableItemDefaults.defaultItemIndex(this);
    }

    @Nullable
    public final VideoMeta metaOrNull() {
        return this.meta;
    }

}
