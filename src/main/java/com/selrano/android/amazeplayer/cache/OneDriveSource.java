/*
 * Connects the player to a OneDrive account through the OneDrive SDK. A lazily created singleton
 * keeps the signed-in client in an AtomicReference, and isSignedIn only checks whether that
 * reference is set. Interactive and silent sign-in both build the client with a Microsoft account
 * authenticator and store it on success. Sign-out clears it, and login outcomes and sign-out each
 * call changeSignState(). fetch walks every page of a folder's children through parseItems, and
 * openStream downloads an item's content, optionally from a byte offset.
 */
package com.selrano.android.amazeplayer.cache;

import android.app.Activity;

import common.utils.core.app.AppContextHolder;

import com.onedrive.sdk.authentication.MSAAuthenticator;
import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.core.DefaultClientConfig;
import com.onedrive.sdk.core.IClientConfig;
import com.onedrive.sdk.extensions.IDriveRequestBuilder;
import com.onedrive.sdk.extensions.IItemCollectionPage;
import com.onedrive.sdk.extensions.IItemRequestBuilder;
import com.onedrive.sdk.extensions.IItemStreamRequest;
import com.onedrive.sdk.extensions.IItemStreamRequestBuilder;
import com.onedrive.sdk.extensions.IOneDriveClient;
import com.onedrive.sdk.extensions.Item;
import com.onedrive.sdk.extensions.OneDriveClient;
import com.onedrive.sdk.extensions.Thumbnail;
import com.onedrive.sdk.extensions.ThumbnailSet;
import com.onedrive.sdk.extensions.Video;
import com.onedrive.sdk.http.BaseCollectionPage;
import com.onedrive.sdk.logger.ILogger;
import com.onedrive.sdk.logger.LoggerLevel;
import com.onedrive.sdk.options.HeaderOption;
import com.onedrive.sdk.options.Option;

import io.reactivex.ObservableEmitter;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import com.selrano.android.amazeplayer.R;
import com.selrano.android.amazeplayer.item.CloudMediaItem;
import com.selrano.android.amazeplayer.item.MediaItem;
import com.selrano.android.amazeplayer.util.ObservableUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Browses and streams the files of a OneDrive account.
 */
public final class OneDriveSource extends SignInDevice {

    public static final OneDriveSourceHolder sharedHolder = new OneDriveSourceHolder();

    private static final Lazy<OneDriveSource> lazyInstance;

    /**
     * Null while signed out. It is set only by a successful login, cleared by signOut, and read
     * without locking by every request.
     */
    private final AtomicReference<IOneDriveClient> client;

    static {
        // The singleton is created on the first getValue(), not at class load.
        lazyInstance = LazyKt.lazy(OneDriveSourceFactory.INSTANCE);
    }

    public static final class OneDriveSourceHolder {

        public final OneDriveSource getInstance() {
            return getLazyInstance().getValue();
        }

    }

    static final class OneDriveSourceFactory extends Lambda<OneDriveSource> implements Function0<OneDriveSource> {
        public static final OneDriveSourceFactory INSTANCE = new OneDriveSourceFactory();

        OneDriveSourceFactory() {
            super(0);
        }

        @Override
        public final OneDriveSource invoke() {
            return new OneDriveSource();
        }
    }

    public static final Lazy<OneDriveSource> getLazyInstance() {
        return lazyInstance;
    }

    public OneDriveSource() {
        client = new AtomicReference<>();
    }

    /**
     * Authenticator whose client id comes from the one_drive_id string resource and which requests
     * the three listed scopes.
     */
    public static final class OneDriveConfig extends MSAAuthenticator {

        OneDriveConfig() {
        }

        @Override
        public String getClientId() {
            return AppContextHolder.getApp(this).getString(R.string.one_drive_id);
        }

        @Override
        public String[] getScopes() {
            return new String[]{
                    "onedrive.readwrite",
                    "onedrive.appfolder",
                    "wl.offline_access"
            };
        }
    }

    /**
     * Each call builds a new configuration with a new authenticator and lowers SDK logging to
     * errors only.
     */
    private IClientConfig createConfig() {
        IClientConfig config = DefaultClientConfig.createWithAuthenticator(new OneDriveConfig());

        ILogger logger = config.getLogger();
        logger.setLoggingLevel(LoggerLevel.Error);
        return config;
    }

