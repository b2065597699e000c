/*
 * Immutable pair of a media item and an optional error, with value equality over both fields.
 */
package com.selrano.android.amazeplayer.cache;

import com.selrano.android.amazeplayer.item.MediaItem;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ModelContainer {

    private final MediaItem item;
    private final Throwable error;

    public ModelContainer(MediaItem obj, Throwable error) {
        Intrinsics.checkParameterIsNotNull(obj, "obj");
        this.item = obj;
        this.error = error;
    }

    /**
     * Constructor with a default mask: when bit 2 of the mask is set, the passed error is ignored
     * and null is stored.
     */
    public /* synthetic */ ModelContainer(MediaItem mediaItem, Throwable th, int i, DefaultConstructorMarker marker) {
        this(mediaItem, (i & 2) != 0 ? null : th);
    }

    public final Throwable getError() {
        return this.error;
    }

    public final MediaItem getItem() {
        return this.item;
    }

    /**
     * Two containers are equal when item and error both match, each compared null-safely through
     * Intrinsics.areEqual.
     */
    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof ModelContainer) {
                ModelContainer modelContainer = (ModelContainer) obj;
                if (Intrinsics.areEqual(this.item, modelContainer.item) && Intrinsics.areEqual(this.error, modelContainer.error))
                    return true;
            }
            return false;
        }
        return true;
    }

    /**
     * Returns 31 times the item hash plus the error hash, with null counting as 0. For example,
     * item hash 5 and no error give 155.
     */
    @Override
    public int hashCode() {
        MediaItem item = this.item;
        int hashCode = (item != null ? item.hashCode() : 0) * 31;
        Throwable th = this.error;
        return hashCode + (th != null ? th.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "ModelContainer(obj=" + this.item + ", error=" + this.error + ")";
    }
}
