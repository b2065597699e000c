package com.selrano.android.amazeplayer.server;

import c.i;
import c.z.d.j;

import base.android.ext.app.AppContextHolder;

import com.selrano.android.amazeplayer.R;

/**
 * The fields of a server entry, in form order; the constant protol is spelled as the code uses it.
 */
public enum ServerField {
    alias,
    host,
    protol,
    port,
    username,
    password;


    /**
     * Each constant maps to one string resource; adding a constant needs its own case here, or the
     * default branch throws.
     */
    public final String getLabel() {
        String res;
        switch (this) {
            case alias:
                String label = AppContextHolder.getApp(this).getString(R.string.name);
                j.a(label, "app.getString(R.string.name)");
                res = label;
                break;
            case host:
                label = AppContextHolder.getApp(this).getString(R.string.host);
                j.a(label, "app.getString(R.string.host)");
                res = label;
                break;
            case protol:
                label = AppContextHolder.getApp(this).getString(R.string.protol);
                j.a(label, "app.getString(R.string.protol)");
                res = label;
                break;
            case port:
                label = AppContextHolder.getApp(this).getString(R.string.port);
                j.a(label, "app.getString(R.string.port)");
                res = label;
                break;
            case username:
                label = AppContextHolder.getApp(this).getString(R.string.username);
                j.a(label, "app.getString(R.string.username)");
                res = label;
                break;
            case password:
                label = AppContextHolder.getApp(this).getString(R.string.password);
                j.a(label, "app.getString(R.string.password)");
                res = label;
                break;
            default:
                throw new i();
        }

        return res;
    }
}
