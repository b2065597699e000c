/*
 * Configures Glide for the app: registerComponents adds three custom loaders for cloud items,
 * media models and Uris, and applyOptions sets a single-thread source executor and a disk cache.
 * Both call the parent implementation before adding their own settings.
 */
package com.selrano.android.amazeplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.bumptech.glide.Registry;
import com.selrano.android.amazeplayer.util.AppConstants;
import com.selrano.android.amazeplayer.glide.MediaModel;
import com.selrano.android.amazeplayer.glide.PlayerBitmapLoaderFactory;
import com.selrano.android.amazeplayer.glide.RemoteStreamLoaderFactory;
import com.selrano.android.amazeplayer.glide.UriThumbnailLoaderFactory;
import com.selrano.android.amazeplayer.item.CloudMediaItem;

import java.io.InputStream;

/**
 * Glide配置
 */
public final class MyGlideModule extends com.bumptech.glide.module.AppGlideModule {

    @Override
    public void registerComponents(Context context, com.bumptech.glide.Glide glide, Registry registry) {
        super.registerComponents(context, glide, registry);
        // append places these loaders after any already registered for the same model and data
        // types, so they are tried after those.
        registry.append(CloudMediaItem.class, InputStream.class, new RemoteStreamLoaderFactory());
        registry.append(MediaModel.class, Bitmap.class, new PlayerBitmapLoaderFactory());
        // prepend rather than append, unlike the two lines above, so this Uri to Bitmap factory is
        // tried before the default Uri loaders.
        registry.prepend(Uri.class, Bitmap.class, new UriThumbnailLoaderFactory());
    }

    @Override
    public void applyOptions(Context context, com.bumptech.glide.GlideBuilder builder) {
        super.applyOptions(context, builder);

        // 源数据加载使用单线程执行器
        builder.setSourceExecutor(com.bumptech.glide.load.engine.executor.GlideExecutor.newSourceExecutor(1, "source", com.bumptech.glide.load.engine.executor.GlideExecutor.UncaughtThrowableStrategy.DEFAULT));

        // 磁盘缓存放在自定义缓存目录下的 glide 子目录  50M
        long diskCacheSizeBytes = 1024 * 1024 * 50L;
        // The limit is 1024 × 1024 × 50 = 52,428,800 bytes, computed as a long because of the L
        // suffix; the directory comes from AppConstants at the time options are applied.
        builder.setDiskCache(new com.bumptech.glide.load.engine.cache.DiskLruCacheFactory(AppConstants.INSTANCE.getCacheDirPath(),"glide", diskCacheSizeBytes));
    }
}
