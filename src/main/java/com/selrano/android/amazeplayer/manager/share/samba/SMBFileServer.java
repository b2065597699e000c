/*
 * Represents an SMB host as a browsable directory item under the shared network root, identified
 * by host, NetBIOS name and workgroup. Listing goes through SMBCore on the caller's thread. The
 * root lists the server URL, while a child lists an SMBFile's own path. The results are filtered
 * and wrapped as SMBFile objects that point back to this server. NetBIOS name and group are saved
 * through the JSON coder after the fields ShareServer saves. updateCredential pushes the stored
 * login to SMBCore for this host.
 */
package com.selrano.android.amazeplayer.manager.share.samba;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import com.selrano.android.amazeplayer.p.IdentifierEncoder;
import com.selrano.android.amazeplayer.item.MediaItem;
import com.selrano.android.amazeplayer.item.ShareItem;
import com.selrano.android.amazeplayer.cache.NetworkRoot;
import com.selrano.android.amazeplayer.model.server.ShareServer;
import com.selrano.android.callback.DownloadProgressCallback;
import com.selrano.android.samba.SMBCore;
import com.selrano.android.samba.SMBDevice;
import com.selrano.android.samba.SMBItem;
import com.selrano.android.samba.SMBItemType;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class SMBFileServer extends ShareServer implements ShareItem {

    private List<? extends MediaItem> subItems;
    /**
     * Either may be null. netbiosName doubles as the default alias and as the display-name
     * fallback before the host.
     */
    private String netbiosName;
    private String group;

    public SMBFileServer() {
        this("", null, null);
    }

    public SMBFileServer(String host, String netbiosName, String group) {
        super(host);
        this.netbiosName = netbiosName;
        this.group = group;
    }

    public SMBFileServer(SMBDevice smbDevice) {
        this(smbDevice.getHost(), smbDevice.getNetbiosName(), smbDevice.getGroup());
    }

    private final void listShares(Function2<? super List<SMBFile>, ? super Throwable, Unit> completion) {
        // A null parent makes listFilesFor use the server URL, so this lists the top level of the
        // host.
        listFilesFor(null, completion);
    }

    // Default-arguments constructor: mask bits 2 and 4 leave netbiosName and group null
    public SMBFileServer(String host, String netbiosName, String group, int mask, DefaultConstructorMarker marker) {
        this(host, (mask & 2) != 0 ? null : netbiosName, (mask & 4) != 0 ? null : group);
    }

    @Override
    public void decodeWithCoder(JsonObject coder) {
        Object value;
        // The parent restores its own fields first; the two SMB fields are read afterwards.
        super.decodeWithCoder(coder);
        try {
            JsonElement element = coder.get("netbiosName");
            // A missing key leaves element null and makes this call throw. A JsonNull, which
            // encodeWithCoder writes for blank values, also throws. Both cases end as null, so a
            // saved blank name comes back as null.
            value = element.getAsString();
        } catch (Throwable e) {
            value = null;
        }
        this.netbiosName = (String) value;
        try {
            JsonElement element = coder.get("group");
            value = element.getAsString();
        } catch (Throwable e) {
            value = null;
        }
        this.group = (String) value;
    }

    @Override
    public void download(File toFile, Function0<Unit> completion, DownloadProgressCallback progress) {
    }

    @Override
    public void encodeWithCoder(JsonObject coder) {
        super.encodeWithCoder(coder);
        Function2<String, String, Unit> writer = new CoderWriter(coder);
        writer.invoke("netbiosName", this.netbiosName);
        writer.invoke("group", this.group);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof SMBFileServer)) {
            return false;
        }
        // Only host, group and NetBIOS name are compared; other ShareServer state such as alias or
        // credentials does not count.
        return Intrinsics.areEqual((Object) getHost(), (Object) ((SMBFileServer) obj).getHost()) && Intrinsics.areEqual((Object) this.group, (Object) ((SMBFileServer) obj).group) && Intrinsics.areEqual((Object) this.netbiosName, (Object) ((SMBFileServer) obj).netbiosName);
    }

    @Override
    public String getDefaultAlias() {
        return this.netbiosName;
    }

    @Override
    public String getDisplayName() {
        String alias = getAlias();
        // The order is alias, then NetBIOS name, then host. With no alias, name "MEDIA" and host
        // "nas", the result is "MEDIA".
        if (alias == null && (alias = this.netbiosName) == null) {
            alias = getHost();
        }
        return alias;
    }

    public final String getGroup() {
        return this.group;
    }

    public String getIdentifier() {
        // Uses the URL without credentials, so changing the login keeps the identifier.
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

    public final String getNetbiosName() {
        return this.netbiosName;
    }

    @Override
    public MediaItem getParentItem() {
        return NetworkRoot.Companion.getShared();
    }

    @Override
    public String getScheme() {
        return "smb";
    }

    @Override
    public String getServerProtocol() {
        return "smb";
    }

    @Override
    public ShareServer getShareDevice() {
        return this;
    }

    @Override
    public List<MediaItem> getSubItems() {
        return (List<MediaItem>) this.subItems;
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
        listShares(completion);
    }

    public final void listFilesFor(SMBFile parent, Function2<? super List<SMBFile>, ? super Throwable, Unit> completion) {
        String url;
        Object result;
        Throwable error = null;
        // A parent whose path is null is treated like no parent, and the server root is listed.
        if (parent == null || (url = parent.getPath()) == null) {
            url = getUrlWithoutAuth().toString();
        }
        try {
            // Blocks the calling thread. Any throwable from SMBCore is caught and passed to
            // completion instead of being thrown.
            result = SMBCore.INSTANCE.listSMBFiles(url);
        } catch (Throwable e) {
            result = null;
            error = e;
        }
        List<SMBItem> list = (List) result;
        ArrayList<SMBFile> files = null;
        if (list != null) {
            // Filters out entries caught by the "$" check and any type other than dir, fileShare or file
            ArrayList filtered = new ArrayList();
            for (Object obj : list) {
                SMBItem smbItem = (SMBItem) obj;
                if (!StringsKt.endsWith(smbItem.getPath(), "$", false) && (smbItem.getType() == SMBItemType.dir || smbItem.getType() == SMBItemType.fileShare || smbItem.getType() == SMBItemType.file)) {
                    filtered.add(obj);
                }
            }
            // Each kept item is wrapped with this server as its owner, so its children can be
            // listed through listFilesFor.
            ArrayList<SMBFile> mapped = new ArrayList<>(CollectionsKt.collectionSizeOrDefault((Iterable) filtered, 10));
            Iterator it = filtered.iterator();
            while (it.hasNext()) {
                mapped.add(new SMBFile((SMBItem) it.next(), this));
            }
            files = mapped;
        }
        // On failure, completion receives a null list along with the error, unlike the FTP helper,
        // which passes an empty list.
        completion.invoke(files, error);
    }

    @Override
    public void setSubItems(List<? extends MediaItem> subItems) {
        this.subItems = subItems;
    }

    public final void updateCredential() {
        // A missing username falls back to getDefaultUserName and a missing password to an empty
        // string before both are handed to SMBCore.
        String username = getUsername();
        if (username == null) {
            username = getDefaultUserName();
        }
        SMBCore smbCore = SMBCore.INSTANCE;
        String str = "smb://" + getHost();
        String password = getPassword();
        if (password == null) {
            password = "";
        }
        smbCore.updateAuthInfo(str, "", username, password);
    }
}
