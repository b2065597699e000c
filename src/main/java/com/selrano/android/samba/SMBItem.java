/*
 * Base for entries from SMB listings, holding a path, a type chosen by ordinal from SMBItemType
 * and optional metadata; subclasses decide isDirectory.
 */
package com.selrano.android.samba;

import kotlin.jvm.internal.Intrinsics;

abstract public class SMBItem{
    private final String path;
    private final SMBItemType type;
    private final SMBItemStat stat;

    public abstract boolean isDirectory();

    public final String getPath(){
        return this.path;
    }

    public final SMBItemType getType(){
        return this.type;
    }

    public final SMBItemStat getStat(){
        return this.stat;
    }

    public SMBItem(int type, String path, Object stat){
        Intrinsics.checkNotNullParameter(path, "path");
        this.path = path;
        // The int is an ordinal: 7 gives dir, and a value outside 0 to 9 throws
        // ArrayIndexOutOfBoundsException.
        this.type = SMBItemType.values()[type];
        // Anything that is not an SMBItemStat, null included, leaves stat null.
        this.stat = (SMBItemStat)(stat instanceof SMBItemStat ? stat : null);
    }

}
