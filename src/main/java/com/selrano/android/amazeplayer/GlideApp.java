/*
 * Gets Glide's request manager for a context and casts it to GlideRequests for typed request
 * chains.
 */
package com.selrano.android.amazeplayer;

import android.content.Context;

import androidx.annotation.NonNull;

public final class GlideApp {

    @NonNull
    public static GlideRequests with(@NonNull Context context) {
        return (GlideRequests) com.bumptech.glide.Glide.with(context);
    }
}
