/*
 * Describes one numbered piece of a cached item on disk. The constructor derives a file name from
 * the hash and index and places that file under the given directory. Pieces compare equal by hash
 * and index alone, so two pieces with different recorded sizes or directories still match in
 * hash-based collections.
 */
package com.selrano.android.amazeplayer.item;

import java.io.File;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class CachePiece {
    public static final Companion Companion = new Companion(null);
    private final String hash;
    private final int index;
    private final String dir;
    private final String fileName;
    private long size;
    private File file;

    public final File getFile() {
        return this.file;
    }

    public final String getFileName() {
        return this.fileName;
    }

    public final long getSize() {
        return this.size;
    }

    public CachePiece(String hash, int index, long size, String dir) {
        this.hash = hash;
        this.index = index;
        this.size = size;
        this.dir = dir;
        // The name joins hash and index, so hash "ab" with index 3 gives "ab-3.dat". fileName must
        // be set before the File is built from it.
        this.fileName = Companion.buildFileName(this.hash, this.index);
        this.file = new File(this.dir, this.fileName);
    }

    /**
     * Identity is the hash and index only; size and dir are ignored, in equals and hashCode alike.
     */
    @Override
    public boolean equals(Object object) {
        if (!(object instanceof CachePiece)) {
            object = null;
        }

        CachePiece other = (CachePiece)object;
        return other != null ? (Intrinsics.areEqual(this.hash, other.hash) && this.index == other.index) : false;
    }

    @Override
    public int hashCode() {
        // A null hash counts as 0, so a null hash with index 5 hashes to 5, which stays consistent
        // with equals treating two null hashes as equal.
        return (this.hash != null ? this.hash.hashCode() : 0) * 31 + this.index;
    }

    @Override
    public String toString() {
        return "Cache piece: " + this.index + ", hash:" + this.hash + ", size:" + this.size;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public static final String buildFileName(String hash, int index) {
            return hash + "-" + index + ".dat";
        }
    }
}
