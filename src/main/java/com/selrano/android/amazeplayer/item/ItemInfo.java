package com.selrano.android.amazeplayer.item;

/**
 * <p>Representation of a media item with additional information.</p>
 *
 */

public interface ItemInfo {

    /**
     * Also used as the video id under which VideoMeta is stored.
     */
    String getCacheKey();

    double getDuration();

    String getName();

    long getSize();

    /**
     * Object that points at the source, such as a URL string or file Uri; may be null.
     */
    Object getLocator();

}
