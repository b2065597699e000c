/*
 * Runs FTP listings and downloads for one FTPServer through the curl-based FTPCore and turns curl
 * result codes into the shared SMBErrors exceptions. Both paths read the server's useUTF8 flag and
 * use UTF-8 while it is null. On a quote error with the flag still null, they set the flag to
 * false and try once more, so later calls go straight to non-UTF-8. Listings report through a
 * callback that wraps each FTPFile in an FtpFileEntry. Downloads get the result code back from the
 * core call and then pass completion the target file.
 */
package com.selrano.android.amazeplayer.manager.share.ftp;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

import com.selrano.android.amazeplayer.manager.share.samba.SMBErrors;
import com.selrano.android.amazeplayer.model.server.ServerFile;
import com.selrano.android.amazeplayer.util.ViewUtils;
import com.selrano.android.callback.DownloadProgressCallback;
import com.selrano.android.curl.CURLcode;
import com.selrano.android.curl.FTPCore;
import com.selrano.android.curl.FTPFile;
import com.selrano.android.exception.ErrorCodeException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class FtpServerHelper {

    private final FTPServer server;

    public FtpServerHelper(FTPServer server) {
        this.server = server;
    }

    // Maps a curl result code to an error, or null on success
    private final Throwable toErrorCode(int code) {
        if (code == 0) {
            return null;
        }
        if (code != CURLcode.CURLE_COULDNT_CONNECT) {
            if (code != CURLcode.CURLE_LOGIN_DENIED) {
                return SMBErrors.INSTANCE.getUnknownError();
            }
            return SMBErrors.INSTANCE.getLoginError();
        }
        return SMBErrors.INSTANCE.getConnectError();
    }

    public final FTPServer getServer() {
        return this.server;
    }

    public final void listDirectory(final String path, final Function2<? super List<? extends ServerFile>, ? super Throwable, Unit> completion) {
        Boolean bool = this.server.getUseUTF8$app_release();
        // A null flag counts as UTF-8 on; only the retry path turns it off.
        boolean useUTF8 = bool != null ? bool.booleanValue() : true;
        FTPCore core = FTPCore.INSTANCE;
        String url = this.server.getUrl().toString();

        // On code 21 with no encoding settled yet, UTF-8 is turned off and the listing is tried again
        final class ListCallback extends Lambda implements Function2 {
            ListCallback() {
                super(2);
            }

            public final void onResult(List<FTPFile> list, Throwable th) {
                int code = 0;
                // Only an ErrorCodeException carries a code. Any other throwable is dropped here
                // and leaves code at 0, which toErrorCode maps to no error.
                boolean isErrorCode = th instanceof ErrorCodeException;
                if (!isErrorCode) {
                    th = null;
                }
                ErrorCodeException errorCodeException = (ErrorCodeException) th;
                if (errorCodeException != null) {
                    code = errorCodeException.getCode();
                }
                // The retry calls listDirectory again, which rereads the flag as false. Because
                // the flag is no longer null, a second code 21 falls through and is reported
                // instead of retrying again.
                if (code == CURLcode.CURLE_QUOTE_ERROR && FtpServerHelper.this.getServer().getUseUTF8$app_release() == null) {
                    FtpServerHelper.this.getServer().setUseUTF8$app_release(false);
                    FtpServerHelper.this.listDirectory(path, completion);
                    return;
                }
                ArrayList<FtpFileEntry> entries = null;
                if (list != null) {
                    // Presizes to the list's size, falling back to 10 only for an iterable that is
                    // not a collection.
                    entries = new ArrayList<>(CollectionsKt.collectionSizeOrDefault((Iterable) list, 10));
                    for (FTPFile ftpFile : list) {
                        entries.add(new FtpFileEntry(ftpFile));
                    }
                }
                List<? extends ServerFile> result = entries;
                // A failed listing still hands completion an empty list, never null, together with
                // the mapped error.
                if (entries == null) {
                    result = CollectionsKt.emptyList();
                }
                completion.invoke(result, FtpServerHelper.this.toErrorCode(code));
            }

            @Override
            public Object invoke(Object list, Object th) {
                onResult((List<FTPFile>) list, (Throwable) th);
                return Unit.INSTANCE;
            }
        }
        core.listFTPFiles(url, path, useUTF8, new ListCallback());
    }

    public final void downloadToFile(String path, File saveFile, long seek, Long length, DownloadProgressCallback progress, Function2<? super File, ? super Throwable, Unit> completion) {
        Boolean bool = this.server.getUseUTF8$app_release();
        boolean useUTF8 = bool != null ? bool.booleanValue() : true;
        // Downloads append the file path to the server URL, whereas listings pass the URL and the
        // path to the core separately.
        String url = ViewUtils.appendPath(this.server.getUrl(), path).toString();
        FTPCore core = FTPCore.INSTANCE;
        String absolutePath = saveFile.getAbsolutePath();
        // A null length becomes -1 for the core call.
        if (length == null) {
            length = -1L;
        }
        // The core returns the curl result code directly, so completion runs on this thread once
        // the transfer and any retry have finished.
        int downloadFTPFile = core.downloadFTPFile(url, absolutePath, seek, length.longValue(), useUTF8, progress);
        // Same single retry without UTF-8 as for listings
        if (downloadFTPFile == CURLcode.CURLE_QUOTE_ERROR && this.server.getUseUTF8$app_release() == null) {
            this.server.setUseUTF8$app_release(false);
            FTPCore retryCore = FTPCore.INSTANCE;
            String retryPath = saveFile.getAbsolutePath();
            if (length == null) {
                length = -1L;
            }
            // The retry passes false explicitly and reuses seek and length, so it starts from the
            // same offset into the same target file.
            downloadFTPFile = retryCore.downloadFTPFile(url, retryPath, seek, length.longValue(), false, progress);
        }
        completion.invoke(saveFile, toErrorCode(downloadFTPFile));
    }
}
