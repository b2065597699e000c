/*
 * Lists the fields of a server entry form and maps each to its display label from the app's string
 * resources. Each call to getLabel reads the string again, so the text follows the current
 * resources.
 */
package com.selrano.android.amazeplayer.server;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;

import common.utils.core.app.AppContextHolder;

import com.selrano.android.amazeplayer.R;

public enum ServerField {
    alias,
    host,
    /**
     * Kept spelled this way; ServerFieldView tests for this constant by name to keep its field
     * read-only.
     */
    protol,
    port,
    username,
    password;


    /**
     * Each case fetches its own string through the app context and checks it for null.
     */
    public final String getLabel() {
        String res;
        switch (this) {
            case alias:
                // The alias field uses the generic name string as its label.
                String label = AppContextHolder.getApp(this).getString(R.string.name);
                Intrinsics.checkNotNullExpressionValue(label, "app.getString(R.string.name)");
                res = label;
                break;
            case host:
                label = AppContextHolder.getApp(this).getString(R.string.host);
                Intrinsics.checkNotNullExpressionValue(label, "app.getString(R.string.host)");
                res = label;
                break;
            case protol:
                label = AppContextHolder.getApp(this).getString(R.string.protol);
                Intrinsics.checkNotNullExpressionValue(label, "app.getString(R.string.protol)");
                res = label;
                break;
            case port:
                label = AppContextHolder.getApp(this).getString(R.string.port);
                Intrinsics.checkNotNullExpressionValue(label, "app.getString(R.string.port)");
                res = label;
                break;
            case username:
                label = AppContextHolder.getApp(this).getString(R.string.username);
                Intrinsics.checkNotNullExpressionValue(label, "app.getString(R.string.username)");
                res = label;
                break;
            case password:
                label = AppContextHolder.getApp(this).getString(R.string.password);
                Intrinsics.checkNotNullExpressionValue(label, "app.getString(R.string.password)");
                res = label;
                break;
            // Unreachable for the six constants; it throws if a constant is added without a case.
            default:
                throw new NoWhenBranchMatchedException();
        }

        return res;
    }
}
