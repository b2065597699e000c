/*
 * Defines the browsing contract every media item meets, with a default item index of 0 and one
 * shared comparator that orders items for display. Sub-items and the fetching flag are set from
 * outside through setSubItems and setFetchingChildren.
 */
package com.selrano.android.amazeplayer.item;

import com.selrano.android.callback.DownloadProgressCallback;

import java.io.File;
import java.util.Comparator;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public interface MediaItem {

    static final class MediaItemDefaults {

        /**
         * Always 0, so items that keep this default tie on index and are ordered by display name.
         */
        public static int defaultItemIndex(final MediaItem thisRef) {
            return 0;
        }

    }

    public static final class MediaItemOrder {

        static final MediaItemOrder instance = new MediaItemOrder();

        // Directories first, then videos, then by item index, then by display name.
        private static final Comparator<MediaItem> comparator = new Comparator<MediaItem>() {
            @Override
            public int compare(MediaItem a, MediaItem b) {
                if (a.isDirectory() != b.isDirectory()) {
                    return !a.isDirectory() ? 1 : -1;
                }
                if (a.isVideo() != b.isVideo()) {
                    return !a.isVideo() ? 1 : -1;
                }
                if (a.getItemIndex() != b.getItemIndex()) {
                    // The difference of the two indexes gives the sign; for example, index 2
                    // against 5 yields -3, which places a first.
                    return a.getItemIndex() - b.getItemIndex();
                }
                return a.getDisplayName().compareTo(b.getDisplayName());
            }

        };

        private MediaItemOrder() {
        }

        public final Comparator<MediaItem> getComparator() {
            return comparator;
        }

    }

    /**
     * Shared entry point to the single comparator instance, reached through order.getComparator().
     */
    static final MediaItemOrder order = MediaItemOrder.instance;

    void download(File toFile, Function0<Unit> onComplete, DownloadProgressCallback callback);

    String getDisplayName();

    int getItemIndex();

    MediaItem getParentItem();

    List<MediaItem> getSubItems();

    boolean isDirectory();

    boolean isFetchingChildren();

    boolean isVideo();

    void setFetchingChildren(boolean fetching);

    void setSubItems(List<? extends MediaItem> subItems);

}
