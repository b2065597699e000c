/*
 * Wraps a file on the device as a playable, sortable media item. The constructor loads stored
 * video meta by the cache key, an encoding of the absolute path, and when none exists it probes
 * the file and stores a new record through PlayerDao. Directories skip all of this and keep zero
 * duration and no meta. Sub-items and the fetching flag are plain state that callers set and read.
 */
package com.selrano.android.amazeplayer.item;

import android.graphics.Point;
import android.net.Uri;

import com.selrano.android.amazeplayer.database.PlayerDao;
import com.selrano.android.amazeplayer.p.IdentifierEncoder;
import com.selrano.android.amazeplayer.util.ViewUtils;
import com.selrano.android.callback.DownloadProgressCallback;
import com.selrano.android.player.MediaProbe;

import java.io.File;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LocalFileItem extends BaseItem implements MediaItem, ItemInfo {

    @NotNull
    private final String name;

    private boolean fetchingChildren;
    private List<? extends MediaItem> subItems;

    @NotNull
    private final File file;
    @Nullable
    private final String sharePath;
    @Nullable
    private final MediaItem parent;
    private final double duration;

    @Nullable
    private final Integer iconRes;

    public LocalFileItem(@NotNull File file, @Nullable MediaItem parent, @Nullable String name, @Nullable String sharePath, @Nullable Integer iconRes) {
        super();
        this.file = file;
        this.parent = parent;
        this.sharePath = sharePath;
        this.iconRes = iconRes;
        // A null name falls back to the file's own name, so getName and getDisplayName still have
        // a value when no name is given.
        this.name = name != null? name: this.file.getName();
        if (!this.file.isDirectory()) {
            this.initMeta(VideoMeta.factory.fromId(this.getCacheKey()));
            // The duration is probed for every regular file, even when stored meta was found, so
            // getDuration reports the probe result rather than the stored value.
            this.duration = MediaProbe.Companion.getVideoDuration(this.file.getAbsolutePath());
            // No stored meta yet: probe the video and store what was found.
            if (this.metaOrNull() == null) {
                Point size = MediaProbe.Companion.getVideoSize(this.file.getAbsolutePath());
                // A record is stored only when width, height and duration are all positive; for
                // example, a probe of 1920 by 1080 with duration 0 stores nothing and leaves the
                // meta null.
                if (size.x > 0 && size.y > 0 && duration > 0) {
                    // Progress starts at 0 for a newly probed video.
                    VideoMeta meta = new VideoMeta(this.getCacheKey(), size.x, size.y, 0, this.duration);
                    PlayerDao.instance.insertVideo(meta);
                    this.initMeta(meta);
                }
            }
        } else {
            this.duration = 0;
        }
    }

    public LocalFileItem(@NotNull File file, @Nullable MediaItem parent, @Nullable String name, @Nullable String sharePath, @Nullable Integer iconRes, int mask, DefaultConstructorMarker marker) {
        // Each set mask bit replaces that argument with null; for example mask 6 clears parent and
        // name but keeps sharePath and iconRes.
        this(file, (mask & 2) != 0? null: parent, (mask & 4) != 0? null: name, (mask & 8) != 0? null: sharePath, (mask & 16) != 0? null: iconRes);
    }

    @Override
    public Uri getUri() {
        return Uri.fromFile(this.file);
    }

    @NotNull
    public ItemInfo asInfo() {
        return this;
    }

    /**
     * The body is empty: nothing is copied, and neither onComplete nor callback is ever invoked.
     */
    public void download(@NotNull File toFile, @Nullable Function0<Unit> onComplete, @Nullable DownloadProgressCallback callback) {
    }

    @NotNull
    public String getCacheKey() {
        // The key is the encoded absolute path, so two items for the same file share stored meta
        // whatever name they are shown with; a null encoding ends in a NullPointerException.
        String key = IdentifierEncoder.INSTANCE.encode(this.file.getAbsolutePath());
        if (key != null) {
            return key;
        } else {
            throw new NullPointerException();
        }
    }

    public double getDuration() {
        return duration;
    }

    @NotNull
    public String getDisplayName() {
        return getName();
    }

    @Nullable
    public MediaItem getParentItem() {
        return this.parent;
    }

    public List<MediaItem> getSubItems() {
        return (List<MediaItem>) subItems;
    }

    public long getSize() {
        return this.file.length();
    }

    @org.jetbrains.annotations.Nullable
    public Object getLocator() {
        // Same Uri as getUri, handed out as the ItemInfo locator.
        return Uri.fromFile(this.file);
    }

    public boolean isDirectory() {
        // A non-null sharePath makes the item count as a directory even when the file itself is a
        // regular file, which also sorts it among directories.
        return this.sharePath != null || this.file.isDirectory();
    }

    public boolean isFetchingChildren() {
        return fetchingChildren;
    }

    public boolean isVideo() {
        // The video check uses the shown name, which may differ from the file name when a name was
        // passed in.
        return this.file.isFile() && ViewUtils.isVideoFile(getName());
    }

    @NotNull
    public String getName() {
        return this.name;
    }

    @NotNull
    public final File getFile() {
        return this.file;
    }

    @Nullable
    public final Integer getIconRes() {
        return this.iconRes;
    }

    public final boolean isShared() {
        return this.sharePath != null;
    }

    public void setFetchingChildren(boolean fetching) {
        this.fetchingChildren = fetching;
    }

    public void setSubItems(List<? extends MediaItem> subItems) {
        this.subItems = subItems;
    }
}
