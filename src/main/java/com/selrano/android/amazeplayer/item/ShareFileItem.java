/*
 * Wraps one WebDAV file from a share server as a remote media item. Playback goes through an HTTP
 * cache data source, downloads go through HttpDownloader, and directory listing is handed to the
 * wrapped file. The cache key, made by encoding the file URL, links the metadata lookup done at
 * construction, the data source cache and the downloader's temporary file. Sub-items and the
 * fetching flag are plain mutable state that callers set while listing children.
 */
package com.selrano.android.amazeplayer.item;

import com.selrano.android.amazeplayer.helper.HttpDownloader;
import com.selrano.android.amazeplayer.p.IdentifierEncoder;
import com.selrano.android.amazeplayer.manager.share.webdav.WebDavFile;
import com.selrano.android.amazeplayer.model.server.ShareServer;
import com.selrano.android.amazeplayer.player.source.HttpCacheDataSource;
import com.selrano.android.amazeplayer.player.source.OnlineMediaDataSource;
import com.selrano.android.amazeplayer.util.ObservableUtil;
import com.selrano.android.callback.DownloadProgressCallback;

import okhttp3.Headers;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class ShareFileItem extends BaseShareItem implements ShareItem, ItemInfo {

  private final WebDavFile shareFile;
  private MediaItem parentItem;
  private List<? extends MediaItem> subItems;
  private boolean fetchingChildren;

  public ShareFileItem(WebDavFile shareFile, ShareItem parentItem) {
    this.shareFile = shareFile;
    this.parentItem = parentItem;

    // getCacheKey reads shareFile, so shareFile must already be assigned before the metadata is
    // loaded here.
    initMeta(VideoMeta.factory.fromId(getCacheKey()));
  }

  @Override
  public boolean isRemote() {
    return true;
  }

  @Override
  public ItemInfo asInfo() {
    return this;
  }

  @Override
  public void download(final File toFile, final Function0<Unit> onFinished, DownloadProgressCallback callback) {
    ObservableUtil.INSTANCE
        .<Unit>createObservable(it -> {
          String authorization = getShareFile().getDevice().getAuthorization();
          // An Authorization header is sent only when the device has one; otherwise headers is
          // null.
          Headers headers = authorization != null ? Headers.of("Authorization", authorization) : null;
          HttpDownloader.INSTANCE.download(getShareFile().getUrl().toString(), getCacheKey(), headers,
              (tmpFile, response, error) -> {
                // only a completely downloaded file is kept
                if (tmpFile.length() == getSize()) {
                  // The copy happens only on a size match: a temp file of 500 bytes for a
                  // 1000-byte share file is not copied to toFile.
                  try {
                    FileUtils.copyFile(tmpFile, toFile);
                  } catch (IOException e) {
                    // copyFile throws a checked IOException, which this lambda cannot declare, so
                    // it is rethrown unchecked.
                    throw new RuntimeException(e);
                  }
                }
                // The temp file is deleted and onFinished is called whether or not the copy took
                // place.
                FileUtils.deleteQuietly(tmpFile);
                if (onFinished != null) {
                  onFinished.invoke();
                }
                return Unit.INSTANCE;
              });
          return Unit.INSTANCE;
        }, true)
        .subscribe();
  }

  @Override
  public OnlineMediaDataSource createDataSource() {
    // The data source gets the same cache key and authorization that download uses, plus the
    // reported size.
    return new HttpCacheDataSource(shareFile.getUrl(), getCacheKey(), shareFile.getSize(),
        shareFile.getDevice().getAuthorization());
  }

  @Override
  public String getCacheKey() {
    // A null encoding result raises a NullPointerException instead of returning null.
    String cacheKey = IdentifierEncoder.INSTANCE.encode(shareFile.getUrl().toString());
    if (cacheKey == null) {
      Intrinsics.throwNpe();
      throw null;
    }
    return cacheKey;
  }

  @Override
  public double getDuration() {
    // Returns 0.0 while no metadata has been loaded for this cache key.
    VideoMeta meta = metaOrNull();
    if (meta == null) {
      return 0.0;
    } else {
      return meta.getDuration();
    }
  }

  @Override
  public String getDisplayName() {
    return getName();
  }

  @Override
  public MediaItem getParentItem() {
    return parentItem;
  }

  @Override
  public ShareServer getShareDevice() {
    return shareFile.getDevice();
  }

  @Override
  public List<MediaItem> getSubItems() {
    // Unchecked cast; this is null until setSubItems is called.
    return (List<MediaItem>) subItems;
  }

  @Override
  public long getSize() {
    return shareFile.getSize();
  }

  @Override
  public boolean isDirectory() {
    return shareFile.isDirectory();
  }

  @Override
  public boolean isFetchingChildren() {
    return fetchingChildren;
  }

  @Override
  public boolean isVideo() {
    return shareFile.isPlayableFile();
  }

  @Override
  public String getName() {
    return shareFile.getName();
  }

  public final WebDavFile getShareFile() {
    return shareFile;
  }

  @Override
  public void listFiles(Function2<? super List<? extends Object>, ? super Throwable, Unit> completion) {
    // The listing is done by the WebDAV file; completion receives either the child list or an
    // error.
    shareFile.listChildren(completion);
  }

  @Override
  public void setFetchingChildren(boolean z) {
    fetchingChildren = z;
  }

  @Override
  public void setSubItems(List<? extends MediaItem> list) {
    subItems = list;
  }
}