    /**
     * A failed login calls changeSignState() but leaves any existing client in place. A successful
     * login stores the new client before calling changeSignState(), so isSignedIn already reports
     * true at that point.
     */
    private synchronized void startLogin(Activity activity) {
        ICallback<IOneDriveClient> callback = new ICallback<IOneDriveClient>() {

            @Override
            public void failure(ClientException error) {
                changeSignState();
            }

            @Override
            public void success(IOneDriveClient result) {
                Intrinsics.checkParameterIsNotNull(result, "result");
                client.set(result);
                changeSignState();
            }
        };

        OneDriveClient.Builder builder = new OneDriveClient.Builder();
        builder.fromConfig(createConfig());

        builder.loginAndBuildClient(activity, callback);
    }

    /**
     * Converts one page of drive items and returns null when the page has no list, which callers
     * skip. Entries without id or name are dropped. Folders are kept whatever their size; files
     * are kept only when their size is positive and their name passes isVideoOrSubFile.
     */
    private List<CloudMediaItem> parseItems(IItemCollectionPage page, MediaItem parent) {
        List<Item> items = page.getCurrentPage();
        if (items != null) {
            List<CloudMediaItem> results = new ArrayList();
            for (Item item : items) {
                String id = item.id;
                if (id != null) {
                    String name = item.name;
                    if (name != null) {
                        Long srcSize = item.size;
                        long size = srcSize != null ? srcSize.longValue() : 0;

                        CloudMediaItem newItem;
                        if (item.folder != null) {
                            newItem = new CloudMediaItem(CloudMediaItem.CloudProvider.oneDrive,
                                    id, parent, size, name, true, null, 0, null, 448, null);
                        } else {
                            if (size <= 0 || !BaseFileItem.Companion.isVideoOrSubFile(name))
                                continue;

                            Video video = item.video;
                            long srcDuration = 0;
                            if (video != null) {
                                Long duration = video.duration;
                                if (duration != null) {
                                    srcDuration = duration.longValue();
                                }
                            }
                            // The duration is divided by 1000, so 90500 becomes 90.5; a missing
                            // video facet or duration gives 0.
                            double duration = srcDuration / 1000.0;
                            BaseCollectionPage<ThumbnailSet, ?> thumbnails = item.thumbnails;
                            Intrinsics.checkExpressionValueIsNotNull(thumbnails, "item.thumbnails");
                            // Only the medium thumbnail of the first set is used, otherwise the
                            // URL stays null. A null thumbnails collection makes the check above
                            // throw, which fails the whole fetch, so fetch must expand thumbnails.
                            ThumbnailSet thumbnail = CollectionsKt.firstOrNull(thumbnails.getCurrentPage());
                            String urlString = null;
                            if (thumbnail != null) {
                                Thumbnail currentSize = thumbnail.medium;
                                if (currentSize != null) {
                                    urlString = currentSize.url;
                                }
                            }
                            newItem = new CloudMediaItem(CloudMediaItem.CloudProvider.oneDrive,
                                    id, parent, size, name, false, urlString, duration, null, 288, null);
                        }
                        results.add(newItem);
                    }
                }
            }
            return results;
        }
        return null;
    }

    /**
     * Request root of the current client's drive, or null when no client is stored.
     */
    public final IDriveRequestBuilder getServiceClient() {
        IOneDriveClient currentClient = client.get();
        return currentClient != null ? currentClient.getDrive() : null;
    }

    @Override
    public InputStream openStream(CloudMediaItem channel, long offset) {
        Intrinsics.checkParameterIsNotNull(channel, "model");

        // An offset of 0 sends no Range header; an offset of 1024 sends bytes=1024-, asking for
        // the content from that byte to the end.
        String range = null;
        if (offset != 0) {
            range = "bytes=" + offset + "-";
        }

        // Reads the shared singleton's client rather than this object's field. With no client
        // every builder stays null and the method returns null.
        IDriveRequestBuilder itemCollection = sharedHolder.getInstance().getServiceClient();
        IItemStreamRequest request;
        {
            IItemRequestBuilder requestBuilder = itemCollection != null ? itemCollection.getItems(channel.getId()) : null;
            IItemStreamRequestBuilder contentBuilder = requestBuilder != null ? requestBuilder.getContent() : null;
            if (range == null) {
                request = contentBuilder != null ? contentBuilder.buildRequest() : null;
            } else {
                request = contentBuilder != null
                        ? contentBuilder.buildRequest(CollectionsKt.<Option>listOf(new HeaderOption("Range", range))) : null;
            }
        }

        Object result;
        try {
            // Synchronous request; the returned stream is handed to the caller to read and close.
            result = request != null ? request.get() : null;
        } catch (Throwable th) {
            // any failure while opening the stream yields no stream
            result = null;
        }
        return (InputStream) result;
    }

