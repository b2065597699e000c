/*
 * Glide model loader that turns every MediaModel into a load keyed by the model's cache key and
 * served by PlayerUrlBitmapFetcher.
 */
package com.selrano.android.amazeplayer.glide;

import android.graphics.Bitmap;

import kotlin.jvm.internal.Intrinsics;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.signature.ObjectKey;

public final class PlayerBitmapLoader implements ModelLoader<MediaModel, Bitmap> {
    @Override
    public LoadData<Bitmap> buildLoadData(MediaModel model, int width, int height, Options options) {
        Intrinsics.checkNotNullParameter(model, "model");
        Intrinsics.checkNotNullParameter(options, "options");
        // getCacheKey is the cache key, so models with equal keys share one thumbnail.
        ObjectKey key = new ObjectKey(model.getCacheKey());
        return new LoadData<>(key, new PlayerUrlBitmapFetcher(model));
    }

    @Override
    public boolean handles(MediaModel model) {
        Intrinsics.checkNotNullParameter(model, "model");
        // Claims every MediaModel, so no other loader registered for this model type is needed.
        return true;
    }
}
