/*
 * Represents a single playable item addressed by a plain URI with a title. It has no parent, size,
 * duration or locator, and it always reports itself as a non-directory video. Lombok generates a
 * constructor that takes title and playUrl and rejects null for each.
 */
package com.selrano.android.amazeplayer.item;

import android.net.Uri;

import com.selrano.android.callback.DownloadProgressCallback;
import com.selrano.android.player.log.StringExtKt;

import java.io.File;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public final class UrlFileItem extends BaseItem implements MediaItem, ItemInfo {

  @NonNull
  private final String title;
  @NonNull
  private final Uri playUrl;
  private List<? extends MediaItem> subItems;
  private boolean fetchingChildren;

  @Override
  public Uri getUri() {
    return playUrl;
  }

  @Override
  public ItemInfo asInfo() {
    return this;
  }

  @Override
  public void download(File toFile, Function0<Unit> onFinished,
      DownloadProgressCallback callback) {
  }

  @Override
  public String getCacheKey() {
    // The cache key is the normalized URI string, so two URIs that normalize to the same text
    // share one cache key. A null result throws a NullPointerException.
    String normalized = StringExtKt.normalize(getUri().toString());
    if (normalized == null) {
      Intrinsics.throwNpe();
      throw null;
    }
    return normalized;
  }

  @Override
  public double getDuration() {
    return 0;
  }

  @Override
  public String getDisplayName() {
    return title;
  }

  @Override
  public MediaItem getParentItem() {
    return null;
  }

  @Override
  public List<MediaItem> getSubItems() {
    // Unchecked cast; this stays null until setSubItems assigns a list.
    return (List<MediaItem>) subItems;
  }

  @Override
  public long getSize() {
    return 0;
  }

  @Override
  public Object getLocator() {
    return null;
  }

  @Override
  public boolean isDirectory() {
    return false;
  }

  @Override
  public boolean isFetchingChildren() {
    return fetchingChildren;
  }

  @Override
  public boolean isVideo() {
    // Returns true for any URI, whatever its extension or content.
    return true;
  }

  @Override
  public String getName() {
    return title;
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
