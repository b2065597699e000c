/*
 * Lists local storage files, shows a permission prompt until storage access is granted, and
 * deletes or shares the selected local files. Deletion runs in two steps: onDeleteSelected asks
 * for confirmation, then deleteItems copies the current items, deletes the selected files inside
 * an observable, and its subscriber replaces the current folder's sub-items with the trimmed copy
 * and redraws. The visibility of the permission panel and whether swipe-to-refresh is enabled both
 * follow isSwipeRefreshEnabled, and they are recomputed when the view is created and on sign-state
 * events for this fragment's manager.
 */
package com.selrano.android.amazeplayer.files;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.DialogInterface;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selrano.android.amazeplayer.R;
import com.selrano.android.amazeplayer.ViewIds;
import com.selrano.android.amazeplayer.p.AppInfo;
import com.selrano.android.amazeplayer.cache.LocalFolderSource;
import com.selrano.android.amazeplayer.cache.ModelContainer;
import com.selrano.android.amazeplayer.fragment.PlaybackContainer;
import com.selrano.android.amazeplayer.item.LocalFileItem;
import com.selrano.android.amazeplayer.item.MediaItem;
import com.selrano.android.amazeplayer.adapters.IndexPath;
import com.selrano.android.amazeplayer.ui.viewholder.MediaItemViewHolder;
import com.selrano.android.amazeplayer.util.ObservableUtil;
import com.selrano.android.amazeplayer.util.ViewUtils;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import common.utils.core.app.AppContextHolder;

