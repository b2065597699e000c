/*
 * Robolectric shadow that answers SambaLib's native calls through jcifs-ng. Credentials are kept
 * per lowercased host. Context and file handles come from one shared counter. reset() closes every
 * open file handle, forgets all credentials and stops discovery between tests.
 */
package com.selrano.android.stubs;

import com.selrano.android.callback.DownloadProgressCallback;
import com.selrano.android.exception.ErrorCodeException;
import com.selrano.android.samba.SMBDevice;
import com.selrano.android.samba.SMBDeviceHandler;
import com.selrano.android.samba.SMBItem;
import com.selrano.android.samba.SMBItemFile;
import com.selrano.android.samba.SMBItemStat;
import com.selrano.android.samba.SMBItemTree;
import com.selrano.android.samba.SMBItemType;
import com.selrano.android.samba.SambaLib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import jcifs.CIFSContext;
import jcifs.config.PropertyConfiguration;
import jcifs.context.BaseContext;
import jcifs.smb.NtStatus;
import jcifs.smb.NtlmPasswordAuthenticator;
import jcifs.smb.SmbAuthException;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbRandomAccessFile;

/**
 * Stands in for the native samba4j library (libsmbclient behind com.selrano.android.samba.SambaLib).
 * Every native method hands on to jcifs-ng, a served Java SMB2 client: listings build
 * SMBItemTree/SMBItemFile/SMBItemStat as the native does (paths are the smb:// URLs of the entries,
 * without a trailing slash), credentials are kept per host as update_auth_info gives them, and reads
 * are ranged reads into the local file named by the caller, reporting progress through the callback
 * (downloaded bytes, bytes per second; a false answer stops the read). Failures are thrown as
 * ErrorCodeException with the native error codes (accessDenied for a refused login).
 * Discovery sends nothing to the local network: it reports the hosts listed in the system property
 * {@code smb.discovery.hosts} (comma separated, default none) that answer SMB on port 445.
 */
@Implements(value = SambaLib.class, isInAndroidSdk = false)
public class ShadowSambaLib {
    private static final Map<String, NtlmPasswordAuthenticator> auth = new ConcurrentHashMap<>();
    private static final Map<Long, SmbRandomAccessFile> files = new ConcurrentHashMap<>();
    private static final AtomicLong handles = new AtomicLong();
    private static volatile Thread discovery;
    private static CIFSContext base;

    private static synchronized CIFSContext base() throws Exception {
        if (base == null) {
            Properties p = new Properties();
            p.setProperty("jcifs.smb.client.minVersion", "SMB202");
            p.setProperty("jcifs.smb.client.maxVersion", "SMB311");
            p.setProperty("jcifs.resolveOrder", "DNS");
            p.setProperty("jcifs.smb.client.dfs.disabled", "true");
            p.setProperty("jcifs.smb.client.responseTimeout", "5000");
            p.setProperty("jcifs.smb.client.connTimeout", "3000");
            base = new BaseContext(new PropertyConfiguration(p));
        }
        return base;
    }

    /** Only the authority is parsed: libsmbclient takes the path as it is, spaces and all. */
    private static String host(String url) {
        int start = url.indexOf("://") + 3, end = url.indexOf('/', start);
        String host = URI.create("smb://" + url.substring(start, end < 0 ? url.length() : end)).getHost();
        return host == null ? "" : host.toLowerCase(Locale.ROOT);
    }

    /** The credentials stored for the URL's host, or the guest account when none are. */
    private static CIFSContext context(String url) throws Exception {
        NtlmPasswordAuthenticator credentials = auth.get(host(url));
        return base().withCredentials(credentials != null ? credentials : new NtlmPasswordAuthenticator("", "Guest", ""));
    }

    private static ErrorCodeException error(Exception e) {
        ErrorCodeException.ErrorCode code = ErrorCodeException.ErrorCode.unknown;
        if (e instanceof SmbAuthException) {
            code = ErrorCodeException.ErrorCode.accessDenied;
        } else if (e instanceof SmbException) {
            int status = ((SmbException) e).getNtStatus();
            Throwable cause = ((SmbException) e).getRootCause();
            if (status == NtStatus.NT_STATUS_BAD_NETWORK_NAME) {
                code = ErrorCodeException.ErrorCode.shareDoesNotExist;
            } else if (status == NtStatus.NT_STATUS_OBJECT_NAME_NOT_FOUND || status == NtStatus.NT_STATUS_OBJECT_PATH_NOT_FOUND) {
                code = ErrorCodeException.ErrorCode.invalidPath;
            } else if (status == NtStatus.NT_STATUS_ACCESS_DENIED) {
                code = ErrorCodeException.ErrorCode.accessDenied;
            } else if (cause instanceof ConnectException || status == NtStatus.NT_STATUS_UNSUCCESSFUL) {
                code = ErrorCodeException.ErrorCode.connRefused;
            }
        }
        return new ErrorCodeException(String.valueOf(e.getMessage()), code.getRawValue());
    }

