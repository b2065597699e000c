package com.onedrive.sdk.http;

import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.logger.ILogger;
import com.onedrive.sdk.options.HeaderOption;
import com.onedrive.sdk.options.Option;

import java.io.IOException;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Stand-in for com.onedrive.sdk.http.IHttpProvider of the OneDrive SDK for Android
 * (onedrive-sdk-android 1.3.x, not served by any registry here): sends the GET requests of the
 * OneDrive REST API over OkHttp.
 */
public final class IHttpProvider {

    private static final OkHttpClient HTTP = new OkHttpClient();

    private final ILogger logger;

    public IHttpProvider(ILogger logger) {
        this.logger = logger;
    }

    /**
     * GETs url with the bearer token and the header options and returns the body of a successful
     * answer, open for reading; any other answer throws a ClientException.
     */
    public ResponseBody send(String url, String accessToken, List<Option> options) {
        Request.Builder request = new Request.Builder().url(url).header("Authorization", "bearer " + accessToken);
        for (Option option : options) {
            // Options other than headers are dropped here, whereas the SDK adds query options to
            // the URL.
            if (option instanceof HeaderOption) {
                request.header(option.getName(), option.getValue());
            }
        }
        Response response;
        try {
            response = HTTP.newCall(request.build()).execute();
        } catch (IOException e) {
            logger.logError("GET " + url + " failed", e);
            throw new ClientException("GET " + url + " failed", e);
        }
        if (!response.isSuccessful()) {
            response.close();
            String message = "GET " + url + " answered " + response.code();
            logger.logError(message, null);
            throw new ClientException(message, null);
        }
        return response.body();
    }
}
