/*
 * Feeds the piece cache from a document item's input stream. SourceCacheHelper opens that stream
 * at a given offset and stores it back through the package-visible setter. Closing the connection
 * closes and drops the stream before the base class resets its offset.
 */
package com.selrano.android.amazeplayer.player.source;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import com.selrano.android.amazeplayer.item.DocumentMediaItem;

import java.io.IOException;
import java.io.InputStream;

public final class DocumentUriDataSource extends StreamCacheDataSource {

    private final DocumentMediaItem model;
    private InputStream inputStream;

    public DocumentUriDataSource(DocumentMediaItem model) {
        super(model.getCacheKey(), model.getSize());
        Intrinsics.checkNotNullParameter(model, "model");
        this.model = model;
    }

    public final DocumentMediaItem getModel() {
        return model;
    }

    public final InputStream getInputStream$app_release() {
        return inputStream;
    }

    @Override
    public void closeConnection() {
        // Close failures are ignored so the field is still cleared.
        try {
            InputStream dis = this.inputStream;
            Unit unit;
            if (dis != null) {
                dis.close();
                unit = Unit.INSTANCE;
            } else {
                unit = null;
            }
        } catch (Throwable e) {
        }
        this.inputStream = null;
        super.closeConnection();
    }

    @Override
    public boolean downloadStream(long from, long length) {
        // Opening at from is left to SourceCacheHelper, and its boolean result is returned as is.
        return SourceCacheHelper.INSTANCE.openDocument(this, from);
    }

    @Override
    public int readStream(byte[] buffer, int offset, int length) throws IOException {
        Intrinsics.checkNotNullParameter(buffer, "buffer");
        InputStream dis = this.inputStream;
        // Returns 0 when no stream is open.
        return dis != null ? dis.read(buffer, offset, length) : 0;
    }

    public final void setInputStream$app_release(InputStream inputStream) {
        this.inputStream = inputStream;
    }

}
