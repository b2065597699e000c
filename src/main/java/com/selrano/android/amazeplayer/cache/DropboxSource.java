package com.selrano.android.amazeplayer.cache;

import a.b.a.z.k.h;
import a.b.a.z.k.i0;
import a.b.a.z.k.j;
import a.b.a.z.k.j0;
import a.b.a.z.k.l;
import a.b.a.z.k.o;
import a.b.a.z.k.u;
import a.b.a.z.k.w;
import a.b.a.z.k.x;
import a.b.a.z.k.y;

import android.annotation.SuppressLint;
import android.app.Activity;

import c.r;

import com.selrano.android.amazeplayer.R;
import com.selrano.android.amazeplayer.item.CloudMediaItem;
import com.selrano.android.amazeplayer.item.MediaItem;
import com.selrano.android.amazeplayer.p.SettingsStore;
import com.selrano.android.amazeplayer.util.ObservableUtil;
import com.dropbox.core.android.Auth;

import d.k;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Dropbox-backed media source; it counts as signed in exactly when a client object exists, and the
 * client is built from an access token kept in settings under "access_token".
 */
public final class DropboxSource extends SourceType {

    public static final Companion Companion = new Companion();

    /**
     * One shared instance, created lazily by DropboxFactory on the first getShared call.
     */
    private static final c.e_2 shared = c.f_2.a(DropboxFactory.INSTANCE);

    private a.b.a.z.a_2 client;

