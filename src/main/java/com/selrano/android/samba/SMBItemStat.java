/*
 * Immutable metadata for an SMB item: three timestamps held as doubles, a size and an integer
 * mode, set once in the constructor and only read through getters.
 */
package com.selrano.android.samba;

public final class SMBItemStat{
    private final double lastModified;
    private final double lastAccess;
    private final double creationTime;
    private final long size;
    private final int mode;

    public final double getLastModified(){
        return this.lastModified;
    }

    public final double getLastAccess(){
        return this.lastAccess;
    }

    public final double getCreationTime(){
        return this.creationTime;
    }

    public final long getSize(){
        return this.size;
    }

    public final int getMode(){
        return this.mode;
    }

    /**
     * Values are stored as given, with no range checks or unit conversion.
     */
    public SMBItemStat(double lastModified, double lastAccess, double creationTime, long size, int mode){
        super();
        this.lastModified = lastModified;
        this.lastAccess = lastAccess;
        this.creationTime = creationTime;
        this.size = size;
        this.mode = mode;
    }
}
