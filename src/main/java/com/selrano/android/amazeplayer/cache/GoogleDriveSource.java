/*
 * Connects the app to a Google Drive account and exposes it as a media source that can be browsed
 * and streamed. Sign-in goes through Google Sign-In. signIn launches the interactive screen with
 * request code 1000, whose result must be passed to handleSignInResult, while silentSignIn
 * restores an earlier session. Both put the account into the shared credential, which alone
 * decides isSignedIn. getDriveService lazily builds a Drive client on that credential; fetch uses
 * it to page through a folder's children through mapFiles, and openStream uses it to download a
 * file by id.
 */
package com.selrano.android.amazeplayer.cache;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.ExponentialBackOff;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;

import common.utils.core.app.AppContextHolder;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function2;

import com.selrano.android.amazeplayer.R;
import com.selrano.android.amazeplayer.item.CloudMediaItem;
import com.selrano.android.amazeplayer.item.MediaItem;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public final class GoogleDriveSource extends SignInDevice {

    public static final Companion Companion = new Companion();

    /**
     * Single instance, built by GoogleDriveFactory on the first getShared call.
     */
    private static final Lazy shared = LazyKt.lazy(GoogleDriveFactory.INSTANCE);

    private final GoogleSignInOptions signInOptions;
    private final GoogleSignInClient signInClient;

    /**
     * Carries the Drive scope and the selected account. The account is null until a sign-in
     * succeeds and again after sign-out, and that is what isSignedIn checks.
     */
    private final GoogleAccountCredential credential;

    /**
     * Built lazily by getDriveService and reset on sign-out, so the next call builds a fresh
     * client.
     */
    private Drive drive;

    /**
     * The sign-in options and the credential both request the full Drive scope, so a completed
     * sign-in grants what the Drive client needs. The credential starts with no account, so
     * isSignedIn is false until a sign-in path sets one.
     */
    public GoogleDriveSource() {
        GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
        builder.requestScopes(new Scope(DriveScopes.DRIVE));
        builder.requestEmail();
        signInOptions = builder.build();

        signInClient = GoogleSignIn.getClient(AppContextHolder.getApp(this), signInOptions);

        GoogleAccountCredential accountCredential = GoogleAccountCredential.usingOAuth2(AppContextHolder.getApp(this),
                CollectionsKt.listOf(new String[]{DriveScopes.DRIVE}));
        accountCredential.setBackOff(new ExponentialBackOff());
        credential = accountCredential;
    }


    /**
     * Maps one listing page to items, or returns null when the page or its file list is missing.
     * Entries lacking an id or a name are skipped. Folders are recognised by the Drive folder MIME
     * type and keep whatever size Drive reports, or 0. Files are kept only when their size is
     * above zero and their name passes isVideoOrSubFile.
     */
    private final List<CloudMediaItem> mapFiles(FileList result, MediaItem parent) {
        if (result != null) {
            List<File> files = result.getFiles();
            if (files != null) {
                CloudMediaItem.CloudProvider provider = CloudMediaItem.CloudProvider.gDrive;
                List<CloudMediaItem> list = new ArrayList<>();
                for (File gFile : files) {
                    String id = gFile.getId();
                    if (id == null) {
                        continue;
                    }
                    String name = gFile.getName();
                    if (name == null) {
                        continue;
                    }
                    CloudMediaItem mi;
                    if ("application/vnd.google-apps.folder".equals(gFile.getMimeType())) {
                        Long size = gFile.getSize();
                        mi = new CloudMediaItem(provider, id, parent, size != null ? size : 0L, name, true,
                                null, 0.0, null);
                    } else {
                        Long size = gFile.getSize();
                        long fileSize = size != null ? size : 0L;
                        if (fileSize <= 0L || !BaseFileItem.Companion.isVideoOrSubFile(name)) {
                            continue;
                        }
                        long durationMillis = 0L;
                        File.VideoMediaMetadata videoMediaMetadata = gFile.getVideoMediaMetadata();
                        if (videoMediaMetadata != null) {
                            Long duration = videoMediaMetadata.getDurationMillis();
                            if (duration != null) {
                                durationMillis = duration;
                            }
                        }
                        double durationValue = durationMillis;
                        // Files carry Drive's thumbnail link and a duration converted from
                        // milliseconds to seconds, for example 125000 becomes 125.0. No path is
                        // stored because Drive items are addressed by id.
                        mi = new CloudMediaItem(provider, id, parent, fileSize, name, false,
                                gFile.getThumbnailLink(), durationValue / 1000.0, null);
                    }
                    list.add(mi);
                }
                return list;
            }
        }
        return null;
    }

    /**
     * Reports whether Play services can be used. When they cannot and notify is true, a toast
     * explains the problem, but only if the user can resolve it.
     */
    private final boolean ensureAvailable(boolean notify) {
        if (isPlayServicesAvailable()) {
            return true;
        } else if (notify) {
            showPlayServicesError();
        }
        return false;
    }

    private final void showPlayServicesError() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int connectionStatusCode = apiAvailability.isGooglePlayServicesAvailable(AppContextHolder.getApp(this));

        if (apiAvailability.isUserResolvableError(connectionStatusCode)) {
            String errorString = apiAvailability.getErrorString(connectionStatusCode);
            AppContextHolder.showToast(AppContextHolder.getApp(this), errorString, false);
        }
    }

    private final boolean isPlayServicesAvailable() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int status = apiAvailability.isGooglePlayServicesAvailable(AppContextHolder.getApp(this));
        return status == ConnectionResult.SUCCESS;
    }

    /**
     * Downloads the file by its Drive id through getDriveService and returns null if anything
     * throws.
     */
    @Override
    public InputStream openStream(CloudMediaItem model, long offset) {
        InputStream inputStream = null;
        try {
            // Offset 0 sends no Range header, so the whole file is fetched; any other offset asks
            // for the rest of the file, for example 4096 gives bytes=4096-.
            String range = offset == 0L ? null : "bytes=" + offset + "-";

            Drive.Files.Get get = getDriveService().files()
                    .get(model.getId());
            HttpHeaders headers = new HttpHeaders();
            headers.setRange(range);
            get.setRequestHeaders(headers);
            inputStream = get.executeMediaAsInputStream();

        } catch (Exception ex) {

        }
        return inputStream;
    }

    @Override
    public void signIn(Activity activity) {
        Intent signInIntent = signInClient.getSignInIntent();
        if (ensureAvailable(true)) {
            if (AppContextHolder.canResolve(signInIntent)) {
                // Request code 1000 is what handleSignInResult matches, so the activity result
                // must be forwarded there.
                activity.startActivityForResult(signInIntent, 1000);
                return;
            }

        }

        // Reached when Play services are missing or no activity can handle the intent, so
        // listeners still hear that sign-in did not start.
        changeSignState();
    }


    @Override
    public void fetch(MediaItem parent, Function2<? super List<? extends MediaItem>, ? super Throwable, Unit> handler) {
        CloudMediaItem mi = null;
        if (parent instanceof CloudMediaItem) {
            mi = (CloudMediaItem) parent;
        }
        List<MediaItem> result = new ArrayList<>();
        Exception error = null;

        try {
            String folderId = null;
            if (mi != null) {
                folderId = mi.getId();
            }
            // A parent that is not a cloud item, or one without an id, lists the Drive root.
            if (folderId == null) {
                folderId = "root";
            }
            String query = "'" + folderId + "' in parents and trashed = false";
            String pageToken = null;
            do {
                // The fields list includes nextPageToken for paging and the file attributes
                // mapFiles reads; each page holds at most 100 files.
                FileList r = getDriveService().files()
                        .list()
                        .setQ(query)
                        .setSpaces("drive")
                        .setPageToken(pageToken)

                        .setFields("nextPageToken, files(id,name,size,kind,mimeType,webViewLink,thumbnailLink,videoMediaMetadata,originalFilename,hasThumbnail)")
                        .setPageSize(100)
                        .execute();

                List<CloudMediaItem> children = mapFiles(r, parent);
                if (children != null) {
                    result.addAll(children);
                }
                // A null token means the last page was read and ends the loop.
                pageToken = r != null ? r.getNextPageToken() : null;
            } while (pageToken != null);


        } catch (Exception e) {
            error = e;
        }

        handler.invoke(result, error);
    }

    @Override
    public void signOut(Activity activity) {
        super.signOut(activity);
        // Google sign-out is asynchronous; the Drive client and the credential account are cleared
        // only once it succeeds, so isSignedIn stays true until then.
        signInClient.signOut().addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public final void onSuccess(Void unused) {
                drive = null;
                credential.setSelectedAccount((Account) null);
                changeSignState();
            }
        });
    }


    @Override
    public void silentSignIn(Activity activity) {
        // Returns without notifying listeners and without a toast when Play services are missing.
        if (!ensureAvailable(false)) {
            return;
        }

        signInClient.silentSignIn().addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
            @Override
            public final void onComplete(Task<GoogleSignInAccount> task) {
                try {
                    GoogleSignInAccount account = task.getResult();
                    // When the silent sign-in task failed, task.getResult() throws and the credential is
                    // left as it was. Listeners are notified either way.
                    credential.setSelectedAccount(account != null ? account.getAccount() : null);
                    String accountName = null;
                    // The account name from the same result becomes the custom name, or null when
                    // there is no account.
                    GoogleSignInAccount signedInAccount = task.getResult();
                    if (signedInAccount != null) {
                        Account androidAccount = signedInAccount.getAccount();
                        if (androidAccount != null) {
                            accountName = androidAccount.name;
                        }
                    }
                    setCustomName(accountName);
                } catch (Exception ex) {

                }

                // Runs whether or not the task succeeded.
                changeSignState();
            }
        });

    }

    @Override
    public String getIdentifier() {
        return AppContextHolder.getApp(this).getString(R.string.google_drive);
    }

    @Override
    public int getLogoResId() {
        return R.drawable.ic_logo_google_drive;
    }

    @Override
    public boolean isSignedIn() {
        return credential.getSelectedAccount() != null;
    }

    /**
     * Handles the activity result for code 1000 sent by signIn and ignores other codes. On
     * RESULT_OK it stores the account in the credential and uses its name as the custom name.
     * getResult throws on a failed sign-in, which leaves the credential unchanged.
     */
    public final void handleSignInResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    GoogleSignInAccount googleAccount = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);

                    credential.setSelectedAccount(googleAccount != null ? googleAccount.getAccount() : null);
                    String accountName = null;
                    if (googleAccount != null) {
                        Account androidAccount = googleAccount.getAccount();
                        if (androidAccount != null) {
                            accountName = androidAccount.name;
                        }
                    }
                    setCustomName(accountName);

                    changeSignState();
                } catch (Exception ex) {

                }
            }

            // Notifies for every result with this code, including cancellation and a failed
            // sign-in.
            changeSignState();
        }
    }

    /**
     * Creates the Drive client once and reuses it until signOut clears it. The drive.root.url
     * system property can replace the root URL, and the app name comes from resources.
     */
    public final Drive getDriveService() {
        if (drive == null) {
            HttpTransport transport = AndroidHttp.newCompatibleTransport();
            GsonFactory jsonFactory = GsonFactory.getDefaultInstance();
            drive = new Drive.Builder(transport, jsonFactory, credential)
                    .setRootUrl(System.getProperty("drive.root.url", Drive.DEFAULT_ROOT_URL))
                    .setApplicationName(AppContextHolder.getApp(this).getString(R.string.app_name))
                    .build();
        }
        return drive;
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Returns the one shared instance, creating it on first use.
         */
        public final GoogleDriveSource getShared() {
            return (GoogleDriveSource) shared.getValue();
        }
    }


}
