/*
 * Connects the app to a Dropbox account and exposes it as a media source that can be browsed and
 * streamed. Sign-in takes two steps: signIn starts the OAuth flow, and completeLogin later reads
 * the resulting token, saves it under "access_token" and builds the client. On later launches,
 * silentSignIn rebuilds the client from that saved token. The client field is the shared state:
 * isSignedIn, fetch, openStream and getThumbnail all read it and quietly yield nothing while it is
 * null. fetch pages through a folder listing and turns entries into CloudMediaItems through
 * mapEntries, whose lower-case paths feed later fetch and openStream calls.
 */
package com.selrano.android.amazeplayer.cache;

import com.dropbox.core.DbxDownloader;
import com.dropbox.core.DbxException;
import com.dropbox.core.DbxHost;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.OkHttp3Requestor;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.DbxDownloadStyleBuilder;
import com.dropbox.core.v2.files.DbxUserFilesRequests;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.ThumbnailSize;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.VideoMetadata;
import com.dropbox.core.v2.files.GetThumbnailBuilder;
import com.dropbox.core.v2.files.ListFolderBuilder;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.MediaInfo;
import com.dropbox.core.v2.files.MediaMetadata;
import com.dropbox.core.v2.files.Metadata;

import android.annotation.SuppressLint;
import android.app.Activity;

import io.reactivex.ObservableEmitter;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import common.utils.core.app.AppContextHolder;

