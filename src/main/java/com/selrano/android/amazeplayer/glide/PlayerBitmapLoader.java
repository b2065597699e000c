package com.selrano.android.amazeplayer.glide;

import android.graphics.Bitmap;

import c.z.d.j;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.signature.ObjectKey;

public final class PlayerBitmapLoader implements ModelLoader<MediaModel, Bitmap> {
    @Override
    public LoadData<Bitmap> buildLoadData(MediaModel model, int width, int height, Options options) {
        j.b(model, "model");
        j.b(options, "options");
        // getKey is the cache key, so models with equal keys share one thumbnail.
        ObjectKey key = new ObjectKey(model.getKey());
        return new LoadData<>(key, new PlayerUrlBitmapFetcher(model));
    }

    @Override
    public boolean handles(MediaModel model) {
        j.b(model, "model");
        // Accepts every MediaModel, so no other loader for this type is consulted after this one.
        return true;
    }
}
