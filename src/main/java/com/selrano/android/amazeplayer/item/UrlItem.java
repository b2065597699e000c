/*
 * Represents a media stream reachable by URL, always treated as a remote video with no parent and
 * no children. The constructor asks the server for the length with a HEAD request and keeps -1
 * when none is known. The encoded URL is the cache key for both the HTTP download and the
 * streaming data source. Downloads land in a temporary file that the handler copies to the target
 * only when complete.
 */
package com.selrano.android.amazeplayer.item;

import android.net.Uri;

import com.selrano.android.amazeplayer.R;
import com.selrano.android.amazeplayer.helper.HttpDownloader;
import com.selrano.android.amazeplayer.p.IdentifierEncoder;
import com.selrano.android.amazeplayer.player.source.HttpCacheDataSource;
import com.selrano.android.amazeplayer.player.source.OnlineMediaDataSource;
import com.selrano.android.callback.DownloadProgressCallback;

import common.utils.core.app.AppContextHolder;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function3;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class UrlItem extends BaseItem implements MediaItem, ItemInfo {

    @NotNull
    private final String url;

    private boolean fetchingChildren;
    private List<? extends MediaItem> subItems;

    private final long size;

    public UrlItem(@NotNull String url) {
        super();
        this.url = url;

        // Read the Content-Length header from the server; -1 when it is missing or the request fails.
        long size;
        try {
            Request.Builder builder = new Request.Builder();
            builder.url(this.url);
            builder.head();
            Request request = builder.build();
            Response response = new OkHttpClient().newCall(request).execute();
            String contentLength = response.headers().get("Content-Length");
            // Closed right after reading the header, since only that header is used.
            response.close();
            Long len = null;
            if (contentLength != null) {
                // A value that is not a whole number, such as 12.5 or abc, parses to null and
                // leaves the size at -1, while 1048576 gives 1048576.
                len = StringsKt.toLongOrNull(contentLength);
            }
            if (len != null) {
                size = len;
            } else {
                size = -1;
            }
        } catch (Throwable t) {
            // Any failure, including an unreachable host or a malformed URL, also yields -1.
            size = -1;
        }
        this.size = size;
    }

    @Override
    public boolean isRemote() {
        return true;
    }

    @NotNull
    public ItemInfo asInfo() {
        return this;
    }

    public void download(@NotNull File toFile, @Nullable Function0<Unit> onComplete, @Nullable DownloadProgressCallback callback) {
        Function3<File, Response, Throwable, Unit> handler = new Function3<File, Response, Throwable, Unit>() {
            @Override
            public Unit invoke(@NotNull File tmpFile, @Nullable Response response, @Nullable Throwable error) {
                // Only a complete download is kept: one of the known size or, when the size is
                // unknown (-1), one that ended without error. The temporary file is always removed.
                if (tmpFile.length() == getSize() || (getSize() < 0 && error == null)) {
                    try {
                        FileUtils.copyFile(tmpFile, toFile);
                    } catch (IOException e) {
                        // An IOException from the copy is rethrown unchecked, which skips the
                        // deletion and the onComplete call that follow.
                        throw new RuntimeException(e);
                    }
                }
                FileUtils.deleteQuietly(tmpFile);
                Function0<Unit> done = onComplete;
                if (done != null) {
                    done.invoke();
                }
                return Unit.INSTANCE;
            }
        };
        // the third argument (headers) is passed as its default, null
        HttpDownloader.INSTANCE.download(this.url, getCacheKey(), null, handler);
    }

    @Nullable
    public OnlineMediaDataSource createDataSource() {
        // The size is passed as found, so -1 reaches the data source when the length is unknown.
        return new HttpCacheDataSource(this.url, getCacheKey(), getSize(), null, 8, null);
    }

    @NotNull
    public String getCacheKey() {
        // The key is the encoded URL, so two items built from the same URL string share download
        // and stream cache keys.
        String key = IdentifierEncoder.INSTANCE.encode(url);
        if (key != null) {
            return key;
        } else {
            throw new NullPointerException();
        }
    }

    public double getDuration() {
        // Always 0.0; no duration is probed or read from meta.
        return 0.0;
    }

    @NotNull
    public String getDisplayName() {
        return getName();
    }

    @Nullable
    public MediaItem getParentItem() {
        return null;
    }

    public List<MediaItem> getSubItems() {
        return (List<MediaItem>) subItems;
    }

    public long getSize() {
        return this.size;
    }

    @org.jetbrains.annotations.Nullable
    public Object getLocator() {
        return this.url;
    }

    public boolean isDirectory() {
        return false;
    }

    public boolean isFetchingChildren() {
        return fetchingChildren;
    }

    public boolean isVideo() {
        // Every URL counts as a video, whatever it points to, so it sorts ahead of non-video
        // files.
        return true;
    }

    @NotNull
    public String getName() {
        Uri uri = Uri.parse(this.url);
        // The last path segment becomes the name; for example, a path /videos/clip.mp4 gives
        // clip.mp4, and a URL with no path falls back to the localized unknown string.
        String path = uri.getLastPathSegment();
        if (path == null) {
            path = AppContextHolder.getApp(this).getString(R.string.unknown);
        }
        return path;
    }

    public void setFetchingChildren(boolean fetching) {
        this.fetchingChildren = fetching;
    }

    public void setSubItems(List<? extends MediaItem> subItems) {
        this.subItems = subItems;
    }

}
