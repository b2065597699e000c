/*
 * Describes an entry on a share server by size, name and directory flag.
 */
package com.selrano.android.amazeplayer.model.server;

public interface ServerFile {
    long getSize();
    String getName();
    boolean isDirectory();
}
