package com.selrano.android.amazeplayer.glide;

import android.graphics.Bitmap;

import c.z.d.j;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.q.d.x;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public final class ThumbnailCropTransform extends BitmapTransformation {
    private int radius;

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        j.b(pool, "pool");
        j.b(toTransform, "toTransform");
        // Scales and crops to the output size first, then rounds corners by radius on the cropped
        // bitmap.
        Bitmap transformed = x.a(pool, toTransform, outWidth, outHeight);
        return x.b(pool, transformed, this.radius);
    }

    /**
     * Nothing is written to the digest, so different radius values are not told apart in the disk
     * cache key.
     */
    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        j.b(messageDigest, "messageDigest");
    }

    public ThumbnailCropTransform(int radius) {
        this.radius = radius;
    }
}
