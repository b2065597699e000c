package com.selrano.android.amazeplayer.glide;

import android.graphics.Bitmap;

import c.z.d.j;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

/**
 * Stateless: each build returns a new PlayerBitmapLoader and teardown has nothing to free.
 */
public final class PlayerBitmapLoaderFactory implements ModelLoaderFactory<MediaModel, Bitmap> {
    @Override
    public ModelLoader<MediaModel, Bitmap> build(MultiModelLoaderFactory multiFactory) {
        j.b(multiFactory, "multiFactory");
        return new PlayerBitmapLoader();
    }

    @Override
    public void teardown() {
        // Nothing to release.
    }
}
