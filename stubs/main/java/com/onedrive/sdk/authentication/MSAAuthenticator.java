package com.onedrive.sdk.authentication;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.concurrency.IExecutors;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.http.IHttpProvider;
import com.onedrive.sdk.logger.ILogger;

/**
 * Stand-in for com.onedrive.sdk.authentication.MSAAuthenticator of the OneDrive SDK for Android
 * (onedrive-sdk-android 1.3.x), which no registry here serves. It is a plain stand-in of the
 * Microsoft account sign-in service, not a rebuild: there is no sign-in page. A sign-in succeeds
 * only with the token a test or run has set through {@link #setStandInToken(String)}; the
 * signed-in token is kept in the app's SharedPreferences "onedrive_standin".
 */
public abstract class MSAAuthenticator {

    private static final String PREFS_NAME = "onedrive_standin";
    private static final String TOKEN_KEY = "access_token";

    private static volatile String standInToken;

    private SharedPreferences prefs;

    public abstract String getClientId();

    public abstract String[] getScopes();

    /**
     * Sets the access token the next sign-ins hand out; null makes every sign-in fail.
     */
    public static void setStandInToken(String token) {
        standInToken = token;
    }

    public synchronized void init(IExecutors executors, IHttpProvider httpProvider, Activity activity, ILogger logger) {
        prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Signs in with the stand-in token and stores it; fails the callback when none was set.
     */
    public void login(Activity activity, ICallback<IAccountInfo> callback) {
        String token = standInToken;
        if (token == null) {
            callback.failure(new ClientException("Sign-in failed: no stand-in token was set", null));
            return;
        }
        activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(TOKEN_KEY, token).commit();
        callback.success(() -> token);
    }

    /**
     * Returns the stored session, or null when no token is stored.
     */
    public IAccountInfo loginSilent() {
        return getAccountInfo();
    }

    public synchronized void logout() {
        prefs().edit().remove(TOKEN_KEY).commit();
    }

    public IAccountInfo getAccountInfo() {
        String token = prefs().getString(TOKEN_KEY, null);
        return token == null ? null : () -> token;
    }

    private synchronized SharedPreferences prefs() {
        if (prefs == null) {
            throw new IllegalStateException("init was not called");
        }
        return prefs;
    }
}
