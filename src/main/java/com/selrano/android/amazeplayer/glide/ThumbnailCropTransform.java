/*
 * Glide bitmap transformation that center-crops to the target size and then rounds the corners by
 * a fixed radius, with the radius written into the disk cache key.
 */
package com.selrano.android.amazeplayer.glide;

import android.graphics.Bitmap;

import kotlin.jvm.internal.Intrinsics;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

public final class ThumbnailCropTransform extends BitmapTransformation {
    /**
     * Corner radius in pixels, passed to roundedCorners; fixed at construction.
     */
    private int radius;

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Intrinsics.checkNotNullParameter(pool, "pool");
        Intrinsics.checkNotNullParameter(toTransform, "toTransform");
        // Cropping first puts the rounded corners on the final outWidth by outHeight image rather
        // than on the source.
        Bitmap transformed = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        return TransformationUtils.roundedCorners(pool, transformed, this.radius);
    }

    /**
     * The class name and radius are written to the digest, so different radius values are told
     * apart in the disk cache key.
     */
    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        Intrinsics.checkNotNullParameter(messageDigest, "messageDigest");
        messageDigest.update((getClass().getName() + radius).getBytes(CHARSET));
    }

    /**
     * Each radius makes a distinct disk cache key through updateDiskCacheKey.
     */
    public ThumbnailCropTransform(int radius) {
        this.radius = radius;
    }
}
