/*
 * Controls playback on a UPnP media renderer from a single, lazily created instance that holds the
 * chosen device, a playing flag and the data source of the current media item. setMediaItem opens
 * a data source for the item, sends a SetAVTransportURI SOAP request that points the renderer at a
 * URL on the local cast HTTP server, then subscribes to AVTransport events with a callback path on
 * that same server. togglePlayback sends Pause or Play depending on the flag, which only
 * updatePlayingState changes. Device discovery reports found and lost renderers on an event bus,
 * and setDevice must be called before any request can reach a renderer.
 */
package com.selrano.android.amazeplayer.cast;

import android.annotation.SuppressLint;

import com.hwangjr.rxbus.RxBus;

import io.reactivex.ObservableEmitter;

import com.selrano.android.amazeplayer.item.LocalFileItem;
import com.selrano.android.amazeplayer.item.PlayableItem;
import com.selrano.android.amazeplayer.manager.share.upnp.ServiceInfo;
import com.selrano.android.amazeplayer.manager.share.upnp.UPnPDevice;
import com.selrano.android.amazeplayer.manager.share.upnp.UPnPDiscovery;
import com.selrano.android.amazeplayer.manager.share.upnp.XmlDocumentHelper;
import com.selrano.android.amazeplayer.model.server.ShareServer;
import com.selrano.android.amazeplayer.util.ObservableUtil;
import com.selrano.android.amazeplayer.util.ViewUtils;
import com.selrano.android.player.stream.AndroidMediaDataSource;
import com.selrano.android.player.stream.IMediaDataSource;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * With no device set, sendAction reports "Device not found" and subscribeToEvents reports "Service
 * not found" to the callback when one is given, and no request is made.
 */
public final class CastTVManager {
  public static final Companion Companion = new Companion(null);

  /**
   * Key used to find the AVTransport service in the device's service map; the same string is the
   * discovery search target.
   */
  private static final String SERVICE_AV_TRANSPORT = "urn:schemas-upnp-org:service:AVTransport:1";

  /**
   * The three states below are compared against the upper-cased state in updatePlayingState.
   */
  private static final String STATE_PLAYING = "PLAYING";
  private static final String STATE_PAUSED = "PAUSED_PLAYBACK";
  private static final String STATE_STOPPED = "STOPPED";

  /**
   * Null until setDevice is called, and null again after release.
   */
  private UPnPDevice device;
  /**
   * Starts false, so the first togglePlayback sends Play.
   */
  private boolean playing;
  /**
   * Stays null when the item creates no source and is not a LocalFileItem.
   */
  private IMediaDataSource dataSource;

  /**
   * Serializes only the envelope element, with the action inside s:Body. postElement must come
   * from the same document, because DOM appendChild rejects nodes owned by another document.
   */
  private String buildSoapEnvelope(Document document, Element postElement) {
    Element envelope = document.createElement("s:Envelope");
    Element body = document.createElement("s:Body");

    envelope.setAttribute("s:encodingStyle", "http://schemas.xmlsoap.org/soap/encoding/");
    envelope.setAttribute("xmlns:s", "http://schemas.xmlsoap.org/soap/envelope/");

    body.appendChild(postElement);
    envelope.appendChild(body);

    return XmlDocumentHelper.Companion.getLazyInstance().elementToString(envelope);
  }

  /**
   * For "Pause" this yields an element u:Pause whose xmlns:u is the AVTransport service type.
   * SetVolume and GetVolume get the RenderingControl service type instead.
   */
  private Element createAction(Document document, String actionName) {
    Element action = document.createElement("u:" + actionName);

    String namespace = "urn:schemas-upnp-org:service:AVTransport:1";

    if (Intrinsics.areEqual(actionName, "SetVolume") || Intrinsics.areEqual(actionName, "GetVolume")) {
      namespace = "urn:schemas-upnp-org:service:RenderingControl:1";
    }

    if (action != null) {
      action.setAttribute("xmlns:u", namespace);
    }

    return action;
  }

