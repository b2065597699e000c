package com.selrano.android.amazeplayer.glide;

import android.graphics.Bitmap;

import c.z.d.j;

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

    @Override
    public DataSource getDataSource() {
        return DataSource.LOCAL;
    }

    @Override
    public void loadData(Priority priority, DataCallback<? super Bitmap> callback) {
        j.b(priority, "priority");
        j.b(callback, "callback");
        MediaProbe.Companion companion = MediaProbe.Companion;
        // Thumbnail is taken from the player URL string; the key used for caching comes from
        // getKey instead.
        String url = this.model.getDataSource().getPlayerUrl().toString();
        j.a(url, "model.dataSource.playerUrl.toString()");
        // The 6 is a default-argument mask like in the local fetcher; the literals stand for
        // defaulted arguments.
        callback.onDataReady(MediaProbe.Companion.getThumbnail$default(companion, url, 0.0D, 0, 6, null));
    }

    public PlayerUrlBitmapFetcher(MediaModel model) {
        j.b(model, "model");
        this.model = model;
    }
}
