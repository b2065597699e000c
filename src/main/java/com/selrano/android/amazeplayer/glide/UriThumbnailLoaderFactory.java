/*
 * Glide factory that supplies UriThumbnailLoader for Uri-to-Bitmap loads.
 */
package com.selrano.android.amazeplayer.glide;

import android.graphics.Bitmap;
import android.net.Uri;

import kotlin.jvm.internal.Intrinsics;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

public final class UriThumbnailLoaderFactory implements ModelLoaderFactory<Uri, Bitmap> {
    @Override
    public ModelLoader<Uri, Bitmap> build(MultiModelLoaderFactory multiFactory) {
        // The loader holds no state, so each build call simply makes a new one.
        Intrinsics.checkNotNullParameter(multiFactory, "multiFactory");
        return new UriThumbnailLoader();
    }

    @Override
    public void teardown() {
        // Nothing to release.
    }
}