  /**
   * Sends a UPnP event SUBSCRIBE to the AVTransport event URL, asking the renderer to post events
   * to /tvCallback on the cast server for 3600 seconds.
   */
  private void subscribeToEvents(Function2<? super Response, ? super Throwable, Unit> callback) {
    UPnPDevice tvDevice = this.device;
    HashMap<String, ServiceInfo> services;
    ServiceInfo serviceInfo;
    String eventSubUrl;

    // A missing device, service map, service or event URL anywhere in this chain leaves
    // eventSubUrl null and leads to the "Service not found" branch.
    if (tvDevice != null && (services = tvDevice.getServices()) != null && (serviceInfo = services.get(SERVICE_AV_TRANSPORT)) != null) {
      eventSubUrl = serviceInfo.getEventSubUrl();
    } else {
      eventSubUrl = null;
    }

    if (tvDevice != null && eventSubUrl != null) {
      String finalEventSubUrl = eventSubUrl;

      // 第二个参数使用默认值
      ObservableUtil.INSTANCE.createObservable(new Function1<ObservableEmitter<Unit>, Unit>() {

        @Override
        public Unit invoke(ObservableEmitter<Unit> ignoredEmitter) {
          String deviceUrl;
          Object response = null;

          try {
            // The relative event URL from the service description is joined onto the device's base
            // URL.
            deviceUrl = ViewUtils.appendPath(tvDevice.getUrl().toString(), finalEventSubUrl);

            //  构建请求上下文环境
            RequestBody body = RequestBody.create(MediaType.parse("text/strings; charset=utf-8"),
                "_urn:schemas-upnp-org:service:AVTransport_event HTTP/1.1");

            Request.Builder requestBuilder = new Request.Builder();

            requestBuilder.url(deviceUrl);

            String callbackUrl = ViewUtils.appendPath(CastHttpServer.Companion.getInstance().getBaseUrl(), "/tvCallback");

            // SUBSCRIBE is not a standard HTTP verb; OkHttp's method() accepts it along with a
            // body.
            requestBuilder.method("SUBSCRIBE", body);
            requestBuilder.addHeader("CALLBACK", "<" + callbackUrl + ">");
            requestBuilder.addHeader("TIMEOUT", "Second-3600");
            requestBuilder.addHeader("NT", "upnp:event");

            // execute() blocks until the renderer answers or the call throws. The catch below
            // keeps all failures, so response ends up as either a Response or a Throwable.
            response = new OkHttpClient().newCall(requestBuilder.build()).execute();
          } catch (Throwable t) {
            // 返回创建一个异常实例对象
            response = t;
          } finally {
            // 成功时回调结果,失败时回调异常
            if (!(response instanceof Throwable)) {
              // The callback runs before close, so it has to read anything it needs from the
              // response during the call.
              if (callback != null) {
                // 转换为目标结果值
                callback.invoke((Response) response, null);
              }
              // The callback has had the response; closing it frees its connection.
              ((Response) response).close();
            } else {
              if (callback != null) {
                // 转换为目标异常值
                Throwable exceptionOrNull = (Throwable) response;

                callback.invoke(null, exceptionOrNull);
              }
            }
          }
          return Unit.INSTANCE;
        }
      }, true).subscribe();
    } else if (callback != null) {
      callback.invoke(null, new Error("Service not found"));
    }
  }

