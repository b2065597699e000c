/*
 * Binds Java to a native library loaded as curl4j, whose prepare runs once at class initialization
 * before any FTP call can run. Callers can list server features, download a byte range of a remote
 * file to a local path with optional progress reports, or list a directory through listFtpFiles,
 * which normalizes its inputs first.
 */
package com.selrano.android.curl;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.selrano.android.callback.DownloadProgressCallback;

public class CURLLib {

    private static native void prepare();

    static {
        for (String lib : new String[] {
            "curl4j"
        }) {
            System.loadLibrary(lib);
        }
        prepare();
    }

    @Nullable
    protected static native String list_ftp_features(
        @NonNull String url);

    protected static native int download_ftp_file(
        @NonNull String url,
        @NonNull String localPath,
        long offset,
        long length,
        boolean useUtf8,
        @Nullable DownloadProgressCallback callback);

    @Nullable
    protected static Object listFtpFiles(
        @NonNull String url,
        @NonNull String remotePath,
        boolean useUtf8) {
        if (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        if (!remotePath.startsWith("/")) {
            remotePath = "/" + remotePath;
        }
        if (!remotePath.endsWith("/")) {
            remotePath = remotePath + "/";
        }
        return list_ftp_files(url + remotePath, remotePath, useUtf8);
    }

    @Nullable
    private static native FTPFile[] list_ftp_files(
        @NonNull String url,
        @NonNull String remotePath,
        boolean useUtf8);
}
