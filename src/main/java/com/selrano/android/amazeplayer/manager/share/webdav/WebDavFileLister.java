/*
 * Lists one WebDAV folder. list sends a PROPFIND with Depth 1 to the folder URL and parses the
 * response bytes into WebDavFile entries. The completion callback then gets either that list with
 * a null error, or a null list with an error. The request uses OkHttp's blocking execute on the
 * calling thread, so the completion runs before list returns. Errors are narrowed to two SMBErrors
 * values: the login error for a 401 and the unknown error for everything else.
 */
package com.selrano.android.amazeplayer.manager.share.webdav;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

import com.selrano.android.amazeplayer.manager.share.samba.SMBErrors;
import com.selrano.android.amazeplayer.manager.share.upnp.XmlDocumentHelper;
import com.selrano.android.amazeplayer.util.ViewUtils;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class WebDavFileLister {
  private final WebDavDevice device;
  private final String url;

  public WebDavFileLister(WebDavDevice device, String url) {
    Intrinsics.checkParameterIsNotNull(device, "device");
    Intrinsics.checkParameterIsNotNull(url, "url");
    this.device = device;
    // The URL is made to end in / because parseEntries passes it as the base URL that child names
    // are appended to.
    this.url = !StringsKt.endsWith(url, "/", false) ? ViewUtils.appendPath(url, "/") : url;
  }

  /**
   * Static bridge that lets the local ResponseHandler class call the private parseXml.
   */
  public static final List<WebDavFile> access$parseXml(WebDavFileLister lister, byte[] bytes) {
    return lister.parseXml(bytes);
  }

  private final void propfind(
      Function2<? super byte[], ? super Throwable, Unit> callback) {
    Request.Builder builder = new Request.Builder();
    builder.url(url.toString());
    // Depth 1 asks for the folder and its direct children only, not the whole tree.
    builder.addHeader("Depth", "1");
    // PROPFIND is sent with no request body.
    builder.method("PROPFIND", (RequestBody) null);
    String auth = device.getAuthorization();
    if (auth != null) {
      builder.addHeader("Authorization", auth);
    }
    // A new OkHttpClient is built for each request.
    Call call = new OkHttpClient().newCall(builder.build());
    Object result;
    Throwable failure = null;
    try {
      Response response = call.execute();
      ResponseBody body = response.body();
      // An error status comes with an error page, not a listing: a refused login (401) is the
      // login error, any other the unknown error.
      if (!response.isSuccessful()) {
        response.close();
        throw response.code() == 401 ? SMBErrors.INSTANCE.getLoginError() : SMBErrors.INSTANCE.getUnknownError();
      }
      // A missing body is passed on as null, which list then reports as the unknown error.
      result = body != null ? body.bytes() : null;
    } catch (Throwable error) {
      result = null;
      failure = error;
    }
    ((Function2) callback).invoke(result, failure);
  }

  public final void list(
      Function2<? super List<WebDavFile>, ? super Throwable, Unit> completion) {
    Intrinsics.checkParameterIsNotNull(completion, "completion");
    final class ResponseHandler extends Lambda implements Function2 {
      ResponseHandler() {
        super(2);
      }

      public final void handle(byte[] xml, Throwable error) {
        if (xml != null && error == null) {
          // parseXml returns null when the bytes can't be parsed, and that null list is passed on
          // with no error.
          completion.invoke(WebDavFileLister.access$parseXml(WebDavFileLister.this, xml), null);
        } else {
          // A refused login is passed on; any other error or empty body is reported as the generic
          // unknown error, and the original cause is dropped.
          completion.invoke(null, error == SMBErrors.INSTANCE.getLoginError() ? error : SMBErrors.INSTANCE.getUnknownError());
        }
      }

      @Override
      public Object invoke(Object bytes, Object error) {
        handle((byte[]) bytes, (Throwable) error);
        return Unit.INSTANCE;
      }
    }
    propfind(new ResponseHandler());
  }

  /**
   * Walks the children of the root element, ignoring non-element nodes. count numbers element
   * children only, so whitespace text between responses does not shift which entry is skipped.
   */
  private final List<WebDavFile> parseEntries(NodeList children) {
    List<WebDavFile> files = new ArrayList<>();
    int length = children.getLength();
    int count = 0;
    for (int i = 0; i < length; i++) {
      Node node = children.item(i);
      Element element = node instanceof Element ? (Element) node : null;
      // The first element describes the requested folder itself and is skipped.
      if (element != null && ++count != 1) {
        // Entries the factory rejects are dropped, so the list can be shorter than the number of
        // response elements.
        WebDavFile file = WebDavFile.factory.fromResponse(element, device, url);
        if (file != null) {
          files.add(file);
        }
      }
    }
    return files;
  }

  private final List<WebDavFile> parseXml(byte[] bytes) {
    Document doc = XmlDocumentHelper.Companion.getLazyInstance().parseBytes(bytes);
    if (doc != null) {
      // Entries are read from the document's first child; a null document or no child gives null.
      Node firstChild = doc.getFirstChild();
      if (firstChild != null) {
        NodeList nodeList = firstChild.getChildNodes();
        if (nodeList != null) {
          return parseEntries(nodeList);
        }
      }
    }
    return null;
  }
}
