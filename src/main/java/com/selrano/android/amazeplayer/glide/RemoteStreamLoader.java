package com.selrano.android.amazeplayer.glide;

import c.z.d.j;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.signature.ObjectKey;

import com.selrano.android.amazeplayer.item.CloudMediaItem;

import java.io.InputStream;

public final class RemoteStreamLoader implements ModelLoader<CloudMediaItem, InputStream> {
    @Override
    public LoadData<InputStream> buildLoadData(CloudMediaItem model, int width, int height, Options options) {
        j.b(model, "model");
        j.b(options, "options");
        // getCacheKey2 alone is the cache key; items with equal keys share cached images.
        ObjectKey key = new ObjectKey(model.getCacheKey2());
        return new LoadData<>(key, new RemoteStreamFetcher(model));
    }

    @Override
    public boolean handles(CloudMediaItem model) {
        j.b(model, "model");

        // Only dropbox items are handled; other providers fall through to other loaders.
        return model.getModelType() == CloudMediaItem.CloudProvider.dropbox ? true:false;
    }
}
