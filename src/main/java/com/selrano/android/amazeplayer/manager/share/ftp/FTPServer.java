/*
 * Represents an FTP or FTPS share as a browsable directory item whose parent is the shared network
 * root. Listing and downloading are handed to an FtpServerHelper built around this server. The
 * helper reads the server URL and the useUTF8 flag on each call, and it may set that flag after a
 * rejected attempt. Each kind of operation holds its own lock, so two listings or two downloads
 * never overlap on one instance, while a listing and a download can.
 */
package com.selrano.android.amazeplayer.manager.share.ftp;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import com.selrano.android.amazeplayer.p.IdentifierEncoder;
import com.selrano.android.amazeplayer.item.MediaItem;
import com.selrano.android.amazeplayer.item.ShareItem;
import com.selrano.android.amazeplayer.cache.NetworkRoot;
import com.selrano.android.amazeplayer.model.server.ServerFile;
import com.selrano.android.amazeplayer.model.server.ShareServer;
import com.selrano.android.callback.DownloadProgressCallback;

import java.io.File;
import java.util.List;

public final class FTPServer extends ShareServer implements ShareItem {

    /**
     * Zero-length arrays used only as monitors. Keeping a separate one for listing and one for
     * downloading lets the two kinds of call run side by side.
     */
    private final byte[] lockListFiles = new byte[0];
    private final byte[] lockDownloadFile = new byte[0];
    private List<? extends MediaItem> subItems;
    /**
     * Three states: null means UTF-8 is used and one retry without it is still allowed. False is
     * written by the helper after the server rejects a UTF-8 attempt. The helper itself only ever
     * writes false.
     */
    private Boolean useUTF8;
    private final FtpServerHelper helper;

    public FTPServer() {
        this("", null, null);
    }

    public FTPServer(String host, String port, String path) {
        super(host);
        // The helper keeps a reference to this instance and reads its URL and flag on each call
        // rather than copying them here.
        this.helper = new FtpServerHelper(this);
        setPort(port);
        setPath(path);
    }

    @Override
    public void download(File toFile, Function0<Unit> completion, DownloadProgressCallback progress) {
    }

    /**
     * Blocks other downloads on this server until the helper returns. A null length is passed on as
     * -1.
     */
    public final void downloadFile(String path, File saveFile, long seek, Long length, DownloadProgressCallback progress, Function2<? super File, ? super Throwable, Unit> completion) {
        synchronized (lockDownloadFile) {
            helper.downloadToFile(path, saveFile, seek, length, progress, completion);
            Unit unit = Unit.INSTANCE;
        }
    }

    @Override
    public String getDefaultUserName() {
        return "anonymous";
    }

    @Override
    public String getDisplayName() {
        // With no alias set, falls back to host followed by path, so host "nas" and path "/media"
        // give "nas/media". A null path adds nothing.
        String alias = getAlias();
        if (alias == null) {
            String path = getPath();
            alias = getHost() + (path == null ? "" : path);
        }
        return alias;
    }

    public String getIdentifier() {
        // Built from the URL without credentials, so the same server reached with different logins
        // gets the same identifier.
        String encode = IdentifierEncoder.INSTANCE.encode(getUrlWithoutAuth().toString());
        if (encode != null) {
            return encode;
        }
        Intrinsics.throwNpe();
        throw null;
    }

    @Override
    public int getItemIndex() {
        return ShareItem.ShareItemDefaults.defaultItemIndex(this);
    }

    @Override
    public MediaItem getParentItem() {
        return NetworkRoot.Companion.getShared();
    }

    @Override
    public String getScheme() {
        // Only the URL scheme reflects SSL; getServerProtocol stays "ftp" either way.
        return getSslEnabled() ? "ftps" : "ftp";
    }

    @Override
    public String getServerProtocol() {
        return "ftp";
    }

    @Override
    public ShareServer getShareDevice() {
        return this;
    }

    @Override
    public List<MediaItem> getSubItems() {
        return (List<MediaItem>) this.subItems;
    }

    public final Boolean getUseUTF8$app_release() {
        return this.useUTF8;
    }

    @Override
    public boolean isDirectory() {
        return true;
    }

    @Override
    public boolean isVideo() {
        return false;
    }

    @Override
    public void listFiles(Function2<? super List<? extends Object>, ? super Throwable, Unit> completion) {
        // The server's URL already ends in its path, so its root is listed as "/".
        listFilesAtPath("/", completion);
    }

    public final void listFilesAtPath(String path, Function2<? super List<? extends ServerFile>, ? super Throwable, Unit> completion) {
        synchronized (lockListFiles) {
            helper.listDirectory(path, completion);
            Unit unit = Unit.INSTANCE;
        }
    }

    @Override
    public void setSubItems(List<? extends MediaItem> subItems) {
        this.subItems = subItems;
    }

    public final void setUseUTF8$app_release(Boolean bool) {
        this.useUTF8 = bool;
    }
}
