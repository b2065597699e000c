/*
 * Kinds of SMB entries; the order matters because SMBItem picks a constant by ordinal.
 */
package com.selrano.android.samba;

public enum SMBItemType {
    unknown,
    workgroup,
    server,
    fileShare,
    printer,
    comms,
    IPC,
    dir,
    file,
    link;

    private SMBItemType(){
    }
}