  /**
   * Both lookups below happen before the request is built; a missing device or service ends the
   * method after at most one callback.
   */
  private synchronized void sendAction(final String body, String serviceName, final String soapAction, final Function2<? super Response, ? super Throwable, Unit> callback) {
    final ServiceInfo service;
    UPnPDevice tvDevice = this.device;

    if (tvDevice != null) {
      service = tvDevice.getServices().get(serviceName);

      if (service == null) {
        if (callback != null) {
          callback.invoke(null, new Error("Service not found"));
        }

        return;
      }
    } else {
      if (callback != null) {
        callback.invoke(null, new Error("Device not found"));
      }

      return;
    }

    // 第二个参数使用默认值
    ObservableUtil.INSTANCE.createObservable(new Function1<ObservableEmitter<Unit>, Unit>() {

      @Override
      public Unit invoke(ObservableEmitter<Unit> ignoredEmitter) {
        String url;

        Object response = null;

        try {
          // The request goes to the service's control URL, resolved against the device's base URL.
          url = ViewUtils.appendPath(tvDevice.getUrl().toString(), service.getControlUrl());

          // 构建请求上下文环境
          MediaType mediaType = MediaType.parse("xml:application/xml; charset=utf-8");
          Request.Builder requestBuilder = new Request.Builder();

          requestBuilder.url(url);
          // Callers pass the SOAPAction value with quotes included, in the form
          // "serviceType#ActionName".
          requestBuilder.addHeader("Soapaction", soapAction);
          requestBuilder.addHeader("Content-Type",
              "text/xml;charset=\"utf-8\"");
          requestBuilder.post(RequestBody.create(mediaType, body));

          //  网络请求
          response = new OkHttpClient().newCall(requestBuilder.build()).execute();
        } catch (Throwable t) {
          // 返回创建一个异常实例对象
          response = t;
        } finally {
          // 成功时回调结果,失败时回调异常
          if (!(response instanceof Throwable)) {
            // The success path mirrors subscribeToEvents: the callback sees the open response,
            // then it is closed.
            if (callback != null) {
              // 转换为目标结果值
              callback.invoke((Response) response, null);
            }
            // The callback has had the response; closing it frees its connection.
            ((Response) response).close();
          } else {
            if (callback != null) {
              // 转换为目标异常值
              Throwable exceptionOrNull = (Throwable) response;

              callback.invoke(null, exceptionOrNull);
            }
          }
        }
        return Unit.INSTANCE;
      }
    }, true).subscribe();
  }

  /**
   * Title, id, artist and class are fixed values. Only the date and the resource URL change
   * between calls. The markup is written with raw angle brackets; setTextContent escapes it once.
   */
  private String buildDidlMetadata(String urlString) {
    // The date comes from getCurrentTime and the URL is inserted as given inside the res element.
    return "<?xml version=\"1.0\"?>" +
        "<DIDL-Lite " +
        "xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" " +
        "xmlns:dc=\"http://purl.org/dc/elements/1.1/\" " +
        "xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\" " +
        "xmlns:dlna=\"urn:schemas-dlna-org:metadata-1-0/\"" +
        ">" +
        "<item id=\"id\" parentID=\"0\" restricted=\"0\">" +
        "<dc:title>name</dc:title>" +
        "<upnp:artist>unknow</upnp:artist>" +
        "<upnp:class>object.item.videoItem</upnp:class>" +
        "<dc:date>" + this.getCurrentTime() + "</dc:date>" +
        "<res protocolInfo=\"http-get:*:*/*:*\"  >" + urlString + "</res>" +
        "</item>" +
        "</DIDL-Lite>";

  } // End of Method
  /**
   * Builds a SetAVTransportURI body. Its arguments are appended in the order InstanceID,
   * CurrentURI, CurrentURIMetaData, which is the order the AVTransport action declares them.
   */
  private String createSetUriAction(String uri) {
    //  获取文档构造器
    Document ownerDocument = XmlDocumentHelper.Companion.createDocument();

    Element instanceId = ownerDocument.createElement("InstanceID");

    instanceId.setTextContent("0");

    Element currentUri = ownerDocument.createElement("CurrentURI");

    currentUri.setTextContent(uri);

    Element currentURIMetaData = ownerDocument.createElement("CurrentURIMetaData");

    // The whole DIDL-Lite string becomes text, so it is escaped into the request rather than
    // nested as elements.
    currentURIMetaData.setTextContent(this.buildDidlMetadata(uri));

    Element setUriAction = this.createAction(ownerDocument, "SetAVTransportURI");

    // 保存节点Id
    setUriAction.appendChild(instanceId);

    // 存放当前URI
    setUriAction.appendChild(currentUri);

    // 保存MetaData元数据
    setUriAction.appendChild(currentURIMetaData);

    return this.buildSoapEnvelope(ownerDocument, setUriAction);

  } // End of Method

