/*
 * Immutable location of a row: its section, its index inside that section, and the flat adapter
 * position it came from. Equality and hashing cover all three fields, so the same row under a
 * different position is a different value.
 */
package com.selrano.android.amazeplayer.adapters;

public final class IndexPath {
    private final int index;
    private final int position;
    private final int section;

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof IndexPath) {
                IndexPath indexPath = (IndexPath) obj;
                if (this.section == indexPath.section && this.index == indexPath.index && this.position == indexPath.position) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // For example, section 1, index 2 and position 5 hash to (31 + 2) * 31 + 5 = 1028.
        return (((this.section * 31) + this.index) * 31) + this.position;
    }

    @Override
    public String toString() {
        return "IndexPath(section=" + this.section + ", index=" + this.index + ", position=" + this.position + ")";
    }

    public IndexPath(int section, int index, int position) {
        this.section = section;
        this.index = index;
        this.position = position;
    }

    public final int getIndex() {
        return this.index;
    }

    public final int getPosition() {
        return this.position;
    }

    public final int getSection() {
        return this.section;
    }
}
