package com.selrano.android.amazeplayer.player.source;

import c.k;
import c.l;
import c.r;
import c.z.d.g_2;
import c.z.d.j;

import d.b0;
import d.e_2;

import e.s;

/**
 * Caches an HTTP resource by pieces; SourceCacheHelper.openHttp fills connection, response and
 * source.
 */
public class HttpCacheDataSource extends StreamCacheDataSource {

    private final String url;
    private final String authorization;
    private e_2 connection;
    private b0 response;
    private e.e_2 source;

    public HttpCacheDataSource(String url, String identifier, long fileSize, String authorization) {
        super(identifier, fileSize);
        j.b(url, "url");
        j.b(identifier, "identifier");
        this.url = url;
        this.authorization = authorization;
    }

    // Default-argument constructor: authorization defaults to null
    public HttpCacheDataSource(String url, String identifier, long fileSize, String authorization, int mask, g_2 marker) {
        // Bit 8 of the mask means the caller left authorization out, so null is passed instead.
        this(url, identifier, fileSize, (mask & 8) != 0 ? null : authorization);
    }

    public final String getUrl() {
        return url;
    }

    public final String getAuthorization() {
        return authorization;
    }

    public final e_2 getConnection$app_release() {
        return connection;
    }

    public final b0 getResponse$app_release() {
        return response;
    }

    public final e.e_2 getSource$app_release() {
        return source;
    }

    @Override
    public void closeConnection() {
        // The source is closed before the call is cancelled, and each step's errors are swallowed
        // so the other still runs.
        try {
            s dis = this.source;
            r unit;
            if (dis != null) {
                dis.close();
                unit = r.a;
            } else {
                unit = null;
            }
            k.b(unit);
        } catch (Throwable e) {
            k.b(l.a(e));
        }

        try {
            e_2 conn = this.connection;
            r unit;
            if (conn != null) {
                conn.cancel();
                unit = r.a;
            } else {
                unit = null;
            }
            k.b(unit);
        } catch (Throwable e) {
            k.b(l.a(e));
        }
        // Fields are cleared even when close or cancel failed, so the next download opens afresh.
        this.connection = null;
        this.response = null;
        super.closeConnection();
    }

    @Override
    public boolean downloadStream(long from, long length) {
        return SourceCacheHelper.Companion.openHttp(this, from);
    }

    @Override
    public int readStream(byte[] buffer, int offset, int length) {
        j.b(buffer, "buffer");
        e.e_2 dis = this.source;
        // Returns 0 when no source is open.
        return dis != null ? dis.read(buffer, offset, length) : 0;
    }

    public final void setConnection$app_release(e_2 connection) {
        this.connection = connection;
    }

    public final void setResponse$app_release(b0 response) {
        this.response = response;
    }

    public final void setSource$app_release(e.e_2 source) {
        this.source = source;
    }

}
