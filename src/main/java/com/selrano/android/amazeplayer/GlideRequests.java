/*
 * Request manager subclass that hands out GlideRequest builders instead of plain request builders.
 * as(Class) is the one place those builders are made, so the typed entry points can cast what the
 * parent returns. setRequestOptions makes sure the options it stores are GlideRequestOptions.
 */
package com.selrano.android.amazeplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;

public class GlideRequests extends RequestManager {
    public GlideRequests(@NonNull com.bumptech.glide.Glide glide, @NonNull Lifecycle lifecycle, @NonNull RequestManagerTreeNode glideRequestTracker, @NonNull Context context) {
        super(glide, lifecycle, glideRequestTracker, context);
    }


    /**
     * The cast holds because the parent's request builders go through as(Class), which is
     * overridden below.
     */
    @NonNull
    @Override
    @CheckResult
    public GlideRequest<Bitmap> asBitmap() {
        return (GlideRequest<Bitmap>) super.asBitmap();
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<Drawable> asDrawable() {
        return (GlideRequest<Drawable>) super.asDrawable();
    }

    @NonNull
    @Override
    @CheckResult
    public <ResourceType> GlideRequest<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
        // Uses the manager's own glide and context fields and passes this manager as the owner of
        // the new request.
        return new GlideRequest<>(glide, this, resourceClass, context);
    }

    @NonNull
    @CheckResult
    public GlideRequest<Drawable> load(@Nullable Object model) {
        // The cast holds because requests come from as(Class) above.
        return (GlideRequest<Drawable>) super.load(model);
    }

    @Override
    protected void setRequestOptions(@NonNull com.bumptech.glide.request.RequestOptions requestOptions) {
        if (!(requestOptions instanceof GlideRequestOptions)) {
            // A plain options object is copied, not cast: a RequestOptions carrying a disk cache
            // strategy becomes a new GlideRequestOptions with that same strategy.
            requestOptions = new GlideRequestOptions().apply(requestOptions);
        }
        super.setRequestOptions(requestOptions);
    }
}
