/*
 * Options object whose setters return GlideRequestOptions, so chained option calls keep the
 * subclass type. Each override delegates to RequestOptions and casts the result, relying on the
 * parent returning this object or a copy of it, so results marked CheckResult must be kept.
 * GlideRequests.setRequestOptions converts any plain RequestOptions into this type by applying it
 * onto a new instance, so options held by that manager are of this class.
 */
package com.selrano.android.amazeplayer;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

@SuppressWarnings({"unused", "ConstantConditions"})
public final class GlideRequestOptions extends com.bumptech.glide.request.RequestOptions implements Cloneable {
    @NonNull
    @Override
    public GlideRequestOptions autoClone() {
        // Unlike lock(), this casts the parent's result instead of returning this, so it holds
        // whether the parent returns the same object or another one.
        return (GlideRequestOptions) super.autoClone();
    }

    @NonNull
    @Override
    public GlideRequestOptions lock() {
        // The parent's return value is ignored and this is returned, so no cast is needed; the
        // call is kept for its effect on this object's state.
        super.lock();
        return this;
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions optionalCenterCrop() {
        return (GlideRequestOptions) super.optionalCenterCrop();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions optionalFitCenter() {
        return (GlideRequestOptions) super.optionalFitCenter();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions optionalCenterInside() {
        return (GlideRequestOptions) super.optionalCenterInside();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        return (GlideRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions override(int width, int height) {
        return (GlideRequestOptions) super.override(width, height);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions placeholder(@Nullable Drawable errorDrawable) {
        // A null drawable is allowed by the annotation and passed through unchanged.
        return (GlideRequestOptions) super.placeholder(errorDrawable);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions priority(@NonNull Priority priority) {
        return (GlideRequestOptions) super.priority(priority);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions signature(@NonNull Key key) {
        return (GlideRequestOptions) super.signature(key);
    }

    @CheckResult
    @NonNull
    @Override
    public <Y> GlideRequestOptions set(@NonNull com.bumptech.glide.load.Option<Y> option, @NonNull Y value) {
        // Y ties the value to the option's declared type, so a mismatched pair is rejected at
        // compile time.
        return (GlideRequestOptions) super.set(option, value);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions transform(@NonNull Transformation<Bitmap> transformation) {
        return (GlideRequestOptions) super.transform(transformation);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        return (GlideRequestOptions) super.diskCacheStrategy(strategy);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions downsample(@NonNull DownsampleStrategy downsampleStrategy) {
        return (GlideRequestOptions) super.downsample(downsampleStrategy);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions apply(@NonNull com.bumptech.glide.request.BaseRequestOptions<?> options) {
        // Copies the settings of the given options onto these; the cast expects the parent to
        // return this object or a copy of it.
        return (GlideRequestOptions) super.apply(options);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions decode(@NonNull Class<?> decodeClass) {
        return (GlideRequestOptions) super.decode(decodeClass);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions onlyRetrieveFromCache(boolean b) {
        return (GlideRequestOptions) super.onlyRetrieveFromCache(b);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions skipMemoryCache(boolean b) {
        return (GlideRequestOptions) super.skipMemoryCache(b);
    }

    @CheckResult
    @Override
    public GlideRequestOptions clone() {
        // No NonNull mark here; the cast relies on the copy keeping this object's runtime class.
        return (GlideRequestOptions) super.clone();
    }
}
