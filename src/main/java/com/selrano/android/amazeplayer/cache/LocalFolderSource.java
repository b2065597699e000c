/*
 * Supplies the local browsing tree: a lazily created singleton answers fetch with either the root
 * list or the contents of one folder, passing the handler a null error in both cases. The root
 * list is built only when write-storage permission is held. It joins folders found through
 * MediaStore video rows, the external storage root and paths saved in settings. A folder's
 * contents come from listing its directory on disk and keeping visible entries that qualify. Class
 * initialization already creates the singleton, because the storage root item takes it as parent.
 */
package com.selrano.android.amazeplayer.cache;

import android.Manifest;
import android.app.Activity;
import android.database.Cursor;
import android.os.Build;
import android.provider.MediaStore;

import common.utils.core.app.AppContextHolder;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import com.selrano.android.amazeplayer.R;
import com.selrano.android.amazeplayer.p.SettingsStore;
import com.selrano.android.amazeplayer.item.LocalFileItem;
import com.selrano.android.amazeplayer.item.MediaItem;
import com.selrano.android.amazeplayer.util.AppConstants;

import pub.devrel.easypermissions.EasyPermissions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Lists the local video folders and the files inside them.
 */
public final class LocalFolderSource extends BaseFileItem {

    /**
     * Java entry point to the singleton; it reads lazyInstance, so it can be used only once the
     * static block has assigned that field.
     */
    public static final LocalFolderSourceHolder sharedHolder = new LocalFolderSourceHolder();

    private static final Lazy<LocalFolderSource> lazyInstance;

    static {
        // Must run before sharedHolder.getInstance() below, which reads this field; swapping the
        // order would dereference a null Lazy during class initialization.
        lazyInstance = LazyKt.lazy(LocalFolderSourceFactory.INSTANCE);

        File sdCard = AppConstants.INSTANCE.getExternalStorageDir();
        Intrinsics.checkExpressionValueIsNotNull(sdCard, "Consts.SDCard");
        LocalFolderSource sharedFolder = sharedHolder.getInstance();
        String storage = AppContextHolder.getApp(sharedHolder).getString(R.string.storage);
        // Root entry for the external storage directory, with the localized storage label and
        // icon; it is created once and added to every root listing.
        sdCardFolder = new LocalFileItem(sdCard, sharedFolder, storage, null, R.drawable.ic_storage, 8, null);
    }

    public static final class LocalFolderSourceHolder {

        public final LocalFolderSource getInstance() {
            return getLazyInstance().getValue();
        }

    }

    static final class LocalFolderSourceFactory extends Lambda<LocalFolderSource> implements Function0<LocalFolderSource> {
        public static final LocalFolderSourceFactory INSTANCE = new LocalFolderSourceFactory();

        LocalFolderSourceFactory() {
            super(0);
        }

        @Override
        public final LocalFolderSource invoke() {
            return new LocalFolderSource();
        }
    }

    private static final LocalFileItem sdCardFolder;

    /**
     * A null folder gives an empty list; otherwise the folder listing is returned as a MediaItem
     * list through an unchecked cast of the same ArrayList.
     */
    private final List<MediaItem> listChildren(LocalFileItem localFileItem) {
        return localFileItem == null ? CollectionsKt.<MediaItem>emptyList()
                : (List<MediaItem>) (List) listFolderContents(localFileItem);
    }

    /**
     * Lists a single directory level. listFiles() returns null for a path that is not a readable
     * directory, which leaves the result empty.
     */
    private final ArrayList<LocalFileItem> listFolderContents(LocalFileItem localFileItem) {
        ArrayList<LocalFileItem> items = new ArrayList();
        File[] fileArray = localFileItem.getFile().listFiles();
        if (fileArray != null) {
            for (File file : fileArray) {
                Intrinsics.checkExpressionValueIsNotNull(file, "file");
                // Folders are listed as they are; everything else has to be a supported media file
                if (!file.isHidden() && ((file.isDirectory() && !localFileItem.isShared())
                        || BaseFileItem.Companion.isVideoOrSubFile(file.getName()))) {
                    // Hidden entries are dropped. Inside a shared folder a subdirectory is kept
                    // only if its name also passes isVideoOrSubFile, because the directory branch
                    // requires the parent not to be shared.
                    items.add(new LocalFileItem(file, localFileItem, null, null, null, 28, null));
                }
            }
        }
        return items;
    }

