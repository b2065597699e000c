package com.onedrive.sdk.extensions;

import android.app.Activity;

import com.onedrive.sdk.authentication.IAccountInfo;
import com.onedrive.sdk.authentication.MSAAuthenticator;
import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.core.IClientConfig;
import com.onedrive.sdk.options.Option;

import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.ResponseBody;

/**
 * Stand-in for com.onedrive.sdk.extensions.OneDriveClient of the OneDrive SDK for Android
 * (onedrive-sdk-android 1.3.x, not served by any registry here).
 * It talks the OneDrive REST API at the base URL of the system property onedrive.base.url
 * (default https://api.onedrive.com/v1.0), read when the client is built.
 */
public class OneDriveClient implements IOneDriveClient {

    private final IClientConfig config;
    private final HttpUrl baseUrl;

    private OneDriveClient(IClientConfig config) {
        this.config = config;
        baseUrl = HttpUrl.get(System.getProperty("onedrive.base.url", "https://api.onedrive.com/v1.0"));
    }

    @Override
    public IDriveRequestBuilder getDrive() {
        return new IDriveRequestBuilder(this, baseUrl.newBuilder().addPathSegment("drive").build());
    }

    @Override
    public MSAAuthenticator getAuthenticator() {
        return config.getAuthenticator();
    }

    /**
     * GETs url as the signed-in account; throws a ClientException when signed out.
     */
    ResponseBody send(String url, List<Option> options) {
        IAccountInfo account = getAuthenticator().getAccountInfo();
        if (account == null) {
            throw new ClientException("Not signed in", null);
        }
        return config.getHttpProvider().send(url, account.getAccessToken(), options);
    }

    public static class Builder {

        private IClientConfig config;

        public Builder fromConfig(IClientConfig config) {
            this.config = config;
            return this;
        }

        /**
         * Restores the stored session, or else signs in; the callback runs on the caller's thread.
         */
        public void loginAndBuildClient(Activity activity, final ICallback<IOneDriveClient> callback) {
            MSAAuthenticator authenticator = config.getAuthenticator();
            authenticator.init(config.getExecutors(), config.getHttpProvider(), activity, config.getLogger());
            if (authenticator.loginSilent() != null) {
                callback.success(new OneDriveClient(config));
                return;
            }
            authenticator.login(activity, new ICallback<IAccountInfo>() {
                @Override
                public void success(IAccountInfo account) {
                    callback.success(new OneDriveClient(config));
                }

                @Override
                public void failure(ClientException ex) {
                    callback.failure(ex);
                }
            });
        }
    }
}
