package com.selrano.android.stubs;

import android.content.Context;

import com.dropbox.core.android.Auth;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.UUID;

/**
 * Stands in for Dropbox's OAuth 2 sign-in (com.dropbox.core.android.Auth of dropbox-core-sdk 3.0,
 * which opens Dropbox's web page or app). Before a sign-in, getOAuth2Token answers null. Starting
 * the sign-in with an app key signs in a local account at once: a new access token that
 * getOAuth2Token hands back from then on, as the real class keeps the last sign-in's result.
 */
@Implements(value = Auth.class, isInAndroidSdk = false)
public class ShadowDropboxAuth {
    private static volatile String token;

    @Implementation
    protected static void startOAuth2Authentication(Context context, String appKey) {
        if (appKey == null || appKey.isEmpty()) {
            throw new IllegalArgumentException("'appKey' can't be null");
        }
        token = "local-" + UUID.randomUUID();
    }

    @Implementation
    protected static String getOAuth2Token() {
        return token;
    }

    /** Forgets the sign-in result, as a new process of the app starts without one. */
    @org.robolectric.annotation.Resetter
    public static void reset() {
        token = null;
    }
}
