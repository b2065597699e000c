/*
 * Holds the given authenticator with a new executors object, logger and HTTP provider, and the
 * HTTP provider shares that logger.
 */
package com.onedrive.sdk.core;

import com.onedrive.sdk.authentication.MSAAuthenticator;
import com.onedrive.sdk.concurrency.IExecutors;
import com.onedrive.sdk.http.IHttpProvider;
import com.onedrive.sdk.logger.ILogger;

/**
 * Stand-in for com.onedrive.sdk.core.DefaultClientConfig of the OneDrive SDK for Android
 * (onedrive-sdk-android 1.3.x, not served by any registry here).
 */
public class DefaultClientConfig implements IClientConfig {

    private final MSAAuthenticator authenticator;
    private final IExecutors executors = new IExecutors();
    private final ILogger logger = new ILogger();
    private final IHttpProvider httpProvider = new IHttpProvider(logger);

    private DefaultClientConfig(MSAAuthenticator authenticator) {
        this.authenticator = authenticator;
    }

    public static IClientConfig createWithAuthenticator(MSAAuthenticator authenticator) {
        return new DefaultClientConfig(authenticator);
    }

    @Override
    public MSAAuthenticator getAuthenticator() {
        return authenticator;
    }

    @Override
    public IExecutors getExecutors() {
        return executors;
    }

    @Override
    public IHttpProvider getHttpProvider() {
        return httpProvider;
    }

    @Override
    public ILogger getLogger() {
        return logger;
    }
}
