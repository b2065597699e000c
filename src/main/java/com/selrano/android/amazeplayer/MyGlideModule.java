package com.selrano.android.amazeplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.bumptech.glide.j;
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
public final class MyGlideModule extends com.bumptech.glide.q.a_2 {

    /**
     * Registers loaders for app model types on top of the defaults registered by super.
     */
    @Override
    public void a(Context context, com.bumptech.glide.c_2 glide, j registry) {
        super.a(context, glide, registry);
        // Only CloudMediaItem models go through RemoteStreamLoaderFactory to an InputStream.
        registry.a(CloudMediaItem.class, InputStream.class, new RemoteStreamLoaderFactory());
        registry.a(MediaModel.class, Bitmap.class, new PlayerBitmapLoaderFactory());
        // b rather than a, unlike the two lines above, so this Uri to Bitmap factory is registered
        // in a different way.
        registry.b(Uri.class, Bitmap.class, new UriThumbnailLoaderFactory());
    }

    /**
     * Overrides the builder defaults before Glide is built.
     */
    @Override
    public void a(Context context, com.bumptech.glide.d_2 builder) {
        super.a(context, builder);

        // 源数据加载使用单线程执行器
        builder.a(com.bumptech.glide.load.o.c0.a_2.b(1, "source", com.bumptech.glide.load.o.c0.a_2.b_2.b));

        // 磁盘缓存放在自定义缓存目录下的 glide 子目录  50M
        long diskCacheSizeBytes = 1024 * 1024 * 50L;
        // Disk cache capped at 50 MB (1024 * 1024 * 50 = 52,428,800 bytes) in the "glide"
        // subdirectory of the app cache dir.
        builder.a(new com.bumptech.glide.load.o.b0.d_2(AppConstants.INSTANCE.getCacheDirPath(),"glide", diskCacheSizeBytes));
    }
}