    /**
     * Folders are always kept; files are kept only when their size is above zero and their name
     * passes isSupportedMedia, so empty or unsupported files are dropped.
     */
    private final ArrayList<MediaItem> mapEntries(List<? extends y> entries, MediaItem parent) {
        ArrayList<MediaItem> list = new ArrayList<>();

        CloudMediaItem.CloudProvider provider = CloudMediaItem.CloudProvider.dropbox;

        for (y entry : entries) {
            MediaItem mi = null;
            String path = entry.a();
            if (entry instanceof j) {
                j folder = (j) entry;
                String id = folder.c();
                String name = folder.d();
                mi = new CloudMediaItem(provider, id, parent, 0L, name, true, null, 0d, path);
            } else if (entry instanceof h) {
                h file = (h) entry;
                long size = file.f();
                if (size > 0 && BaseFileItem.Companion.isSupportedMedia(file.e())) {
                    j0 videoMetadata = null;
                    w mediaInfo = file.d();

                    // Duration comes only from video metadata; when it is absent the item gets a
                    // duration of zero.
                    x metadata = mediaInfo != null ? mediaInfo.a() : null;
                    if (metadata instanceof j0) {
                        videoMetadata = (j0) metadata;
                    }
                    long durationMs = 0;
                    if (videoMetadata != null) {
                        Long duration = videoMetadata.b();
                        if (duration != null) {
                            durationMs = duration;
                        }
                    }
                    double durationValue = durationMs;
                    String id = file.c();
                    long fileSize = file.f();
                    String name = file.e();

                    // Dropbox reports duration in milliseconds, so dividing by 1000 gives seconds,
                    // for example 90500 ms becomes 90.5.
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
     * Any exception while building the client is swallowed, so the result only says whether a
     * client exists. If an earlier client exists, a failed rebuild still returns true with the old
     * client.
     */
    private final boolean createClient(String accessToken) {
        try {
            List<k> scopes = new ArrayList<>();
            scopes.add(k.h_3);

            d.w.b_2 builder = a.b.a.v.b_2.a();
            builder.a(scopes);
            d.w config = builder.a();

            a.b.a.j.b_2 requestConfig =
                    a.b.a.j.a(
                            "example-client-android");
            requestConfig.a(new a.b.a.v.b_2(config));
            a.b.a.j builtConfig = requestConfig.a();
            client = new a.b.a.z.a_2(builtConfig, accessToken);
        } catch (Exception ignored) {
        }
        return client != null;
    }

    // Fetches the account display name when no custom name has been set yet
    @SuppressLint("CheckResult")
    private final void loadAccountName() {
        CharSequence customName = getCustomName();
        if (customName == null || customName.length() == 0) {
            // The result is ignored and errors are dropped, so a failed lookup just leaves the
            // name empty.
            ObservableUtil.INSTANCE.subscribe(new AccountLoader(), false).a(SuccessConsumer.instance, ErrorConsumer.instance);
        }
    }

    @Override
    public InputStream openStream(CloudMediaItem model, long offset) {
        InputStream is = null;
        try {
            a.b.a.z.a_2 dropboxClient = client;
            a.b.a.z.k.a_2 file = dropboxClient != null ? dropboxClient.a() : null;
            a.b.a.z.c_2 downloadBuilder = null;
            if (file != null) {
                downloadBuilder = file.a(model.getToken());
            }
            if (downloadBuilder != null) {
                downloadBuilder.a(offset);
                if (downloadBuilder != null) {
                    a.b.a.g_2 resp = downloadBuilder.b();
                    if (resp != null) {
                        is = resp.k();
                    }
                }
            }


        } catch (Exception ignored) {

        }

        return is;
    }

    @Override
    public void signIn(Activity activity) {
        Auth.startOAuth2Authentication(activity, a.a.a.b.a_2.a(this).getString(R.string.drop_box_id));
    }

    @Override
    public void listChildren(MediaItem parent, c.z.c.c_2<? super List<? extends MediaItem>, ? super Throwable, r> handler) {
        // A missing token means the root path, given as an empty string.
        CloudMediaItem mi = parent instanceof CloudMediaItem ? (CloudMediaItem) parent : null;
        String token = null;
        if (mi != null) {
            token = mi.getToken();
        }
        if (token == null) {
            token = "";
        }
        String path = token;

        List<MediaItem> result = new ArrayList<>();
        boolean cancelled = false;
        try {
            a.b.a.z.a_2 dropboxClient = client;
            if (dropboxClient != null) {
                o listBuilder = dropboxClient.a().c(path);
                // Results come in pages of 100, and the loop follows continuation cursors until
                // the listing reports no more pages.
                listBuilder.a(Boolean.valueOf(true));
                listBuilder.a(Long.valueOf(100));
                u r = listBuilder.a();

                while (true) {
                    List<y> entries = r.b();
                    result.addAll(this.mapEntries(entries, parent));
                    if (r.c()) {
                        r = dropboxClient.a().d(r.a());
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
     * Returns null when there is no client or when the request fails.
     */
    public final a.b.a.g_2<h> getMetadata(String path) {
        a.b.a.z.a_2 dropboxClient = client;
        if (dropboxClient != null) {
            try {
                l thumbnailBuilder = dropboxClient.a().b(path);
                thumbnailBuilder.a(i0.W640H480);
                return thumbnailBuilder.b();
            } catch (Throwable ignored) {

            }
        }

        return null;
    }


    @Override
    public void signOut(Activity activity) {
        super.signOut(activity);

        // The client is cleared before the token is removed so isSignedIn turns false before
        // listeners are told.
        client = null;
        SettingsStore.Companion.remove("access_token");

        notifySignStateChanged();
    }

    /**
     * Returns true whenever a token came back, even if building the client failed. The token is
     * saved before the client is built, so it is kept either way.
     */
    public final boolean completeLogin() {
        String s = Auth.getOAuth2Token();

        if (s != null) {
            SettingsStore.Companion.put("access_token", s);
            if (createClient(s)) {
                loadAccountName();
            }

            notifySignStateChanged();
            return true;
        }
        return false;
    }


    @Override
    public void silentSignIn(Activity activity) {
        // An empty stored token skips client creation, but listeners are still notified so the
        // interface can show the signed-out state.
        String token = SettingsStore.Companion.getString("access_token", "");
        if (token.length() > 0) {
            if (createClient(token)) {
                loadAccountName();
            }
        }
        notifySignStateChanged();
    }

    @Override
    public String getSourceId() {
        String dropbox = a.a.a.b.a_2.a(this).getString(R.string.dropbox);
        return dropbox;
    }

    @Override
    public int getProviderId() {
        return R.drawable.ic_logo_dropbox;
    }

    @Override
    public boolean isSignedIn() {
        return client != null;
    }

    /**
     * Runs on the observable set up by loadAccountName and stores the account display name as the
     * custom name.
     */
    private final class AccountLoader implements c.z.c.b_2<b.b.h<r>, r> {
        @Override
        public r invoke(b.b.h<r> emitter) {
            a.b.a.z.a_2 dropboxClient = client;
            if (dropboxClient != null) {
                setCustomName(dropboxClient.b().a().a().a());
            }
            return r.a;
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public final DropboxSource getShared() {
            return (DropboxSource) shared.getValue();
        }
    }

}
