/*
 * Wraps one SMB listing entry together with the SMBFileServer it was listed from and exposes it as
 * a ServerFile. Two wrappers are equal when both the item and the server are equal. hashCode
 * combines the same two values, so equality and hashing stay consistent.
 */
package com.selrano.android.amazeplayer.manager.share.samba;

import kotlin.jvm.internal.Intrinsics;

import com.selrano.android.amazeplayer.p.IdentifierEncoder;
import com.selrano.android.amazeplayer.model.server.ServerFile;
import com.selrano.android.samba.SMBItem;
import com.selrano.android.samba.SMBItemStat;

import org.apache.commons.io.FilenameUtils;

public final class SMBFile implements ServerFile {

    private final SMBItem item;
    private final SMBFileServer server;

    public SMBFile(SMBItem item, SMBFileServer server) {
        this.item = item;
        this.server = server;
    }

    @Override
    public long getSize() {
        SMBItemStat stat = this.item.getStat();
        // An entry without stat information reports size 0.
        return stat != null ? stat.getSize() : 0;
    }

    public final String getIdentifier() {
        // Encodes the item's own path, the same value SMBFileServer uses as the URL when listing
        // this entry's children.
        String encode = IdentifierEncoder.INSTANCE.encode(getPath());
        if (encode != null) {
            return encode;
        }
        Intrinsics.throwNpe();
        throw null;
    }

    public final SMBItem getItem() {
        return this.item;
    }

    public String getPath() {
        return this.item.getPath();
    }

    public final SMBFileServer getServer() {
        return this.server;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof SMBFile) {
                SMBFile other = (SMBFile) obj;
                if (Intrinsics.areEqual((Object) this.item, (Object) other.item) && Intrinsics.areEqual(this.server, other.server)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public String getName() {
        String name = FilenameUtils.getName(this.item.getPath());
        return name;
    }

    @Override
    public int hashCode() {
        SMBItem smbItem = this.item;
        int i = 0;
        // Combines the two hashes with a multiplier of 31, counting null as 0. For example, item
        // hash 2 and server hash 5 give 2*31+5 = 67.
        int hashCode = (smbItem != null ? smbItem.hashCode() : 0) * 31;
        SMBFileServer smbFileServer = this.server;
        if (smbFileServer != null) {
            i = smbFileServer.hashCode();
        }
        return hashCode + i;
    }

    @Override
    public boolean isDirectory() {
        return this.item.isDirectory();
    }

    @Override
    public String toString() {
        return "SMBFile(item=" + this.item + ", server=" + this.server + ")";
    }
}
