/*
 * Glide data fetcher that makes a video thumbnail Bitmap from a local file URI using MediaProbe.
 */
package com.selrano.android.amazeplayer.glide;

import android.graphics.Bitmap;
import android.net.Uri;

import kotlin.jvm.internal.Intrinsics;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;

import com.selrano.android.player.MediaProbe;

public final class LocalUriBitmapFetcher implements DataFetcher<Bitmap> {
    private final Uri uri;

    @Override
    public Class<Bitmap> getDataClass() {
        return Bitmap.class;
    }

    @Override
    public void cleanup() {
    }

    /**
     * LOCAL tells Glide the bitmap was read on the device.
     */
    @Override
    public DataSource getDataSource() {
        return DataSource.LOCAL;
    }

    @Override
    public void cancel() {
    }

    @Override
    public void loadData(Priority priority, DataCallback<? super Bitmap> callback) {
        Intrinsics.checkNotNullParameter(priority, "priority");
        Intrinsics.checkNotNullParameter(callback, "callback");
        MediaProbe.Companion companion = MediaProbe.Companion;
        // The URI's path, not its full string, goes to getThumbnail. No exception handling
        // surrounds the call, so any exception thrown here goes to Glide instead of onLoadFailed.
        callback.onDataReady(companion.getThumbnail(this.uri.getPath(), 0.0D, 0));
    }

    public LocalUriBitmapFetcher(Uri model) {
        Intrinsics.checkNotNullParameter(model, "model");
        this.uri = model;
    }
}
