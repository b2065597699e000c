package com.selrano.android.amazeplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.h;
import com.bumptech.glide.k;
import com.bumptech.glide.l;
import com.bumptech.glide.load.g_2;
import com.bumptech.glide.load.m;
import com.bumptech.glide.load.o.j;

/**
 * Typed request builder; each override only narrows the return type for chaining.
 */
public class GlideRequest<TranscodeType> extends k<TranscodeType> implements Cloneable {
    /**
     * Package-private, so requests are made through GlideRequests.
     */
    GlideRequest(@NonNull com.bumptech.glide.c_2 glide, @NonNull l requestManager, @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequest<TranscodeType> a(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        return (GlideRequest<TranscodeType>) super.a(sizeMultiplier);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequest<TranscodeType> C() {
        return (GlideRequest<TranscodeType>) super.C();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequest<TranscodeType> a(@NonNull com.bumptech.glide.s.a_2<?> options) {
        return (GlideRequest<TranscodeType>) super.a(options);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequest<TranscodeType> a(boolean b) {
        return (GlideRequest<TranscodeType>) super.a(b);
    }

    /**
     * Listener may be null. Returns this instead of casting the parent's result, so the listener
     * is set on this request.
     */
    @CheckResult
    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public GlideRequest<TranscodeType> a(@Nullable com.bumptech.glide.s.e_2<TranscodeType> requestListener) {
        super.a(requestListener);
        return this;
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequest<TranscodeType> b(boolean b) {
        return (GlideRequest<TranscodeType>) super.b(b);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequest<TranscodeType> E() {
        return (GlideRequest<TranscodeType>) super.E();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequest<TranscodeType> D() {
        return (GlideRequest<TranscodeType>) super.D();
    }

    /**
     * The cast needs the parent clone to produce a GlideRequest.
     */
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> clone() {
        return (GlideRequest<TranscodeType>) super.clone();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequest<TranscodeType> a(@NonNull Class<?> clazz) {
        return (GlideRequest<TranscodeType>) super.a(clazz);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequest<TranscodeType> a(@NonNull j diskCacheStrategy) {
        return (GlideRequest<TranscodeType>) super.a(diskCacheStrategy);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequest<TranscodeType> a(@NonNull com.bumptech.glide.load.q.d.l strategy) {
        return (GlideRequest<TranscodeType>) super.a(strategy);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequest<TranscodeType> a(@NonNull h priority) {
        return (GlideRequest<TranscodeType>) super.a(priority);
    }

    /**
     * Model may be null; like the listener setter, it returns this.
     */
    @CheckResult
    @NonNull
    @Override
    public GlideRequest<TranscodeType> a(@Nullable Object model) {
        super.a(model);
        return this;
    }

    @CheckResult
    @NonNull
    @Override
    public <Y> GlideRequest<TranscodeType> a(@NonNull com.bumptech.glide.load.h<Y> option, @NonNull Y value) {
        return (GlideRequest<TranscodeType>) super.a(option, value);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequest<TranscodeType> a(@NonNull g_2 signature) {
        return (GlideRequest<TranscodeType>) super.a(signature);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequest<TranscodeType> a(int width, int height) {
        return (GlideRequest<TranscodeType>) super.a(width, height);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequest<TranscodeType> a(@Nullable Drawable drawable) {
        return (GlideRequest<TranscodeType>) super.a(drawable);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequest<TranscodeType> a(@NonNull m<Bitmap> transformation) {
        return (GlideRequest<TranscodeType>) super.a(transformation);
    }
}
