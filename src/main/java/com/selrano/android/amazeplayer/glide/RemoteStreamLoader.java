/*
 * Glide model loader that routes Dropbox CloudMediaItems to RemoteStreamFetcher, keyed by the
 * provider cache key.
 */
package com.selrano.android.amazeplayer.glide;

import kotlin.jvm.internal.Intrinsics;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.signature.ObjectKey;

import com.selrano.android.amazeplayer.item.CloudMediaItem;

import java.io.InputStream;

public final class RemoteStreamLoader implements ModelLoader<CloudMediaItem, InputStream> {
    @Override
    public LoadData<InputStream> buildLoadData(CloudMediaItem model, int width, int height, Options options) {
        Intrinsics.checkNotNullParameter(model, "model");
        Intrinsics.checkNotNullParameter(options, "options");
        // getProviderCacheKey alone is the cache key; items with equal keys share cached images.
        ObjectKey key = new ObjectKey(model.getProviderCacheKey());
        return new LoadData<>(key, new RemoteStreamFetcher(model));
    }

    @Override
    public boolean handles(CloudMediaItem model) {
        Intrinsics.checkNotNullParameter(model, "model");

        // Only Dropbox items are accepted; items from other providers are left for other loaders.
        return model.getModelType() == CloudMediaItem.CloudProvider.dropbox ? true:false;
    }
}