  /**
   * Neither sendPause nor sendPlay changes the playing flag; EmptyCallback and a null callback
   * both ignore the result.
   */
  private void sendPause() {
    this.sendAction(this.buildPauseAction(), SERVICE_AV_TRANSPORT,
        "\"urn:schemas-upnp-org:service:AVTransport:1#Pause\"", EmptyCallback.instance);

  } // End of Method
  private void sendPlay() {
    this.sendAction(this.buildPlayAction(), SERVICE_AV_TRANSPORT,
        "\"urn:schemas-upnp-org:service:AVTransport:1#Play\"", null);
  } // End of Method

  /**
   * Formats the current time as yyyy-MM-dd HH:mm:ss in the default time zone, with no explicit
   * locale.
   */
  @SuppressLint("SimpleDateFormat")
  private String getCurrentTime() {
    // 获取当前时间
    Date date = new Date();

    // 转换为字符串
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    String data = dateFormat.format(date);

    // 返回当前时间
    return data;

  } // End of Method

  /**
   * Pause carries only InstanceID 0, the renderer's default transport instance.
   */
  private String buildPauseAction() {
    // 获取文档构造器
    Document ownerDocument = XmlDocumentHelper.Companion.createDocument();

    // 生成指定节点的元素
    Element pause = this.createAction(ownerDocument, "Pause");

    // 保存节点Id
    Element instanceId = ownerDocument.createElement("InstanceID");

    instanceId.setTextContent("0");

    pause.appendChild(instanceId);

    // 返回最终的Pause动作
    return this.buildSoapEnvelope(ownerDocument, pause);

  } // End of Method

  /**
   * Play sends InstanceID 0 and Speed 1 for normal speed, appended in that order.
   */
  private String buildPlayAction() {
    // 获取文档构造器
    Document ownerDocument = XmlDocumentHelper.Companion.createDocument();

    // 生成指定节点的元素
    Element play = this.createAction(ownerDocument, "Play");

    // 保存节点Id
    Element instanceId = ownerDocument.createElement("InstanceID");

    instanceId.setTextContent("0");

    // 播放速度
    Element speed = ownerDocument.createElement("Speed");

    speed.setTextContent("1");

    // 将数据加入到最终的TEXT中
    play.appendChild(instanceId);
    play.appendChild(speed);

    // 返回最终的Play动作
    return this.buildSoapEnvelope(ownerDocument, play);

  } // End of Method

  /**
   * Null before the first setMediaItem, after release, or when no source could be created.
   */
  public IMediaDataSource getDataSource() {
    return dataSource;
  }

  /**
   * An IOException while closing or creating the source stops the method before any request is
   * sent. The two requests at the end pass no callback, so their failures are dropped.
   */
  public void setMediaItem(PlayableItem item) throws IOException {
    // A source left open by an earlier cast is closed before it is replaced.
    if (dataSource != null) {
      dataSource.closeStream();
    }
    dataSource = item.createDataSource();
    if (dataSource == null) {
      // Only local files get a fallback source; other items that return null leave dataSource
      // null.
      if (item instanceof LocalFileItem) {
        dataSource = new AndroidMediaDataSource(((LocalFileItem) item).getFile());
      }
    }

    String url = CastHttpServer.Companion.getInstance().getBaseUrl() + "/" + item.getDisplayName();

    this.sendAction(this.createSetUriAction(url),
        SERVICE_AV_TRANSPORT, "\"urn:schemas-upnp-org:service:AVTransport:1#SetAVTransportURI\"", null);

    // Subscription follows the URI request, so state events can start flowing for the new item.
    this.subscribeToEvents(null);
  }

  /**
   * Replaces the target without touching the playing flag or the current data source.
   */
  public void setDevice(UPnPDevice device) {
    this.device = device;
  }

  /**
   * The comparison is case-insensitive. PAUSED_PLAYBACK and STOPPED (the end of the video) clear the
   * flag, so the next toggle sends Play; other states leave it as it was. A null state throws.
   */
  public void updatePlayingState(String state) {
    String uppercase;

    // toUpperCase uses the default locale.
    uppercase = state.toUpperCase();
    if (Intrinsics.areEqual(uppercase, STATE_PLAYING)) {
      playing = true;
    } else {
      uppercase = state.toUpperCase();
      if (Intrinsics.areEqual(uppercase, STATE_PAUSED) || Intrinsics.areEqual(uppercase, STATE_STOPPED)) {
        playing = false;
      }
    }
  }

