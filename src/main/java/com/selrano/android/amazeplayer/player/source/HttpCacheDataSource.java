/*
 * Streams a URL into the piece cache over OkHttp, optionally with an authorization value.
 * SourceCacheHelper opens the request at an offset and stores the call, response and body source
 * through the package-visible setters. readStream reads from that source. closeConnection closes
 * the source, cancels the call and clears the response before the base class resets its offset.
 */
package com.selrano.android.amazeplayer.player.source;

import kotlin.Unit;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import okio.BufferedSource;
import okio.Source;

public class HttpCacheDataSource extends StreamCacheDataSource {

    private final String url;
    private final String authorization;
    /**
     * The call is kept so closeConnection can cancel a request that is still in flight.
     */
    private Call connection;
    private Response response;
    private BufferedSource source;

    public HttpCacheDataSource(String url, String identifier, long fileSize, String authorization) {
        super(identifier, fileSize);
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(identifier, "identifier");
        this.url = url;
        this.authorization = authorization;
    }

    // Default-argument constructor: authorization defaults to null
    public HttpCacheDataSource(String url, String identifier, long fileSize, String authorization, int mask, DefaultConstructorMarker marker) {
        // A set mask bit 8 marks the fourth argument as omitted, so whatever was passed for
        // authorization is replaced with null.
        this(url, identifier, fileSize, (mask & 8) != 0 ? null : authorization);
    }

    public final String getUrl() {
        return url;
    }

    public final String getAuthorization() {
        return authorization;
    }

    public final Call getConnection$app_release() {
        return connection;
    }

    public final Response getResponse$app_release() {
        return response;
    }

    public final BufferedSource getSource$app_release() {
        return source;
    }

    @Override
    public void closeConnection() {
        // Closing the source and cancelling the call are guarded separately, so a failure in one
        // still lets the other run and the fields get cleared.
        try {
            Source dis = this.source;
            Unit unit;
            if (dis != null) {
                dis.close();
                unit = Unit.INSTANCE;
            } else {
                unit = null;
            }
        } catch (Throwable e) {
        }

        try {
            Call conn = this.connection;
            Unit unit;
            if (conn != null) {
                conn.cancel();
                unit = Unit.INSTANCE;
            } else {
                unit = null;
            }
        } catch (Throwable e) {
        }
        this.connection = null;
        this.response = null;
        super.closeConnection();
    }

    @Override
    public boolean downloadStream(long from, long length) {
        // Opening is delegated; the boolean tells the inherited downloadPiece whether to go on and
        // cache the stream.
        return SourceCacheHelper.INSTANCE.openHttp(this, from);
    }

    @Override
    public int readStream(byte[] buffer, int offset, int length) throws IOException {
        Intrinsics.checkNotNullParameter(buffer, "buffer");
        BufferedSource dis = this.source;
        // Returns 0 when no source is open.
        return dis != null ? dis.read(buffer, offset, length) : 0;
    }

    public final void setConnection$app_release(Call connection) {
        this.connection = connection;
    }

    public final void setResponse$app_release(Response response) {
        this.response = response;
    }

    public final void setSource$app_release(BufferedSource source) {
        this.source = source;
    }

}
