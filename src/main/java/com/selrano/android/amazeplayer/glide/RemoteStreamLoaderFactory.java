/*
 * Glide factory that supplies RemoteStreamLoader for CloudMediaItem-to-InputStream loads.
 */
package com.selrano.android.amazeplayer.glide;

import kotlin.jvm.internal.Intrinsics;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import com.selrano.android.amazeplayer.item.CloudMediaItem;

import java.io.InputStream;

public final class RemoteStreamLoaderFactory implements ModelLoaderFactory<CloudMediaItem, InputStream> {
    @Override
    public ModelLoader<CloudMediaItem, InputStream> build(MultiModelLoaderFactory multiFactory) {
        Intrinsics.checkNotNullParameter(multiFactory, "unused");
        return new RemoteStreamLoader();
    }

    @Override
    public void teardown() {
        // Nothing to release.
    }
}