import com.selrano.android.amazeplayer.R;
import com.selrano.android.amazeplayer.item.CloudMediaItem;
import com.selrano.android.amazeplayer.item.MediaItem;
import com.selrano.android.amazeplayer.p.SettingsStore;
import com.selrano.android.amazeplayer.util.ObservableUtil;
import com.dropbox.core.android.Auth;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public final class DropboxSource extends SignInDevice {

    public static final Companion Companion = new Companion();

    /**
     * Holds the single instance, built through DropboxFactory on the first getShared call and
     * reused after that.
     */
    private static final Lazy shared = LazyKt.lazy(DropboxFactory.INSTANCE);

    /**
     * Null until createClient succeeds and again after signOut; each network method checks it
     * first, so null means signed out.
     */
    private DbxClientV2 client;

    /**
     * Folders are always kept; files are kept only when their size is above zero and their name
     * passes isVideoOrSubFile, so empty or unsupported files are dropped.
     */
    private final ArrayList<MediaItem> mapEntries(List<? extends Metadata> entries, MediaItem parent) {
        ArrayList<MediaItem> list = new ArrayList<>();

        CloudMediaItem.CloudProvider provider = CloudMediaItem.CloudProvider.dropbox;

        for (Metadata entry : entries) {
            MediaItem mi = null;
            // The lower-case path becomes the item's path; fetch uses it to list a folder's
            // children and openStream uses it to download a file.
            String path = entry.getPathLower();
            if (entry instanceof FolderMetadata) {
                FolderMetadata folder = (FolderMetadata) entry;
                String id = folder.getId();
                String name = folder.getName();
                // Folders get size 0, no thumbnail and zero duration.
                mi = new CloudMediaItem(provider, id, parent, 0L, name, true, null, 0d, path);
            } else if (entry instanceof FileMetadata) {
                FileMetadata file = (FileMetadata) entry;
                long size = file.getSize();
                if (size > 0 && BaseFileItem.Companion.isVideoOrSubFile(file.getName())) {
                    VideoMetadata videoMetadata = null;
                    MediaInfo mediaInfo = file.getMediaInfo();

                    // Media info is present only because fetch asks for it; entries without it, or
                    // with non-video metadata, end up with a duration of 0.
                    MediaMetadata metadata = mediaInfo != null ? mediaInfo.getMetadataValue() : null;
                    if (metadata instanceof VideoMetadata) {
                        videoMetadata = (VideoMetadata) metadata;
                    }
                    long durationMs = 0;
                    if (videoMetadata != null) {
                        Long duration = videoMetadata.getDuration();
                        if (duration != null) {
                            durationMs = duration;
                        }
                    }
                    double durationValue = durationMs;
                    String id = file.getId();
                    long fileSize = file.getSize();
                    String name = file.getName();

                    // Duration arrives in milliseconds and is stored in seconds, for example 90500
                    // ms becomes 90.5; no thumbnail link is stored for Dropbox items.
                    mi = new CloudMediaItem(provider, id, parent, fileSize, name, false, null, durationValue / 1000, path);
                }
            }
            if (mi != null) {
                list.add(mi);
            }
        }
        return list;
    }


    /**
     * Builds the Dropbox client for a token and reports whether the client field is now set. Any
     * exception is swallowed and leaves the field as it was, so the result then reflects a client
     * set earlier.
     */
    private final boolean createClient(String accessToken) {
        try {
            List<ConnectionSpec> scopes = new ArrayList<>();
            // Limits the HTTP client to the modern TLS connection spec.
            scopes.add(ConnectionSpec.MODERN_TLS);

            OkHttpClient.Builder builder = OkHttp3Requestor.defaultOkHttpClientBuilder();
            builder.connectionSpecs(scopes);
            OkHttpClient config = builder.build();

            DbxRequestConfig.Builder requestConfig =
                    DbxRequestConfig.newBuilder(
                            "example-client-android");
            requestConfig.withHttpRequestor(new OkHttp3Requestor(config));
            DbxRequestConfig builtConfig = requestConfig.build();
            String host = System.getProperty("dropbox.host");
            // When the dropbox.host system property is set, it replaces the default hosts, and one
            // host serves all four endpoint roles.
            client = new DbxClientV2(builtConfig, accessToken, host == null ? DbxHost.DEFAULT : new DbxHost(host, host, host, host));
        } catch (Exception ignored) {
        }
        return client != null;
    }

    // Fetches the account display name when no custom name has been set yet
    @SuppressLint("CheckResult")
    private final void loadAccountName() {
        CharSequence customName = getCustomName();
        if (customName == null || customName.length() == 0) {
            // The account lookup runs through AccountLoader. Both consumers ignore what comes
            // back, so the only effect is the name AccountLoader sets, and a failed lookup leaves
            // the name empty.
            ObservableUtil.INSTANCE.createObservable(new AccountLoader(), false).subscribe(SuccessConsumer.instance, ErrorConsumer.instance);
        }
    }

    /**
     * Opens a download of the item's Dropbox path from byte offset to the end of the file. Returns
     * null when signed out or when building or starting the request throws.
     */
    @Override
    public InputStream openStream(CloudMediaItem model, long offset) {
        InputStream is = null;
        try {
            DbxClientV2 dropboxClient = client;
            DbxUserFilesRequests file = dropboxClient != null ? dropboxClient.files() : null;
            DbxDownloadStyleBuilder<FileMetadata> downloadBuilder = null;
            if (file != null) {
                downloadBuilder = file.downloadBuilder(model.getPath());
            }
            if (downloadBuilder != null) {
                downloadBuilder.range(offset);
                if (downloadBuilder != null) {
                    // start performs the request; the returned stream comes from this downloader's
                    // response.
                    DbxDownloader<FileMetadata> resp = downloadBuilder.start();
                    if (resp != null) {
                        is = resp.getInputStream();
                    }
                }
            }


        } catch (Exception ignored) {

        }

        return is;
    }

    @Override
    public void signIn(Activity activity) {
        // Launches the Dropbox OAuth flow with the app key from resources; the token arrives only
        // later, when completeLogin is called.
        Auth.startOAuth2Authentication(activity, AppContextHolder.getApp(this).getString(R.string.drop_box_id));
    }

    /**
     * Lists every entry of the parent's folder and hands the mapped items to handler exactly once.
     * After all pages are read, it passes a null error. If a call fails, it passes the items
     * gathered so far with the exception. When signed out, it passes an empty list and a null
     * error.
     */
    @Override
    public void fetch(MediaItem parent, Function2<? super List<? extends MediaItem>, ? super Throwable, Unit> handler) {
        CloudMediaItem mi = parent instanceof CloudMediaItem ? (CloudMediaItem) parent : null;
        String token = null;
        if (mi != null) {
            token = mi.getPath();
        }
        // A parent that is not a cloud item, or that has no path, lists the root, which the
        // Dropbox API addresses with an empty path.
        if (token == null) {
            token = "";
        }
        String path = token;

        List<MediaItem> result = new ArrayList<>();
        // Set once the catch branch has already reported, so the finally block does not report a
        // second time.
        boolean cancelled = false;
        try {
            DbxClientV2 dropboxClient = client;
            if (dropboxClient != null) {
                ListFolderBuilder listBuilder = dropboxClient.files().listFolderBuilder(path);
                // Media info is requested so mapEntries can read video durations; each page holds
                // at most 100 entries.
                listBuilder.withIncludeMediaInfo(Boolean.valueOf(true));
                listBuilder.withLimit(Long.valueOf(100));
                ListFolderResult r = listBuilder.start();

                while (true) {
                    List<Metadata> entries = r.getEntries();
                    result.addAll(this.mapEntries(entries, parent));
                    // Keeps following the cursor until the server reports no more pages, so large
                    // folders are read in full.
                    if (r.getHasMore()) {
                        r = dropboxClient.files().listFolderContinue(r.getCursor());
                    } else {
                        break;
                    }
                }
            }

        } catch (Exception e) {
            cancelled = true;
            handler.invoke(result, e);
        } finally {
            if (!cancelled) {
                handler.invoke(result, null);
            }
        }
    }

    /**
     * Requests a 640x480 thumbnail for a Dropbox path and returns the started download, or null
     * when signed out or when the request throws.
     */
    public final DbxDownloader<FileMetadata> getThumbnail(String path) {
        DbxClientV2 dropboxClient = client;
        if (dropboxClient != null) {
            try {
                GetThumbnailBuilder thumbnailBuilder = dropboxClient.files().getThumbnailBuilder(path);
                thumbnailBuilder.withSize(ThumbnailSize.W640H480);
                return thumbnailBuilder.start();
            } catch (Throwable ignored) {

            }
        }

        return null;
    }


    @Override
    public void signOut(Activity activity) {
        super.signOut(activity);

        // Dropping both the client and the saved token makes isSignedIn false now and stops
        // silentSignIn from restoring the session later.
        client = null;
        SettingsStore.INSTANCE.remove("access_token");

        changeSignState();
    }

    /**
     * Finishes the flow begun by signIn and returns false when no token is available. Otherwise it
     * saves the token, builds the client, fetches the account name if the client was built, and
     * notifies listeners. It returns true even when the client could not be built, so isSignedIn
     * gives the real state.
     */
    public final boolean completeLogin() {
        String s = Auth.getOAuth2Token();

        if (s != null) {
            SettingsStore.INSTANCE.put("access_token", s);
            if (createClient(s)) {
                loadAccountName();
            }

            changeSignState();
            return true;
        }
        return false;
    }


    @Override
    public void silentSignIn(Activity activity) {
        // Reuses the token saved by completeLogin; with none saved, no client is built, yet
        // listeners are still notified at the end.
        String token = SettingsStore.INSTANCE.getString("access_token", "");
        if (token.length() > 0) {
            if (createClient(token)) {
                loadAccountName();
            }
        }
        changeSignState();
    }

    @Override
    public String getIdentifier() {
        String dropbox = AppContextHolder.getApp(this).getString(R.string.dropbox);
        return dropbox;
    }

    @Override
    public int getLogoResId() {
        return R.drawable.ic_logo_dropbox;
    }

    @Override
    public boolean isSignedIn() {
        return client != null;
    }

    /**
     * Reads the client when it runs rather than when it was created, so a sign-out before then
     * means no name is loaded. A DbxException is rethrown unchecked because invoke cannot declare
     * it.
     */
    private final class AccountLoader implements Function1<ObservableEmitter<Unit>, Unit> {
        @Override
        public Unit invoke(ObservableEmitter<Unit> emitter) {
            DbxClientV2 dropboxClient = client;
            if (dropboxClient != null) {
                try {
                    setCustomName(dropboxClient.users().getCurrentAccount().getName().getDisplayName());
                } catch (DbxException e) {
                    throw new RuntimeException(e);
                }
            }
            return Unit.INSTANCE;
        }
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Returns the one shared instance, creating it on first use.
         */
        public final DropboxSource getShared() {
            return (DropboxSource) shared.getValue();
        }
    }

}
