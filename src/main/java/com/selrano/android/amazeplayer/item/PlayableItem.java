/*
 * Extends MediaItem with what playback needs: stored meta, a Uri, an info view and an optional
 * streaming data source.
 */
package com.selrano.android.amazeplayer.item;

import android.net.Uri;

import com.selrano.android.amazeplayer.player.source.OnlineMediaDataSource;

public interface PlayableItem extends MediaItem{

    static final class PlayableItemDefaults {

        public static int defaultItemIndex(final PlayableItem thisRef) {
            return MediaItemDefaults.defaultItemIndex(thisRef);
        }

        /**
         * Returns null, so items that keep this default have no Uri.
         */
        public static Uri defaultUri(final PlayableItem thisRef) {
            return null;
        }

    }

    void setMeta(VideoMeta meta);

    boolean isRemote();

    Uri getUri();

    VideoMeta getMeta();

    ItemInfo asInfo();

    OnlineMediaDataSource createDataSource();

}