    /** Native code throws what it likes; Java needs the checked exception smuggled through. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException raise(Throwable t) throws T {
        throw (T) t;
    }

    private static String withSlash(String url) {
        return url.endsWith("/") ? url : url + "/";
    }

    private static SMBItemType typeOf(SmbFile file) throws SmbException {
        switch (file.getType()) {
            case SmbFile.TYPE_WORKGROUP: return SMBItemType.workgroup;
            case SmbFile.TYPE_SERVER: return SMBItemType.server;
            case SmbFile.TYPE_SHARE: return SMBItemType.fileShare;
            case SmbFile.TYPE_PRINTER: return SMBItemType.printer;
            case SmbFile.TYPE_COMM: return SMBItemType.comms;
            case SmbFile.TYPE_NAMED_PIPE: return SMBItemType.IPC;
            case SmbFile.TYPE_FILESYSTEM: return file.isDirectory() ? SMBItemType.dir : SMBItemType.file;
            default: return SMBItemType.unknown;
        }
    }

    @Implementation
    protected static SMBItem[] list_smb_files(String url, String path) {
        String dir = path == null || path.isEmpty() ? url : withSlash(url) + path;
        String parent = dir.endsWith("/") ? dir.substring(0, dir.length() - 1) : dir;
        try {
            List<SMBItem> items = new ArrayList<>();
            for (SmbFile file : new SmbFile(withSlash(dir), context(dir)).listFiles()) {
                String name = file.getName();
                if (name.endsWith("/")) name = name.substring(0, name.length() - 1);
                SMBItemType type = typeOf(file);
                String itemPath = parent + "/" + name;
                if (type == SMBItemType.file) {
                    // st_mode as stat(2) gives it: regular file, rw-r--r-- (r--r--r-- when read-only)
                    int mode = 0100000 | ((file.getAttributes() & SmbFile.ATTR_READONLY) != 0 ? 0444 : 0644);
                    SMBItemStat stat = new SMBItemStat(file.lastModified() / 1000.0, file.lastAccess() / 1000.0,
                            file.createTime() / 1000.0, file.length(), mode);
                    items.add(new SMBItemFile(type.ordinal(), itemPath, stat));
                } else {
                    SMBItemStat stat = type == SMBItemType.dir ? new SMBItemStat(file.lastModified() / 1000.0,
                            file.lastAccess() / 1000.0, file.createTime() / 1000.0, 0L, 040755) : null;
                    items.add(new SMBItemTree(type.ordinal(), itemPath, stat));
                }
            }
            return items.toArray(new SMBItem[0]);
        } catch (Exception e) {
            throw raise(error(e));
        }
    }

    @Implementation
    protected static void update_auth_info(String name, String auth_login, String auth_pass, String auth_domain) {
        auth.put(host(name), new NtlmPasswordAuthenticator(auth_domain, auth_login, auth_pass));
    }

    @Implementation
    protected static void remove_auth_info(String name) {
        auth.remove(host(name));
    }

    @Implementation
    protected static long open_smb_context() {
        return handles.incrementAndGet();
    }

    @Implementation
    protected static long open_smb_file(long client, String path) {
        try {
            long handle = handles.incrementAndGet();
            files.put(handle, new SmbRandomAccessFile(new SmbFile(path, context(path)), "r"));
            return handle;
        } catch (Exception e) {
            throw raise(error(e));
        }
    }

    @Implementation
    protected static void download_smb_file(long client, long file, long posFrom, long bytesToDownload, String data, DownloadProgressCallback progress) {
        SmbRandomAccessFile in = files.get(file);
        if (in == null) throw raise(new ErrorCodeException("Bad file handle", ErrorCodeException.ErrorCode.invalidArg.getRawValue()));
        long start = System.nanoTime();
        try (OutputStream out = new FileOutputStream(data)) {
            synchronized (in) {
                in.seek(posFrom);
                byte[] buffer = new byte[64 * 1024];
                long done = 0;
                while (bytesToDownload < 0 || done < bytesToDownload) {
                    int want = bytesToDownload < 0 ? buffer.length : (int) Math.min(buffer.length, bytesToDownload - done);
                    int n = in.read(buffer, 0, want);
                    if (n <= 0) break;
                    out.write(buffer, 0, n);
                    done += n;
                    long nanos = Math.max(1, System.nanoTime() - start);
                    if (progress != null && !progress.onProgress(done, done * 1_000_000_000L / nanos)) break;
                }
            }
        } catch (Exception e) {
            throw raise(error(e));
        }
    }

    @Implementation
    protected static void close_smb_file(long client, long file) {
        SmbRandomAccessFile in = files.remove(file);
        try {
            if (in != null) in.close();
        } catch (Exception ignored) {
            // the handle is gone either way
        }
    }

    @Implementation
    protected static int smb_start_discovery(SMBDeviceHandler callback) {
        String hosts = System.getProperty("smb.discovery.hosts", "");
        Thread thread = new Thread(() -> {
            for (String host : hosts.split(",")) {
                host = host.trim();
                if (host.isEmpty() || Thread.currentThread() != discovery) continue;
                if (answersSmb(host)) callback.onDeviceChanged(new SMBDevice(host, null, null), true);
            }
        }, "smb-discovery");
        thread.setDaemon(true);
        discovery = thread;
        thread.start();
        return 0;
    }

    /** A host answers SMB when it negotiates a session, even one that then refuses the guest. */
    private static boolean answersSmb(String host) {
        try {
            new SmbFile("smb://" + host + "/", base().withCredentials(new NtlmPasswordAuthenticator("", "Guest", ""))).list();
            return true;
        } catch (SmbException e) {
            return e.getNtStatus() != NtStatus.NT_STATUS_UNSUCCESSFUL;
        } catch (Exception e) {
            return false;
        }
    }

    @Implementation
    protected static void smb_stop_discovery() {
        discovery = null;
    }

    @Implementation
    protected static void prepare() {
    }

    @Resetter
    public static void reset() {
        auth.clear();
        for (Long handle : files.keySet()) close_smb_file(0, handle);
        discovery = null;
    }
}
