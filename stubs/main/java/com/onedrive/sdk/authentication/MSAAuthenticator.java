package com.onedrive.sdk.authentication;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.concurrency.IExecutors;
import com.onedrive.sdk.http.IHttpProvider;
import com.onedrive.sdk.logger.ILogger;

import java.util.UUID;

/**
 * Stand-in for com.onedrive.sdk.authentication.MSAAuthenticator of the OneDrive SDK for Android
 * (onedrive-sdk-android 1.3.x), which no registry here serves. It is a plain stand-in of the
 * Microsoft account sign-in service, not a rebuild: there is no sign-in page. Before a sign-in
 * there is no session; login() signs in a local account at once with a new access token, kept in
 * the app's SharedPreferences "onedrive_standin" until logout, and loginSilent() restores only that
 * stored session.
 */
public abstract class MSAAuthenticator {

    private static final String PREFS_NAME = "onedrive_standin";
    private static final String TOKEN_KEY = "access_token";

    private SharedPreferences prefs;

    public abstract String getClientId();

    public abstract String[] getScopes();

    public synchronized void init(IExecutors executors, IHttpProvider httpProvider, Activity activity, ILogger logger) {
        prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Signs in a local account with a new access token and stores it.
     */
    public void login(Activity activity, ICallback<IAccountInfo> callback) {
        String token = "local-" + UUID.randomUUID();
        // This stub never calls callback.failure, unlike the SDK, whose interactive sign-in can
        // fail.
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
