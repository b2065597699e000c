/*
 * Loads thumbnails of video frames into an ImageView, one at a time, through a single shared
 * instance. A request whose time truncates to the same whole second as the last delivered load is
 * ignored. While a load is running, the newest request replaces any stored one and is issued when
 * the running load delivers. Each load grabs a frame with MediaProbe, center-crops it to the
 * view's layout size and rounds its corners by 3 dp. The result is set on the view if the view is
 * still reachable.
 */
package com.selrano.android.amazeplayer.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.selrano.android.amazeplayer.util.ObservableUtil;
import com.selrano.android.player.MediaProbe;

import common.utils.core.app.AppContextHolder;

import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

public final class ThumbnailLoader {

    public static final Companion Companion = new Companion();
    public static final ThumbnailLoader instance = new ThumbnailLoader();
    private boolean loadInProgress;
    private ThumbnailRequest pendingRequest;
    /**
     * -1 truncates to a different whole second than any time from zero upward, so the first such
     * request is not skipped.
     */
    private double lastRequestedTime = -1;

    @SuppressLint("CheckResult")
    public void loadThumbnail(final Uri url, final double time, final WeakReference<ImageView> view) {
        // Compares whole seconds by truncation: after 12.9 s has been delivered, 12.1 is skipped
        // but 13.0 is loaded.
        if ((int) lastRequestedTime == (int) time) {
            return;
        }
        if (loadInProgress) {
            // store request for later
            pendingRequest = new ThumbnailRequest(url, time, view);
            return;
        }
        pendingRequest = null;

        final ImageView viewRef = view.get();
        if (viewRef == null) {
            return;
        }
        // Without layout params there is no target size, so nothing is loaded.
        if (viewRef.getLayoutParams() == null) {
            return;
        }
        final int width = viewRef.getLayoutParams().width;

        final ImageView viewRef2 = view.get();
        if (viewRef2 == null) {
            return;
        }
        if (viewRef2.getLayoutParams() == null) {
            return;
        }
        final int height = viewRef2.getLayoutParams().height;
        // Set before the load starts so that requests arriving during it are stored instead of run
        // in parallel.
        loadInProgress = true;
        ObservableUtil.INSTANCE.createObservable(it -> {
            Object result = null;
            try {
                // The frame is read from the URI's path at the requested time.
                Bitmap bitmap = MediaProbe.Companion.getThumbnail(url.getPath(), time, 0);
                result = bitmap;
                if (bitmap != null) {
                    final Glide glide = Glide.get(AppContextHolder.getApp(ThumbnailLoader.this));
                    bitmap = TransformationUtils.centerCrop(glide.getBitmapPool(), bitmap, width, height);
                    result = bitmap;
                    result = TransformationUtils.roundedCorners(glide.getBitmapPool(), bitmap, AppContextHolder.dpToPx(3));
                }
            } catch (Throwable ex) {
                // emit whatever was produced before the failure
            }
            // emits the bitmap, or false when none could be produced
            it.onNext(result != null ? result : false);
            return Unit.INSTANCE;
        }, true).subscribe(new Consumer<Object>() {
            @Override
            public final void accept(final Object result) {
                // Records the delivered time and clears the busy flag before reissuing the stored
                // request. The reissued request goes through all the checks in loadThumbnail
                // again.
                lastRequestedTime = time;
                loadInProgress = false;

                final ThumbnailRequest pending = pendingRequest;
                if (pending != null) {
                    loadThumbnail(pending.getUrl(), pending.getTime(), pending.getView());
                }
                // A false result, or anything else that is not a bitmap, leaves the view
                // unchanged.
                final Bitmap bitmap = result instanceof Bitmap ? (Bitmap) result : null;
                if (bitmap != null) {
                    final ImageView viewRef = view.get();
                    if (viewRef != null) {
                        viewRef.setImageBitmap(bitmap);
                    }
                }
            }
        });
    }

    /**
     * Holds the arguments of a deferred call. Equality compares the URI, the exact time and the
     * WeakReference object itself, not the view it points to.
     */
    private static final class ThumbnailRequest {

        private final Uri url;
        private final double time;
        private final WeakReference<ImageView> view;

        public ThumbnailRequest(Uri url, double time, final WeakReference<ImageView> view) {
            this.url = url;
            this.time = time;
            this.view = view;
        }

        public final double getTime() {
            return this.time;
        }

        public final Uri getUrl() {
            return this.url;
        }

        public final WeakReference<ImageView> getView() {
            return view;
        }

        @Override
        public boolean equals(Object other) {
            if (this != other) {
                if (other instanceof ThumbnailRequest) {
                    ThumbnailRequest request = (ThumbnailRequest) other;
                    if (Intrinsics.areEqual(this.url, request.url) && Double.compare(this.time, request.time) == 0 && Intrinsics.areEqual(this.view, request.view)) {
                        return true;
                    }
                }

                return false;
            } else {
                return true;
            }
        }

        @Override
        public int hashCode() {
            Uri url = this.url;
            int urlHash = url != null ? url.hashCode() : 0;
            long timeBits = Double.doubleToLongBits(this.time);
            // Combines the fields with multiplier 31; the time contributes its bit pattern folded
            // to 32 bits, as Double.hashCode does.
            int result = (urlHash * 31 + (int) (timeBits ^ timeBits >>> 32)) * 31;
            WeakReference<ImageView> viewRef = this.view;
            return result + (viewRef != null ? viewRef.hashCode() : 0);
        }

        @Override
        public String toString() {
            return "ThumbnailRequest(url=" + this.url + ", time=" + this.time + ", view=" + this.view + ")";
        }
    }

    private ThumbnailLoader() {
    }

    /**
     * Static accessor that returns the same shared instance.
     */
    public static final class Companion {

        public final ThumbnailLoader getInstance() {
            return ThumbnailLoader.instance;
        }

        private Companion() {
        }
    }
}