  /**
   * Clears the device and data source but leaves the playing flag as it was.
   */
  public void release() {
    if (dataSource != null) {
      dataSource.closeStream();
      dataSource = null;
    }
    device = null;
  }

  /**
   * Stopping first means a repeated call does not leave an earlier discovery running alongside the
   * new one.
   */
  public void startDeviceListener() {
    stopDeviceListener();
    UPnPDiscovery.Companion.getShared().start("urn:schemas-upnp-org:service:AVTransport:1", DeviceCallback.instance);
  }

  public void stopDeviceListener() {
    UPnPDiscovery.Companion.getShared().stop();
  }

  /**
   * Two toggles with no state update in between send the same command twice, because only
   * updatePlayingState flips the flag.
   */
  public void togglePlayback() {
    if (playing) {
      sendPause();
    } else {
      sendPlay();
    }
  }

  /**
   * Adapts discovery results into bus events: servers that are not UPnPDevice are ignored, and
   * isNew false marks the device as removed before it is posted under "cast_devices_update".
   */
  static final class DeviceCallback extends Lambda<Unit> implements Function2<ShareServer, Boolean, Unit> {
    public static final DeviceCallback instance = new DeviceCallback();

    DeviceCallback() {
      super(2);
    }

    public final void onDeviceUpdate(ShareServer server, boolean isNew) {
      if (!(server instanceof UPnPDevice)) {
        server = null;
      }
      UPnPDevice device = (UPnPDevice) server;
      if (device != null) {
        device.setRemoved(!isNew);
        RxBus.get().post("cast_devices_update", device);
      }
    }

    @Override
    public Unit invoke(ShareServer shareServer, Boolean aBoolean) {
      onDeviceUpdate(shareServer, aBoolean);
      return Unit.INSTANCE;
    }
  }

  /**
   * A callback that ignores both the response and the error.
   */
  static final class EmptyCallback extends Lambda<Unit> implements Function2<Response, Throwable, Unit> {
    public static final EmptyCallback instance = new EmptyCallback();

    EmptyCallback() {
      super(2);
    }

    public final void onComplete(Response response, Throwable exception) {
    }

    @Override
    public Unit invoke(Response response, Throwable exception) {
      onComplete(response, exception);
      return Unit.INSTANCE;
    }
  }

  /**
   * get and getInstance both return the one instance held in the Lazy below.
   */
  public static final class Companion {
    static final /* synthetic */ KProperty[] $$delegatedProperties =
        new KProperty[]{Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(Companion.class), "instance",
            "getInstance()Lcom/selrano/android/amazeplayer/cast/CastTVManager;"))};

    private Companion() {

    }

    public Companion(DefaultConstructorMarker marker) {
      this();
    }

    public final CastTVManager get() {
      return getInstance();
    }

    public final CastTVManager getInstance() {
      Lazy<CastTVManager> instanceHolder = CastTVManager.getInstanceHolder();
      Companion companion = CastTVManager.Companion;
      KProperty property = $$delegatedProperties[0];

      return (CastTVManager) instanceHolder.getValue();
    }
  }

  /**
   * The initializer the Lazy calls once to build the manager.
   */
  static final class InstanceFactory extends Lambda<CastTVManager> implements Function0<CastTVManager> {
    public static final InstanceFactory instance = new InstanceFactory();

    InstanceFactory() {
      super(0);
    }

    @Override
    public final CastTVManager invoke() {
      return new CastTVManager();
    }
  }

  /**
   * Kotlin's lazy with no mode given is synchronized, so concurrent first calls still share one
   * instance.
   */
  private static final Lazy<CastTVManager> instance = LazyKt.lazy(InstanceFactory.instance);

  public static final Lazy<CastTVManager> getInstanceHolder() {
    return instance;
  }
}
