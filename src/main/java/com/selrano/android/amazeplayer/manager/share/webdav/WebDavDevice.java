/*
 * A WebDAV server entry in the network root. It extends ShareServer with host, port and path,
 * reports itself as a directory whose parent is the shared NetworkRoot, and lists its contents by
 * handing its credential-free URL to WebDavFileLister, which sends the request. getAuthorization
 * builds the Basic credentials that the lister attaches to that request. subItems holds whatever
 * listing the caller stores back through setSubItems.
 */
package com.selrano.android.amazeplayer.manager.share.webdav;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import com.selrano.android.amazeplayer.cache.CacheKeyKt;
import com.selrano.android.amazeplayer.cache.NetworkRoot;
import com.selrano.android.amazeplayer.item.MediaItem;
import com.selrano.android.amazeplayer.item.ShareItem;
import com.selrano.android.amazeplayer.model.server.ShareServer;
import com.selrano.android.amazeplayer.util.ViewUtils;
import com.selrano.android.callback.DownloadProgressCallback;

import java.io.File;
import java.util.List;

public final class WebDavDevice extends ShareServer implements ShareItem {
  private List<? extends MediaItem> subItems;

  public WebDavDevice() {
    // The no-argument form uses an empty host and no port or path.
    this("", null, null);
  }

  public WebDavDevice(String host, String port, String path) {
    super(host);
    Intrinsics.checkParameterIsNotNull(host, "host");
    setPort(port);
    setPath(path);
  }

  @Override
  public void download(
      File toFile,
      Function0<Unit> onComplete,
      DownloadProgressCallback onProgress) {
    Intrinsics.checkParameterIsNotNull(toFile, "toFile");
  }

  /**
   * Builds an HTTP Basic header value from username:password, with a null part taken as empty, so
   * user bob with no password encodes "bob:". Returns null if ViewUtils.encodeBase64 gives null.
   */
  public final String getAuthorization() {
    StringBuilder builder = new StringBuilder();
    String username = getUsername();
    builder.append(username != null ? username : "").append(':');
    String password = getPassword();
    String builder1 = builder
        .append(password != null ? password : "")
        .toString();
    String auth = ViewUtils.encodeBase64(builder1);
    if (auth != null) {
      return "Basic " + auth;
    } else {
      return null;
    }
  }

  @Override
  public String getDefaultUserName() {
    return "anonymous";
  }

  @Override
  public String getDisplayName() {
    // An alias wins; otherwise host followed by path, e.g. host nas and path /media give
    // nas/media, and a null path adds nothing.
    String alias = getAlias();
    if (alias == null) {
      StringBuilder builder = new StringBuilder().append(getHost());
      String path = getPath();
      String builder1 = builder.append(path != null ? path : "").toString();
      return builder1;
    }
    return alias;
  }

  public String getIdentifier() {
    return CacheKeyKt.buildCacheKey(this);
  }

  @Override
  public int getItemIndex() {
    return ShareItem.ShareItemDefaults.defaultItemIndex(this);
  }

  @Override
  public MediaItem getParentItem() {
    return NetworkRoot.Companion.getShared();
  }

  @Override
  public String getScheme() {
    // The scheme follows the SSL flag.
    return getSslEnabled() ? "https" : "http";
  }

  @Override
  public String getServerProtocol() {
    return "webdav";
  }

  @Override
  public ShareServer getShareDevice() {
    return this;
  }

  @Override
  public List<MediaItem> getSubItems() {
    // Unchecked cast of the stored list; it stays null until setSubItems is called.
    return (List<MediaItem>) subItems;
  }

  @Override
  public boolean isDirectory() {
    return true;
  }

  @Override
  public boolean isVideo() {
    return false;
  }

  @Override
  public void listFiles(
      Function2<? super List<? extends Object>, ? super Throwable, Unit> block
  ) {
    Intrinsics.checkParameterIsNotNull(block, "completion");
    // Credentials stay out of the URL; they travel in the Authorization header that the lister
    // adds.
    String url = getUrlWithoutAuth().toString();
    Intrinsics.checkExpressionValueIsNotNull(url, "this.urlWithoutAuth.toString()");
    new WebDavFileLister(this, url).list(block);
  }

  @Override
  public void setSubItems(List<? extends MediaItem> value) {
    subItems = value;
  }
}
