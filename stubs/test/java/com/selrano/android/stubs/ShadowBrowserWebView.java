package com.selrano.android.stubs;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the WebView's renderer (Chromium), which Robolectric's WebView lacks: it loads
 * nothing. loadUrl of an http(s) address on loopback fetches the page over HTTP on a background
 * thread, then calls the clients as a browser does: onPageStarted and onProgressChanged on the main
 * thread, shouldInterceptRequest on the background thread for the src of each &lt;video&gt;/&lt;source&gt;
 * element (resolved against the page URL, with "Range: bytes=0-"), then onPageFinished and
 * onReceivedTitle with the page's &lt;title&gt; on the main thread. A page that cannot be fetched, or an
 * address off this machine (never contacted), gets onPageStarted, onReceivedError, onPageFinished.
 * Other schemes (about:blank) load nothing. No script runs: evaluateJavascript answers "null".
 * Callbacks of a load replaced by another load or of a destroyed view are dropped.
 */
@Implements(WebView.class)
public class ShadowBrowserWebView extends ShadowWebView {
    private static final Pattern MEDIA = Pattern.compile("<(?:video|source)\\b[^>]*?\\bsrc\\s*=\\s*[\"']?([^\"'\\s>]+)", Pattern.CASE_INSENSITIVE);
    private static final Pattern TITLE = Pattern.compile("<title[^>]*>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile int loads;
    private volatile String title;
    @RealObject private WebView view;

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> headers) {
        super.loadUrl(url, headers);
        int load = ++loads;
        title = null;
        Uri uri = Uri.parse(url);
        if (!"http".equals(uri.getScheme()) && !"https".equals(uri.getScheme())) return;
        String host = String.valueOf(uri.getHost());
        if (!host.equals("localhost") && !host.startsWith("127.") && !host.equals("::1") && !host.equals("[::1]")) {
            failed(load, url, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED");
            return;
        }
        new Thread(() -> {
            String page;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                if (headers != null) headers.forEach(connection::setRequestProperty);
                try (InputStream in = connection.getInputStream()) {
                    page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            } catch (IOException e) {
                failed(load, url, WebViewClient.ERROR_CONNECT, String.valueOf(e));
                return;
            }
            onMain(load, () -> {
                getWebViewClient().onPageStarted(view, url, null);
                if (getWebChromeClient() != null) getWebChromeClient().onProgressChanged(view, 100);
            });
            for (Matcher media = MEDIA.matcher(page); media.find() && load == loads && !wasDestroyCalled() && getWebViewClient() != null; ) {
                String src;
                try {
                    src = new URL(new URL(url), media.group(1)).toString();
                } catch (IOException e) {
                    continue;
                }
                getWebViewClient().shouldInterceptRequest(view, request(src));
            }
            Matcher found = TITLE.matcher(page);
            String pageTitle = found.find() ? found.group(1).trim() : "";
            onMain(load, () -> {
                getWebViewClient().onPageFinished(view, url);
                title = pageTitle;
                if (getWebChromeClient() != null) getWebChromeClient().onReceivedTitle(view, pageTitle);
            });
        }, "WebView page loader").start();
    }

    @Implementation
    @Override
    protected String getTitle() {
        String received = title;
        return received == null || received.isEmpty() ? super.getTitle() : received;
    }

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        super.evaluateJavascript(script, callback);
        if (callback != null) main.post(() -> callback.onReceiveValue("null"));
    }

    private void failed(int load, String url, int code, String description) {
        onMain(load, () -> {
            getWebViewClient().onPageStarted(view, url, null);
            getWebViewClient().onReceivedError(view, code, description, url);
            getWebViewClient().onPageFinished(view, url);
        });
    }

    /** Runs a page callback on the main thread unless a newer load or destroy came first. */
    private void onMain(int load, Runnable callbacks) {
        main.post(() -> {
            if (load == loads && !wasDestroyCalled() && getWebViewClient() != null) callbacks.run();
        });
    }

    private static WebResourceRequest request(String url) {
        Map<String, String> headers = Collections.singletonMap("Range", "bytes=0-");
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return headers; }
        };
    }
}
