/*
 * Streams a cloud-hosted media item into the piece cache through one input stream. The stream is
 * opened at a byte offset by the shared sign-in object that matches the item's cloud type.
 * downloadStream reopens only when the requested start differs from the offset held by the base
 * class, and readStream then pulls bytes from whatever stream is open. closeConnection closes and
 * forgets the stream, then lets the base class reset its offset.
 */
package com.selrano.android.amazeplayer.player.source;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import com.selrano.android.amazeplayer.cache.DropboxSource;
import com.selrano.android.amazeplayer.cache.GoogleDriveSource;
import com.selrano.android.amazeplayer.cache.OneDriveSource;
import com.selrano.android.amazeplayer.cache.SignInDevice;
import com.selrano.android.amazeplayer.item.CloudMediaItem;

import java.io.IOException;
import java.io.InputStream;

public final class CloudCacheDataSource extends StreamCacheDataSource {

    private final CloudMediaItem model;
    private InputStream inputStream;

    public CloudCacheDataSource(CloudMediaItem model) {
        super(model.getId(), model.getSizeBytes());
        Intrinsics.checkNotNullParameter(model, "model");
        this.model = model;
    }

    @Override
    public void closeConnection() {
        // Errors from close are swallowed, so the reference is still cleared and the base offset
        // still reset.
        try {
            InputStream inputStream = this.inputStream;
            Unit unit;
            if (inputStream != null) {
                inputStream.close();
                unit = Unit.INSTANCE;
            } else {
                unit = null;
            }
        } catch (Throwable e) {
        }
        inputStream = null;
        super.closeConnection();
    }

    @Override
    public boolean downloadStream(long from, long length) {
        // A request that does not continue from the recorded offset drops the current stream, so
        // the null check below reopens it at the new start.
        if (from != getHttpOffset()) {
            closeConnection();
        }
        if (inputStream == null) {
            SignInDevice signInDevice;
            // Each supported cloud type maps to its shared sign-in object; any other type throws
            // NoWhenBranchMatchedException.
            switch (model.getModelType()) {
                case gDrive:
                    signInDevice = GoogleDriveSource.Companion.getShared();
                    break;
                case dropbox:
                    signInDevice = DropboxSource.Companion.getShared();
                    break;
                case oneDrive:
                    signInDevice = OneDriveSource.sharedHolder.getInstance();
                    break;
                default:
                    throw new kotlin.NoWhenBranchMatchedException();
            }
            inputStream = signInDevice.openStream(model, from);
        }

        // A null stream from openStream counts as a failed open: the connection is reset and the
        // piece download reports false.
        if (inputStream == null) {
            closeConnection();
            return false;
        }

        return true;
    }

    @Override
    public int readStream(byte[] buffer, int offset, int length) throws IOException {
        Intrinsics.checkNotNullParameter(buffer, "buffer");
        // With no open stream the read returns 0, not -1.
        return inputStream != null ? inputStream.read(buffer, offset, length) : 0;
    }

}
