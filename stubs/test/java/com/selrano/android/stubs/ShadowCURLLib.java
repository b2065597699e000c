package com.selrano.android.stubs;

import android.net.Uri;

import com.selrano.android.callback.DownloadProgressCallback;
import com.selrano.android.curl.CURLLib;
import com.selrano.android.curl.FTPFile;
import com.selrano.android.exception.ErrorCodeException;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPSClient;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import static com.selrano.android.curl.CURLcode.*;

/**
 * Stands in for the native curl4j library (libcurl behind com.selrano.android.curl.CURLLib).
 * Every native method hands on to commons-net's FTPClient over the ftp:// URL it is given
 * (ftp://user:password@host[:port]/path, passive mode, binary transfers), or its FTPSClient over an
 * ftps:// URL as curl reads one (implicit TLS, port 990 unless given, protected data channel; the
 * server's certificate is checked for its dates only), returning libcurl's result
 * codes: 0 ok, 7 could not connect, 67 login denied, 21 (quote error) when the UTF-8 option is on
 * and the server refuses the quoted "OPTS UTF8 ON", 78 remote file not found, 42 aborted by the
 * progress callback. Listings build curl.FTPFile as the native does (raw and decoded name, the
 * listed folder's path as base, folder flag, size, mtime in seconds) and throw ErrorCodeException
 * with the curl code on failure. Ranged downloads write [offset, offset+length) (length -1: to the
 * end) into the local file, reporting (downloaded bytes, bytes per second) to the callback.
 */
@Implements(value = CURLLib.class, isInAndroidSdk = false)
public class ShadowCURLLib {

    @Implementation
    protected static void prepare() {
    }

    /** Connects and logs in as the URL says; returns the client, or throws with the curl code. */
    private static FTPClient open(String url, boolean utf8) throws ErrorCodeException {
        String rest = url.substring(url.indexOf("://") + 3);
        int slash = rest.indexOf('/');
        String authority = slash < 0 ? rest : rest.substring(0, slash);
        int at = authority.lastIndexOf('@');
        String user = "anonymous", password = "";
        if (at >= 0) {
            String info = authority.substring(0, at);
            int colon = info.indexOf(':');
            // percent-decoded, as curl does
            user = Uri.decode(colon < 0 ? info : info.substring(0, colon));
            password = colon < 0 ? "" : Uri.decode(info.substring(colon + 1));
            authority = authority.substring(at + 1);
        }
        int colon = authority.lastIndexOf(':');
        String host = colon < 0 ? authority : authority.substring(0, colon);
        boolean tls = url.startsWith("ftps:");
        int port = colon < 0 ? (tls ? 990 : 21) : Integer.parseInt(authority.substring(colon + 1));
        FTPClient client = tls ? new FTPSClient(true) : new FTPClient();
        client.setConnectTimeout(5000);
        client.setControlEncoding(utf8 ? "UTF-8" : "ISO-8859-1");
        try {
            client.connect(host, port);
        } catch (IOException e) {
            throw new ErrorCodeException("Couldn't connect to server", CURLE_COULDNT_CONNECT);
        }
        try {
            if (!client.login(user, password)) {
                close(client);
                throw new ErrorCodeException("Login denied", CURLE_LOGIN_DENIED);
            }
            if (utf8 && !FTPReply.isPositiveCompletion(client.sendCommand("OPTS UTF8 ON"))) {
                close(client);
                throw new ErrorCodeException("Quote command returned error", CURLE_QUOTE_ERROR);
            }
            if (tls) {
                ((FTPSClient) client).execPBSZ(0);
                ((FTPSClient) client).execPROT("P");
            }
            client.enterLocalPassiveMode();
            client.setFileType(FTP.BINARY_FILE_TYPE);
            return client;
        } catch (IOException e) {
            close(client);
            throw new ErrorCodeException("Weird server reply", CURLE_WEIRD_SERVER_REPLY);
        }
    }

    private static void close(FTPClient client) {
        try {
            client.disconnect();
        } catch (IOException ignored) {
        }
    }

    private static String path(String url) {
        String rest = url.substring(url.indexOf("://") + 3);
        int slash = rest.indexOf('/');
        return slash < 0 ? "/" : rest.substring(slash);
    }

    @Implementation
    protected static String list_ftp_features(String url) {
        FTPClient client;
        try {
            client = open(url, false);
        } catch (ErrorCodeException e) {
            return null;
        }
        try {
            if (!client.features()) return null;
            String[] lines = client.getReplyStrings();
            StringBuilder out = new StringBuilder();
            // the first and last lines are the 211 frame around the feature lines
            for (int i = 1; i < lines.length - 1; i++) out.append(lines[i].trim()).append('\n');
            return out.toString();
        } catch (IOException e) {
            return null;
        } finally {
            close(client);
        }
    }

    @Implementation
    protected static FTPFile[] list_ftp_files(String url, String remotePath, boolean useUtf8) throws ErrorCodeException {
        FTPClient client = open(url, useUtf8);
        try {
            List<FTPFile> files = new ArrayList<>();
            for (org.apache.commons.net.ftp.FTPFile f : client.listFiles(path(url))) {
                if (f == null || f.getName().equals(".") || f.getName().equals("..")) continue;
                double mtime = f.getTimestamp() == null ? 0 : f.getTimestamp().getTimeInMillis() / 1000.0;
                files.add(new FTPFile(f.getName(), f.getName(), remotePath, f.isDirectory(), f.getSize(), mtime));
            }
            if (!FTPReply.isPositiveCompletion(client.getReplyCode())) {
                throw new ErrorCodeException("Access denied to remote resource", CURLE_REMOTE_ACCESS_DENIED);
            }
            return files.toArray(new FTPFile[0]);
        } catch (IOException e) {
            throw new ErrorCodeException("Failure when receiving data from the peer", CURLE_RECV_ERROR);
        } finally {
            close(client);
        }
    }

    @Implementation
    protected static int download_ftp_file(String url, String localPath, long offset, long length,
                                           boolean useUtf8, DownloadProgressCallback callback) {
        FTPClient client;
        try {
            client = open(url, useUtf8);
        } catch (ErrorCodeException e) {
            return e.getCode();
        }
        try (OutputStream out = new FileOutputStream(localPath)) {
            client.setRestartOffset(offset);
            InputStream in = client.retrieveFileStream(path(url));
            if (in == null) return CURLE_REMOTE_FILE_NOT_FOUND;
            long start = System.nanoTime(), done = 0;
            byte[] buffer = new byte[32 * 1024];
            try {
                while (length < 0 || done < length) {
                    int n = in.read(buffer, 0, (int) (length < 0 ? buffer.length : Math.min(buffer.length, length - done)));
                    if (n < 0) break;
                    out.write(buffer, 0, n);
                    done += n;
                    long speed = done * 1_000_000_000L / Math.max(1, System.nanoTime() - start);
                    if (callback != null && !callback.onProgress(done, speed)) return CURLE_ABORTED_BY_CALLBACK;
                }
            } finally {
                in.close();
            }
            // a ranged read stops before the end: the server then reports the transfer aborted
            client.completePendingCommand();
            return length >= 0 && done < length ? CURLE_PARTIAL_FILE : CURLE_OK;
        } catch (IOException e) {
            return CURLE_RECV_ERROR;
        } finally {
            close(client);
        }
    }
}
