/*
 * One entry of a WebDAV folder listing. The factory turns a single PROPFIND response element into
 * a file with its full URL, content type and size. The file then answers name, directory and
 * playability questions from those values. A directory is any entry whose content type contains
 * "directory"; listing it sends a new request through WebDavFileLister with this file's URL and
 * owning device. The name is the last path segment of the URL the factory built from the base URL
 * and the href.
 */
package com.selrano.android.amazeplayer.manager.share.webdav;

import android.net.Uri;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.selrano.android.amazeplayer.manager.share.upnp.UpnpXmlUtils;
import com.selrano.android.amazeplayer.model.server.ServerFile;
import com.selrano.android.amazeplayer.util.ViewUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class WebDavFile implements ServerFile {
  /**
   * Shared factory instance that WebDavFileLister uses to build files from response elements.
   */
  public static final WebDavFileFactory factory = new WebDavFileFactory(null);

  private final String url;
  private final String contentType;
  /**
   * Byte count taken from getcontentlength; it is 0 when that value is absent or not a number.
   */
  private final long size;
  private final WebDavDevice device;

  public WebDavFile(String url, String contentType, long size, WebDavDevice
      device) {
    Intrinsics.checkParameterIsNotNull(url, "url");
    Intrinsics.checkParameterIsNotNull(contentType, "contentType");
    Intrinsics.checkParameterIsNotNull(device, "device");
    this.url = url;
    this.contentType = contentType;
    this.size = size;
    this.device = device;
  }

  @Override
  public long getSize() {
    return this.size;
  }

  public final void listChildren(
      Function2<? super List<? extends Object>, ? super Throwable, Unit> block
  ) {
    Intrinsics.checkParameterIsNotNull(block, "completion");
    new WebDavFileLister(device, url).list(block);
  }

  public final WebDavDevice getDevice() {
    return device;
  }

  public final String getUrl() {
    return url;
  }

  public final boolean isPlayableFile() {
    // A file is playable when it is not a directory and ViewUtils.isVideoFile accepts its name.
    return !isDirectory() && ViewUtils.isVideoFile(getName());
  }

  @Override
  public String getName() {
    Uri uri = Uri.parse(url);
    Intrinsics.checkExpressionValueIsNotNull(uri, "Uri.parse(url)");
    String componentName = uri.getLastPathSegment();
    // A URL with no path segment gives an empty name rather than null.
    if (componentName == null) {
      return "";
    }
    return componentName;
  }

  @Override
  public boolean isDirectory() {
    // Case-sensitive substring match: a type such as httpd/unix-directory counts, while an empty
    // type never does.
    return StringsKt.contains((CharSequence) contentType, (CharSequence) "directory", false);
  }

  @Override
  public String toString() {
    return "davFile title: " + getName() + ", isDirectory: " + isDirectory();
  }

  public static final class WebDavFileFactory {
    private WebDavFileFactory() {
    }

    public WebDavFileFactory(DefaultConstructorMarker marker) {
      this();
    }

    /**
     * Splits on / and drops empty pieces, so trailing slashes are ignored and /dav/Movies/ gives
     * Movies. An href with no non-empty segment, such as /, makes CollectionsKt.last throw.
     */
    private final String lastPathSegment(String href) {
      Iterable txt = StringsKt.split(href, new String[]{"/"}, false, 0);
      ArrayList unboxed = new ArrayList();
      for (Object element : txt) {
        if ((((String) element).length() > 0 ? 1 : 0) != 0) {
          unboxed.add(element);
        }
      }
      return (String) CollectionsKt.last(unboxed);
    }

    /**
     * Keys are matched by case-sensitive substring rather than equality, so a prefixed key such as
     * d:getcontentlength is found. With several matches the first in the map's iteration order
     * wins; no match gives null.
     */
    private final Node findNodeByKey(String key, Map<String, ? extends Node> dict) {
      Map matched = new LinkedHashMap();
      for (Map.Entry entry : dict.entrySet()) {
        if (StringsKt.contains((CharSequence)entry.getKey(), key, false)) {
          matched.put(entry.getKey(), entry.getValue());
        }
      }
      return (Node) CollectionsKt.firstOrNull((Iterable) matched.values());
    }

    public final WebDavFile fromResponse(Element xml, WebDavDevice device, String
        baseURL) {
      Intrinsics.checkParameterIsNotNull(xml, "xml");
      Intrinsics.checkParameterIsNotNull(device, "device");
      Intrinsics.checkParameterIsNotNull(baseURL, "baseURL");
      Node hrefNode = UpnpXmlUtils.findChildByName(xml, "d:href");
      String href = null;
      if (hrefNode != null) {
        href = UpnpXmlUtils.getFirstChildText(hrefNode);
      }
      String href1 = href;
      Node propstatNode = UpnpXmlUtils.findChildByName(xml, "d:propstat");
      Node propNode;
      Map<String, Node> props = null;
      if (propstatNode != null) {
        if ((propNode = UpnpXmlUtils.findChildByName(propstatNode, "d:prop")) !=
                null) {
          props = UpnpXmlUtils.childrenByName(propNode);
        }
      }
      // Entries without a non-blank href or a prop block are skipped by returning null.
      if (href1 == null || StringsKt.isBlank((CharSequence) href1) || props == null) {
        return null;
      }
      Node lenNode = findNodeByKey("getcontentlength", props);
      String str = null;
      if (lenNode != null) {
        str = UpnpXmlUtils.getFirstChildText(lenNode);
      }
      String lenText = str;
      Long parsed;
      long size;
      // A missing or unparsable length becomes 0 rather than failing the entry.
      if (lenText == null || (parsed = StringsKt.toLongOrNull(lenText)) == null) {
        size = 0L;
      } else {
        size = parsed;
      }
      Node nameNode = findNodeByKey("getcontenttype", props);
      String type = null;
      if (nameNode != null) {
        type = UpnpXmlUtils.getFirstChildText(nameNode);
      }
      // A missing type becomes empty, which isDirectory treats as a file.
      if (type == null) {
        type = "";
      }
      // Only the href's last segment is kept and appended to the listing's base URL: base .../dav/
      // with href /dav/Movies/ gives .../dav/ plus Movies.
      String fullURL = ViewUtils.appendPath(baseURL, lastPathSegment(href1));
      return new WebDavFile(fullURL, type, size, device);
    }
  }
}
