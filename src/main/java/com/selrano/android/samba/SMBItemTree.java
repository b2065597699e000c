/*
 * SMB item that reports itself as a directory whatever its type code.
 */
package com.selrano.android.samba;

public final class SMBItemTree extends SMBItem{
    @Override
    public boolean isDirectory(){
        return true;
    }

    public SMBItemTree(int type, String path, Object stat){
        super(type, path, stat);
    }
}