import io.reactivex.ObservableEmitter;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class FilesFragment extends FileListFragment {

    private HashMap cache;

    /**
     * Wraps File.delete so that a thrown exception, such as a SecurityException, gives a null
     * result instead of ending the delete loop.
     */
    private final boolean deleteFile(File file) {
        Object result;
        try {
            result = file.delete();
        } catch (Throwable error) {
            result = null;
        }
        // A failed delete counts as not deleted
        Boolean anyResult = (Boolean) result;
        return anyResult != null ? anyResult.booleanValue() : false;
    }

    @SuppressLint(value = {"CheckResult"})
    private final void deleteItems(final SparseIntArray indexes) {
        // Selection is cleared first because the indexes refer to positions in the current list,
        // which change once items are removed. The indexes are the caller's own copy, so clearing
        // the selection does not empty them.
        clearSelection();
        // Working copy shared by the emitter body and the subscriber; files are removed from this
        // list, not from the list returned by getItems.
        final ArrayList items = new ArrayList();
        final class DeleteAction extends Lambda implements Function1 {
            DeleteAction() {
                super(1);
            }

            public final void process(ObservableEmitter<Boolean> ob) {
                List<MediaItem> list = FilesFragment.this.getItems();
                if (list != null) {
                    items.addAll(list);
                }
                // Walks the entries from the last index down to the first. When the stored
                // positions rise with the index, removing the later position first leaves the
                // earlier ones pointing at the same items: for positions 2 and 5, item 5 goes
                // first and item 2 is still at 2.
                int n = indexes.size() - 1;
                while (n >= 0) {
                    int q = indexes.valueAt(n);
                    // getOrNull gives null for a position outside the copy, so a stale position is
                    // skipped rather than throwing.
                    MediaItem mediaItem = (MediaItem) CollectionsKt.getOrNull(items, q);
                    // An entry leaves the list only when its file was really deleted, so files
                    // that could not be deleted stay visible.
                    if (mediaItem instanceof LocalFileItem && FilesFragment.this.deleteFile(((LocalFileItem) mediaItem).getFile())) {
                        items.remove(q);
                    }
                    --n;
                }
                // Emits true however many deletions succeeded; the subscriber ignores the value.
                ob.onNext(Boolean.valueOf(true));
            }

            @Override
            public Object invoke(Object value) {
                process((ObservableEmitter) value);
                return Unit.INSTANCE;
            }
        }
        ObservableUtil.INSTANCE.createObservable(new DeleteAction(), true).subscribe(new Consumer<Boolean>() {

            @Override
            public final void accept(Boolean bl) {
                FilesFragment.this.dismissLoading();
                FilesFragment.this.exitSelectionMode();
                // Replaces the folder's children with the trimmed copy, so the list shows the
                // deletions without a reload.
                FilesFragment.this.getCurrentFolder().setSubItems(items);
                FileListFragment fragment = FilesFragment.this;
                // In Kotlin's default-argument bridge, mask 2 marks the second parameter as
                // defaulted, so the false passed here is replaced by that parameter's default
                // value.
                FileListFragment.updateUI$default(fragment, fragment.getCurrentFolder(), false, 2, null);
            }
        });
    }

    private final void updateSignInView(View view) {
        ConstraintLayout constraintLayout = (ConstraintLayout) view.findViewById(ViewIds.viewSignIn);
        // Both the sign-in panel and swipe-to-refresh are driven by the same permission check, so
        // they always change together.
        ViewUtils.setGone(constraintLayout, isSwipeRefreshEnabled());
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(ViewIds.srlFiles);
        swipeRefreshLayout.setEnabled(isSwipeRefreshEnabled());
        // Redraws the manager's contents after the permission state has been applied.
        FileListFragment.updateUI$default(this, getManager(), false, 2, null);
    }

    /**
     * Reuses the sign-in panel as a storage-permission prompt by replacing its hint and button
     * texts.
     */
    private final void setSignInTexts(View view) {
        ((TextView) view.findViewById(ViewIds.tvSignHint)).setText(R.string.alert_grant_photos_permission);
        ((TextView) view.findViewById(ViewIds.btnSignIn)).setText(R.string.permit);
    }

    @Override
    public boolean isSwipeRefreshEnabled() {
        // Swipe-to-refresh is enabled exactly when storage permission is held.
        return LocalFolderSource.sharedHolder.getInstance().hasStoragePermission();
    }

    @Override
    public void onSignInClicked() {
        FragmentActivity fragmentActivity = getActivity();
        // A fragment that is not attached has no activity, so no permission request is made.
        if (fragmentActivity == null) {
            return;
        }
        LocalFolderSource.sharedHolder.getInstance().requestStoragePermission(fragmentActivity);
    }

    @Override
    public void onDeleteSelected(final SparseIntArray indexes) {
        // The confirmation message includes the number of selected entries.
        BaseFragment.showAlertDialog(this, null, AppContextHolder.getApp(this).getString(R.string.alert_delete_immediately, Integer.valueOf(indexes.size())), null, AppContextHolder.getApp(this).getString(R.string.delete), new DialogInterface.OnClickListener() {

            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                // The clone is taken when the user confirms, so deleteItems works on a snapshot
                // that later selection changes do not touch.
                FilesFragment.this.deleteItems(indexes.clone());
            }
        }, 5, null);
    }

    @Override
    public void onContentViewCreated(View view) {
        setSignInTexts(view);
        updateSignInView(view);
    }

    @Override
    public void bindItem(IndexPath indexPath, MediaItemViewHolder holder) {
        super.bindItem(indexPath, holder);
        List<MediaItem> list = getItems();
        // Uses getOrNull, so a position past the end of the list, or a missing list, binds nothing
        // extra.
        Object object = list != null ? CollectionsKt.getOrNull(list, indexPath.getPosition()) : null;
        if (!(object instanceof LocalFileItem)) {
            object = null;
        }
        LocalFileItem fileItem = (LocalFileItem) object;
        if (fileItem != null) {
            // The icon, when present, is a drawable resource id and overrides the
            // icon set by the superclass binding.
            Number number = fileItem.getIconRes();
            // Items without an icon resource keep the icon set by the superclass.
            if (number != null) {
                final int n = number.intValue();
                ImageView imageView = holder.getIconView();
                if (imageView != null) {
                    imageView.setImageResource(n);
                }
            }
        }
    }

    @Override
    public void shareItems(List<? extends MediaItem> mediaItems) {
        List list = mediaItems;
        if (list != null) {
            // A single item goes through shareFile and any other count goes through shareFiles.
            // Every item must be a LocalFileItem for the casts to succeed.
            if (list.size() == 1) {
                AppInfo.FileSharer.shareFile(AppContextHolder.getApp(this), ((LocalFileItem) CollectionsKt.first(list)).getFile());
            } else {
                AppInfo fileSharer = AppInfo.FileSharer;
                Application application = AppContextHolder.getApp(this);
                // The argument is a collection, so collectionSizeOrDefault returns its size as the
                // initial capacity; the fallback of 10 is not used.
                ArrayList files = new ArrayList<>(CollectionsKt.collectionSizeOrDefault((Iterable) list, 10));
                Iterator iterator = list.iterator();
                while (iterator.hasNext()) {
                    files.add(((LocalFileItem) iterator.next()).getFile());
                }
                fileSharer.shareFiles(application, files);
            }
        }
    }

    @Override
    public void clearViewCache() {
        HashMap cache = this.cache;
        if (cache != null) {
            cache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Called after the superclass has torn down the view.
        this.clearViewCache();
    }

    /**
     * Re-declared only to carry the bus subscription on the main thread; the work is done by the
     * superclass.
     */
    @Override
    @Subscribe(tags = {@Tag(value = "file_load_complete")}, thread = EventThread.MAIN_THREAD)
    public void onFilesLoadComplete(ModelContainer container) {
        super.onFilesLoadComplete(container);
    }

    /**
     * Re-declared only to carry the bus subscription on the main thread; the work is done by the
     * superclass.
     */
    @Override
    @Subscribe(tags = {@Tag(value = "playback_history_updated")}, thread = EventThread.MAIN_THREAD)
    public void onPlaybackHistoryUpdate(PlaybackContainer data) {
        super.onPlaybackHistoryUpdate(data);
    }

    @Subscribe(tags = {@Tag(value = "sign_state_changed")}, thread = EventThread.MAIN_THREAD)
    public final void onSignStateChanged(ModelContainer container) {
        // Events for other items are ignored. When there is a content view, it is updated before
        // the redraw, and true is passed explicitly here, unlike the default used by the other
        // redraws.
        if (Intrinsics.areEqual(container.getItem(), this.getManager())) {
            View it = this.getContentView();
            if (it != null) {
                this.updateSignInView(it);
            }
            this.updateUI(this.getManager(), true);
        }
    }
}
