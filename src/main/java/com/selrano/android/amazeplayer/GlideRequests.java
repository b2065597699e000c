package com.selrano.android.amazeplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.l;
import com.bumptech.glide.p.h;
import com.bumptech.glide.p.m;

/**
 * Request manager that returns GlideRequest builders so options keep the app's types.
 */
public class GlideRequests extends l {
    public GlideRequests(@NonNull com.bumptech.glide.c_2 glide, @NonNull h lifecycle, @NonNull m glideRequestTracker, @NonNull Context context) {
        super(glide, lifecycle, glideRequestTracker, context);
    }


    /**
     * The cast holds because the parent's request builders go through a(Class), which is
     * overridden below.
     */
    @NonNull
    @Override
    @CheckResult
    public GlideRequest<Bitmap> d() {
        return (GlideRequest<Bitmap>) super.d();
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<Drawable> e() {
        return (GlideRequest<Drawable>) super.e();
    }

    @NonNull
    @Override
    @CheckResult
    public <ResourceType> GlideRequest<ResourceType> a(@NonNull Class<ResourceType> resourceClass) {
        // Builds GlideRequest for every resource type; the casts in this class depend on it.
        return new GlideRequest<>(e, this, resourceClass, f);
    }

    @NonNull
    @CheckResult
    public GlideRequest<Drawable> loadDrawable(@Nullable Object model) {
        // The cast holds because requests come from a(Class) above.
        return (GlideRequest<Drawable>) super.a(model);
    }

    @Override
    protected void a(@NonNull com.bumptech.glide.s.f_2 requestOptions) {
        // Options that are not already GlideRequestOptions are copied into a new one, so the
        // options stored are always this type.
        if (!(requestOptions instanceof GlideRequestOptions)) {
            requestOptions = new GlideRequestOptions().a(requestOptions);
        }
        super.a(requestOptions);
    }
}
