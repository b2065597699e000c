/*
 * Glide data fetcher that makes a thumbnail Bitmap for a MediaModel by passing its data source's
 * player URL to MediaProbe. It runs synchronously and keeps no resources, so cancel and cleanup
 * have nothing to do.
 */
package com.selrano.android.amazeplayer.glide;

import android.graphics.Bitmap;

import kotlin.jvm.internal.Intrinsics;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;

import com.selrano.android.player.MediaProbe;

public final class PlayerUrlBitmapFetcher implements DataFetcher<Bitmap> {
    private final MediaModel model;

    @Override
    public Class<Bitmap> getDataClass() {
        return Bitmap.class;
    }

    @Override
    public void cancel() {
    }

    @Override
    public void cleanup() {
    }

    /**
     * LOCAL is reported even though the input is a URL string, because the bitmap is produced on
     * the device.
     */
    @Override
    public DataSource getDataSource() {
        return DataSource.LOCAL;
    }

    /**
     * Any exception from getDataSource, getPlayerUrl or getThumbnail is thrown to Glide, not
     * passed to onLoadFailed.
     */
    @Override
    public void loadData(Priority priority, DataCallback<? super Bitmap> callback) {
        Intrinsics.checkNotNullParameter(priority, "priority");
        Intrinsics.checkNotNullParameter(callback, "callback");
        MediaProbe.Companion companion = MediaProbe.Companion;
        // Thumbnail is taken from the player URL string; the key used for caching comes from
        // getCacheKey instead.
        String url = this.model.getDataSource().getPlayerUrl().toString();
        Intrinsics.checkNotNullExpressionValue(url, "model.dataSource.playerUrl.toString()");
        // Like in the local fetcher, the literals stand for defaulted arguments.
        callback.onDataReady(companion.getThumbnail(url, 0.0D, 0));
    }

    public PlayerUrlBitmapFetcher(MediaModel model) {
        Intrinsics.checkNotNullParameter(model, "model");
        // The model is held unchanged for loadData; PlayerBitmapLoader builds one fetcher per
        // request.
        this.model = model;
    }
}
