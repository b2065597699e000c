/*
 * Glide data fetcher that opens a Dropbox thumbnail download for a CloudMediaItem and hands Glide
 * the InputStream. loadData stores the stream in a field so that cleanup, which Glide calls after
 * decoding, can close it. An item with no path fails with FileNotFoundException before any
 * download is tried.
 */
package com.selrano.android.amazeplayer.glide;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;

import com.selrano.android.amazeplayer.item.CloudMediaItem;
import com.selrano.android.amazeplayer.cache.DropboxSource;

import java.io.FileNotFoundException;
import java.io.InputStream;

public final class RemoteStreamFetcher implements DataFetcher<InputStream> {
    private final CloudMediaItem model;
    /**
     * Null until loadData runs, and also null when no downloader was returned.
     */
    private InputStream stream;

    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    /**
     * Closes the stream opened by loadData. Any throwable from close is swallowed so that cleanup
     * never throws into Glide.
     */
    @Override
    public void cleanup() {
        try {
            InputStream stream = this.stream;
            Unit result;
            if (stream != null) {
                stream.close();
                result = Unit.INSTANCE;
            } else {
                result = null;
            }
        } catch (Throwable throwable) {
        }

    }

    /**
     * REMOTE tells Glide the bytes came from a network service.
     */
    @Override
    public DataSource getDataSource() {
        return DataSource.REMOTE;
    }

    @Override
    public void loadData(Priority priority, DataCallback<? super InputStream> callback) {
        Intrinsics.checkNotNullParameter(priority, "priority");
        Intrinsics.checkNotNullParameter(callback, "callback");
        // With no path there is nothing to fetch, so the load fails at once.
        String path = this.model.getPath();
        if (path != null) {
            // getThumbnail may return null. In that case onDataReady receives null, not a failure.
            com.dropbox.core.DbxDownloader<com.dropbox.core.v2.files.FileMetadata> downloader = DropboxSource.Companion.getShared().getThumbnail(path);
            InputStream stream;
            if (downloader != null) {
                stream = downloader.getInputStream();
            } else {
                stream = null;
            }

            // Storing the stream before onDataReady lets cleanup close it whatever the callback
            // does.
            this.stream = stream;
            callback.onDataReady(this.stream);
        } else {
            // The message names the provider cache key, since there is no path to show.
            callback.onLoadFailed(new FileNotFoundException("no path for " + this.model.getProviderCacheKey()));
        }

    }

    @Override
    public void cancel() {
    }

    /**
     * The item is held unchanged; RemoteStreamLoader builds one fetcher per request.
     */
    public RemoteStreamFetcher(CloudMediaItem model) {
        Intrinsics.checkNotNullParameter(model, "model");
        this.model = model;
    }
}
