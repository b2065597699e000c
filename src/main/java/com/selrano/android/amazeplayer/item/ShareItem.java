package com.selrano.android.amazeplayer.item;

import com.selrano.android.amazeplayer.model.server.ShareServer;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Designates this media is provided by a shared device.
 * This type of {@link MediaItem} may fetch children file from the shared device.
 *
 */
public interface ShareItem extends MediaItem {

    static final class ShareItemDefaults {

        public static int defaultItemIndex(final ShareItem thisRef) {
            return MediaItem.MediaItemDefaults.defaultItemIndex(thisRef);
        }

    }

    ShareServer getShareDevice();

    /**
     * The completion receives either the child list or the error that stopped the listing.
     */
    void listFiles(Function2<? super List<?>, ? super Throwable, Unit> completion);

}
