/*
 * Glide factory that supplies PlayerBitmapLoader for MediaModel-to-Bitmap loads.
 */
package com.selrano.android.amazeplayer.glide;

import android.graphics.Bitmap;

import kotlin.jvm.internal.Intrinsics;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

public final class PlayerBitmapLoaderFactory implements ModelLoaderFactory<MediaModel, Bitmap> {
    @Override
    public ModelLoader<MediaModel, Bitmap> build(MultiModelLoaderFactory multiFactory) {
        Intrinsics.checkNotNullParameter(multiFactory, "multiFactory");
        return new PlayerBitmapLoader();
    }

    @Override
    public void teardown() {
        // Nothing to release.
    }
}
