package com.selrano.android.amazeplayer;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.h;
import com.bumptech.glide.load.g_2;
import com.bumptech.glide.load.m;
import com.bumptech.glide.load.o.j;
import com.bumptech.glide.load.q.d.l;

/**
 * Each override narrows the return type to GlideRequestOptions so chained calls keep this type;
 * all delegate to the parent.
 */
@SuppressWarnings({"unused", "ConstantConditions"})
public final class GlideRequestOptions extends com.bumptech.glide.s.f_2 implements Cloneable {
    @NonNull
    @Override
    public GlideRequestOptions a() {
        // Returns the parent's result cast to this type instead of this, so it need not be the
        // same object.
        return (GlideRequestOptions) super.a();
    }

    @NonNull
    @Override
    public GlideRequestOptions B() {
        // Returns this rather than the parent's result, so the parent must change this instance in
        // place.
        super.B();
        return this;
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions C() {
        return (GlideRequestOptions) super.C();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions D() {
        return (GlideRequestOptions) super.D();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions E() {
        return (GlideRequestOptions) super.E();
    }

    // Multiplier must lie in 0.0 to 1.0 as annotated.
    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions a(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        return (GlideRequestOptions) super.a(sizeMultiplier);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions a(int width, int height) {
        return (GlideRequestOptions) super.a(width, height);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions a(@Nullable Drawable errorDrawable) {
        return (GlideRequestOptions) super.a(errorDrawable);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions a(@NonNull h priority) {
        return (GlideRequestOptions) super.a(priority);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions a(@NonNull g_2 key) {
        return (GlideRequestOptions) super.a(key);
    }

    @CheckResult
    @NonNull
    @Override
    public <Y> GlideRequestOptions a(@NonNull com.bumptech.glide.load.h<Y> option, @NonNull Y value) {
        return (GlideRequestOptions) super.a(option, value);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions a(@NonNull m<Bitmap> transformation) {
        return (GlideRequestOptions) super.a(transformation);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions a(@NonNull j strategy) {
        return (GlideRequestOptions) super.a(strategy);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions a(@NonNull l downsampleStrategy) {
        return (GlideRequestOptions) super.a(downsampleStrategy);
    }

    // Merges other options into these; GlideRequests uses it to convert plain option objects into
    // this type.
    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions a(@NonNull com.bumptech.glide.s.a_2<?> options) {
        return (GlideRequestOptions) super.a(options);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions a(@NonNull Class<?> decodeClass) {
        return (GlideRequestOptions) super.a(decodeClass);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions a(boolean b) {
        return (GlideRequestOptions) super.a(b);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions b(boolean b) {
        return (GlideRequestOptions) super.b(b);
    }

    // The cast needs the parent clone to keep the runtime class, which Object.clone does.
    @CheckResult
    @Override
    public GlideRequestOptions clone() {
        return (GlideRequestOptions) super.clone();
    }
}