    /**
     * Builds one entry per MediaStore bucket from the parent folder of a video in that bucket.
     * Rows with a null bucket id or path, or whose file no longer exists, are skipped.
     */
    private final List<LocalFileItem> listVideoFolders(MediaItem parent) {
        List<LocalFileItem> items = new ArrayList();
        Cursor cursor = null;
        try {
            String projection[] = new String[]{"DISTINCT bucket_id", MediaStore.Video.Media.DATA};
            // The selection closes and reopens the parentheses placed around it, so the query
            // reads WHERE (data IS NOT NULL) GROUP BY (bucket_id) and yields one row per folder.
            cursor = AppContextHolder.getApp(this).getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
                    MediaStore.Video.Media.DATA + " IS NOT NULL" + ") GROUP BY (" + "bucket_id", null, null);
            // A null cursor makes moveToNext throw, and the catch then returns an empty list.
            while (cursor.moveToNext()) {
                String id = cursor.getString(0);
                if (id != null) {
                    String path = cursor.getString(1);
                    if (path != null) {
                        File file = new File(path);
                        if (file.exists()) {
                            String deviceName = null;
                            // A video lying directly in the external storage root gets the device
                            // model as its folder's display name; other folders pass null.
                            if (Intrinsics.areEqual((Object) file.getParentFile().getAbsolutePath(),
                                    (Object) AppConstants.INSTANCE.getExternalStorageDir().getAbsolutePath())) {
                                deviceName = Build.MODEL;
                            }
                            File parentFile = file.getParentFile();
                            Intrinsics.checkExpressionValueIsNotNull(parentFile, "file.parentFile");
                            items.add(new LocalFileItem(parentFile, parent, deviceName, id, null, 16, null));
                        }
                    }
                }
            }
            return items;
        } catch (Exception e) {
            // a failed query keeps the folders found so far
        } finally {
            // Runs on both the normal return and the exception path, so the cursor is always
            // closed.
            if (cursor != null) {
                cursor.close();
            }
        }
        return items;
    }

    public static final Lazy<LocalFolderSource> getLazyInstance() {
        return lazyInstance;
    }

    /**
     * Root order is MediaStore folders, then the storage root, then saved paths; nothing is
     * deduplicated, so a saved path that is also a video folder appears twice.
     */
    private final ArrayList<LocalFileItem> listRootFolders() {
        ArrayList<LocalFileItem> items = new ArrayList();
        if (!hasStoragePermission()) {
            return items;
        }

        items.addAll(listVideoFolders(this));

        items.add(sdCardFolder);
        // A missing set adds nothing. Each saved path becomes a top-level item whether or not it
        // still exists on disk.
        Set<String> folders = SettingsStore.INSTANCE.getStringSet("sp_key_local_folder_path", null);
        if (folders != null) {
            for (String item : folders) {
                items.add(new LocalFileItem(new File(item), this, null, null, null, 28, null));
            }
        }
        return items;
    }

    @Override
    public void fetch(MediaItem parent, Function2<? super List<? extends MediaItem>, ? super Throwable, Unit> handler) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        Intrinsics.checkParameterIsNotNull(handler, "handler");
        LocalFileItem localFileItem = null;
        // The source itself stands for the root. Any parent that is not a LocalFileItem becomes
        // null and gets an empty list.
        if (Intrinsics.areEqual((Object) parent, this)) {
            handler.invoke(listRootFolders(), null);
            return;
        }
        handler.invoke(listChildren(parent instanceof LocalFileItem ? (LocalFileItem) parent : localFileItem), null);
    }

    @Override
    public String getIdentifier() {
        String local_videos = AppContextHolder.getApp(this).getString(R.string.local_videos);
        Intrinsics.checkExpressionValueIsNotNull(local_videos, "app.getString(R.string.local_videos)");
        return local_videos;
    }

    /**
     * Only WRITE_EXTERNAL_STORAGE is checked; root listing and reload both depend on this result.
     */
    public final boolean hasStoragePermission() {
        return EasyPermissions.hasPermissions(AppContextHolder.getApp(this), Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Without permission nothing happens; with it the base class's changeSignState() is called.
     */
    public final void reload() {
        if (!hasStoragePermission()) {
            return;
        }

        changeSignState();
    }

    /**
     * Asks only when the permission is missing, showing the alert_grant_photos_permission text as
     * rationale.
     */
    public final void requestStoragePermission(Activity activity) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");

        if (!EasyPermissions.hasPermissions(AppContextHolder.getApp(this), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            EasyPermissions.requestPermissions(activity, AppContextHolder.getApp(this).getString(R.string.alert_grant_photos_permission),
                    257, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

}
