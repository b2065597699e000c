/*
 * Glide model loader that claims file-scheme URIs pointing at existing video files and serves them
 * through LocalUriBitmapFetcher, keyed by the URI itself.
 */
package com.selrano.android.amazeplayer.glide;

import android.graphics.Bitmap;
import android.net.Uri;

import kotlin.jvm.internal.Intrinsics;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.signature.ObjectKey;

import com.selrano.android.amazeplayer.util.ViewUtils;
import com.selrano.android.player.PlayerUtilsKt;

import java.io.File;

public final class UriThumbnailLoader implements ModelLoader<Uri, Bitmap> {
    @Override
    public LoadData<Bitmap> buildLoadData(Uri model, int width, int height, Options options) {
        Intrinsics.checkNotNullParameter(model, "model");
        Intrinsics.checkNotNullParameter(options, "options");
        // The whole URI is the key, so two different URIs for the same file are cached separately.
        ObjectKey key = new ObjectKey(model);
        return new LoadData<>(key, new LocalUriBitmapFetcher(model));
    }

    @Override
    public boolean handles(Uri model) {
        Intrinsics.checkNotNullParameter(model, "model");
        // URIs with other schemes are never handled here.
        if (PlayerUtilsKt.isFileScheme(model)) {
            String path = model.getPath();
            if (path == null) {
                // A null path becomes "/", a directory, so isFile fails and the URI is not
                // handled.
                path = "/";
            }

            File file = new File(path);
            // The file must exist as a regular file at this moment and have a name that ViewUtils
            // treats as video.
            return file.isFile() && ViewUtils.isVideoFile(file.getName());
        } else {
            return false;
        }
    }
}