    @Override
    public void silentSignIn(Activity activity) {

        final class SilentSignIn extends Lambda implements Function1 {
            SilentSignIn() {
                super(1);
            }

            public final void execute(ObservableEmitter<Unit> emitter) {
                Intrinsics.checkParameterIsNotNull(emitter, "it");

                try {
                    IClientConfig config = createConfig();
                    // The authenticator has to be initialized with the config's executors, HTTP
                    // provider, activity and logger before loginSilent is called.
                    config.getAuthenticator().init(config.getExecutors(), config.getHttpProvider(), activity, config.getLogger());

                    // The full login path runs only when loginSilent returns a result and an
                    // activity was given. Every error in this block is swallowed, so a failed
                    // silent sign-in changes nothing.
                    if (config.getAuthenticator().loginSilent() != null) {
                        if (activity != null) {
                            startLogin(activity);
                        }
                    }
                } catch (Throwable e) {
                }
            }

            @Override
            public Object invoke(Object o) {
                execute((ObservableEmitter<Unit>) o);
                return Unit.INSTANCE;
            }
        }

        // subscribe() without an observer starts the work and ignores its outcome.
        ObservableUtil.INSTANCE.createObservable(new SilentSignIn(), false).subscribe();
    }

    @Override
    public void signIn(Activity activity) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");

        // Interactive login; the outcome arrives later through the callbacks built in startLogin.
        startLogin(activity);
    }

    @Override
    public void signOut(Activity activity) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");

        super.signOut(activity);

        // The base sign-out has already run. Logout failures, including a NullPointerException
        // when no client exists, are ignored, and the finally block clears the client in every
        // case before changeSignState() runs.
        try {
            IOneDriveClient currentClient = client.get();
            currentClient.getAuthenticator().logout();
        } catch (Exception e) {
        } finally {
            client.set(null);
        }

        changeSignState();
    }

    @Override
    public void fetch(MediaItem parent, Function2<? super List<? extends MediaItem>, ? super Throwable, Unit> handler) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        Intrinsics.checkParameterIsNotNull(handler, "handler");

        CloudMediaItem cloudMediaItem = null;
        if (parent instanceof CloudMediaItem)
            cloudMediaItem = (CloudMediaItem) parent;

        List<CloudMediaItem> items = new ArrayList();
        Exception error = null;
        try {
            String id = cloudMediaItem != null ? cloudMediaItem.getId() : null;
            // A parent that is not a CloudMediaItem, or that has no id, lists the drive root.
            if (id == null)
                id = "root";

            IOneDriveClient currentClient = client.get();
            // With no client this check throws, and the catch passes the handler an empty list
            // together with that error.
            Intrinsics.checkExpressionValueIsNotNull(currentClient, "mClient.get()");
            IItemRequestBuilder requestBuilder = currentClient.getDrive().getItems(id);
            Intrinsics.checkExpressionValueIsNotNull(requestBuilder, "requestBuilder");
            // parseItems needs the expanded thumbnails; select limits each item to the fields read
            // there, and top caps each page at 100 entries.
            IItemCollectionPage result = requestBuilder.getChildren().buildRequest().expand("thumbnails")
                    .select("id,name,thumbnails,video,size,folder,createdBy,contentType").top(100).get();
            Intrinsics.checkExpressionValueIsNotNull(result, "requestBuilder.children.…(DRIVE_RESULTS_MAX).get()");
            List<CloudMediaItem> list = parseItems(result, parent);
            if (list != null)
                items.addAll(list);

            // Follows nextPage links until none is left, so a folder of 250 entries takes three
            // requests. If a later page fails, the items from earlier pages are still passed along
            // with the error.
            while (result.getNextPage() != null) {
                result = result.getNextPage().buildRequest().get();
                Intrinsics.checkExpressionValueIsNotNull(result, "result.nextPage.buildRequest().get()");
                list = parseItems(result, parent);
                if (list != null)
                    items.addAll(list);
            }
        } catch (Exception ex) {
            error = ex;
        }
        // Called once per fetch, on the calling thread; the error is null only when every page
        // succeeded.
        handler.invoke(items, error);
    }


    @Override
    public String getIdentifier() {
        // The localized one_drive label serves as this source's identifier.
        String one_drive = AppContextHolder.getApp(this).getString(R.string.one_drive);
        Intrinsics.checkExpressionValueIsNotNull(one_drive, "app.getString(R.string.one_drive)");
        return one_drive;
    }

    @Override
    public int getLogoResId() {
        return R.drawable.ic_logo_one_drive;
    }

    @Override
    public boolean isSignedIn() {
        // Signed in only means a client is stored; no token is checked here.
        return client.get() != null;
    }
}
