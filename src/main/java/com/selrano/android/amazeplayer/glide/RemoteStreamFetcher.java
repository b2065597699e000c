package com.selrano.android.amazeplayer.glide;

import c.k;
import c.l;
import c.r;
import c.z.d.j;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;

import com.selrano.android.amazeplayer.item.CloudMediaItem;
import com.selrano.android.amazeplayer.cache.DropboxSource;

import java.io.InputStream;

public final class RemoteStreamFetcher implements DataFetcher<InputStream> {
    private final CloudMediaItem model;
    private InputStream stream;

    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @Override
    public void cleanup() {
        // Close failures are caught and dropped so cleanup never throws.
        try {
            k.a_2 companion = k.f;
            InputStream stream = this.stream;
            r result;
            if (stream != null) {
                stream.close();
                result = r.a;
            } else {
                result = null;
            }

            k.b(result);
        } catch (Throwable throwable) {
            k.a_2 companion = k.f;
            Object failure = l.a(throwable);
            k.b(failure);
        }

    }

    @Override
    public DataSource getDataSource() {
        return DataSource.REMOTE;
    }

    @Override
    public void loadData(Priority priority, DataCallback<? super InputStream> callback) {
        j.b(priority, "priority");
        j.b(callback, "callback");
        // With no token, callback is never called at all.
        String token = this.model.getToken();
        if (token != null) {
            a.b.a.g_2<a.b.a.z.k.h> downloader = DropboxSource.Companion.getInstance().getMetadata(token);
            InputStream stream;
            if (downloader != null) {
                // Stream may be null here and is then passed on to onDataReady as null.
                stream = downloader.k();
            } else {
                stream = null;
            }

            this.stream = stream;
            callback.onDataReady(this.stream);
        }

    }

    @Override
    public void cancel() {
    }

    public RemoteStreamFetcher(CloudMediaItem model) {
        j.b(model, "model");
        this.model = model;
    }
}
