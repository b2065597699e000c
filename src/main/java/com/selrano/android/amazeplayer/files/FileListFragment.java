/*
 * Shows one folder's contents as a RecyclerView list. It serves as both the data source and the
 * item-click listener of a GroupedAdapter, and lets the user open subfolders, go back up through a
 * header row, play videos or select files. The root folder comes from a source picked by a string
 * in the fragment arguments, and setArguments stores it in currentFolder; updateUI and most other
 * methods throw when currentFolder is unset. updateUI switches currentFolder, shows its cached
 * sub-items and asks the source to fetch them when a refresh is forced or nothing is cached;
 * onFilesLoadComplete then re-runs updateUI for that same folder. Selection mode keeps chosen row
 * positions and a video count, reports both to a weakly held SelectionListener, and passes the
 * selection to playback, sharing or deletion hooks that subclasses can override.
 */
package com.selrano.android.amazeplayer.files;

import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selrano.android.amazeplayer.R;
import com.selrano.android.amazeplayer.ViewIds;
import com.selrano.android.amazeplayer.activity.VideoPlayerActivity;
import com.selrano.android.amazeplayer.adapters.GroupedAdapter;
import com.selrano.android.amazeplayer.adapters.IndexPath;
import com.selrano.android.amazeplayer.ui.viewholder.MediaItemViewHolder;
import com.selrano.android.amazeplayer.fragment.PlaybackContainer;
import com.selrano.android.amazeplayer.p.AppInfo;
import com.selrano.android.amazeplayer.item.MediaItem;
import com.selrano.android.amazeplayer.item.PlayableItem;
import com.selrano.android.amazeplayer.cache.BaseFileItem;
import com.selrano.android.amazeplayer.cache.DropboxSource;
import com.selrano.android.amazeplayer.cache.GoogleDriveSource;
import com.selrano.android.amazeplayer.cache.LocalFolderSource;
import com.selrano.android.amazeplayer.cache.ModelContainer;
import com.selrano.android.amazeplayer.cache.NetworkRoot;
import com.selrano.android.amazeplayer.cache.OneDriveSource;
import com.selrano.android.amazeplayer.util.AppConstants;
import com.selrano.android.amazeplayer.util.ViewUtils;

import com.hwangjr.rxbus.RxBus;
import common.utils.core.app.AppContextHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

/**
 * Abstract base for file-browser screens. Subclasses can change behaviour through
 * isSwipeRefreshEnabled, showEmptyHint, onSignInClicked, onDeleteSelected, shareItems and
 * playVideos, each of which is a plain hook or default here.
 */
public abstract class FileListFragment extends BaseFragment implements View.OnClickListener, GroupedAdapter.OnItemClickListener, GroupedAdapter.DataSource<MediaItemViewHolder> {
    static final KProperty[] propertyDelegates = {Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(FileListFragment.class), "manager", "getManager$app_release()Lcom/selrano/android/amazeplayer/cache/BaseFileItem;"))};
    /**
     * Only ever cleared, by clearViewCache when the view is destroyed.
     */
    private HashMap _$_findViewCache;
    /**
     * Created in createContentView, so it is null before the view exists; every use checks for
     * null first.
     */
    private GroupedAdapter<MediaItemViewHolder> adapter;
    /**
     * Children of currentFolder as currently shown, or null when none are set. Indexes into this
     * list are the row positions used by selection and binding.
     */
    private List<? extends MediaItem> items;
    /**
     * Held weakly; when the referent has been collected, selection and folder-change notifications
     * are skipped silently.
     */
    private WeakReference<SelectionListener> listener;
    private boolean selectionMode;
    /**
     * Set by setArguments to the source's root item. updateUI, hasParentFolder and the other
     * readers throw UninitializedPropertyAccessException while it is still null.
     */
    public MediaItem currentFolder;
    /**
     * Built once, on the first getManager call, from the mode string in the arguments. Missing
     * arguments, a missing key or an unmatched value all fall through to LocalFolderSource.
     * Example: a value equal to SourceType.dropbox.name() yields DropboxSource's shared instance.
     * Because the result is cached, later argument changes never switch the source.
     */
    private final Lazy<BaseFileItem> managerLazy = LazyKt.lazy(new Function0<BaseFileItem>() {
        @Override // kotlin.jvm.functions.Function0
        public final BaseFileItem invoke() {
            String string;
            Bundle arguments = FileListFragment.this.getArguments();
            // Both a null Bundle and an absent key give null, which matches no SourceType name.
            String str = (arguments == null || (string = arguments.getString(AppConstants.INSTANCE.getFragmentModeKey())) == null) ? null : string;
            return Intrinsics.areEqual(str, SourceType.gDrive.name()) ? GoogleDriveSource.Companion.getShared() : Intrinsics.areEqual(str, SourceType.oneDrive.name()) ? OneDriveSource.sharedHolder.getInstance() : Intrinsics.areEqual(str, SourceType.dropbox.name()) ? DropboxSource.Companion.getShared() : Intrinsics.areEqual(str, SourceType.network.name()) ? NetworkRoot.Companion.getShared() : LocalFolderSource.sharedHolder.getInstance();
        }
    });
    /**
     * Used as a set of selected row positions: key and value are the same position. Keys stay
     * sorted, so iterating with keyAt walks the selection in list order.
     */
    private final SparseIntArray selectedIndexes = new SparseIntArray();
    /**
     * Counts onResume calls; only the first one loads the folder.
     */
    private int resumeCount2;
    /**
     * Number of selected entries that are videos. onItemClick keeps it in step with
     * selectedIndexes, and clearSelection resets both together.
     */
    private int selectedVideoCount;
    /**
     * Cached header row, reused by createHeaderView instead of inflating again.
     */
    private View headerView;

    static {
        new ConstructorMarker(null);
    }

    public static final class ConstructorMarker {
        private ConstructorMarker() {
        }

        public ConstructorMarker(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    /**
     * Hides the empty-state and loading views. Each lookup is null-safe, so this does nothing
     * before the content view exists.
     */
    private final void hideStatusViews() {
        View contentView = getContentView();
        ProgressBar progressBar = null;
        LinearLayout linearLayout = contentView != null ? (LinearLayout) contentView.findViewById(ViewIds.viewEmpty) : null;
        if (linearLayout != null) {
            AppContextHolder.hide(linearLayout);
        }
        View contentView2 = getContentView();
        if (contentView2 != null) {
            progressBar = (ProgressBar) contentView2.findViewById(ViewIds.viewLoading);
        }
        if (progressBar != null) {
            AppContextHolder.hide(progressBar);
        }
    }

    /**
     * Pull-to-refresh handler: forces a fresh fetch of the current folder through updateUI with z
     * true. It returns at once when swipe refresh is disabled.
     */
    public final void reloadCurrentFolder() {
        if (!isSwipeRefreshEnabled()) {
            return;
        }
        List<? extends MediaItem> list = this.items;
        // With nothing shown, the swipe spinner stops right away. updateLoadingState, reached from
        // updateUI, then shows the loading bar instead, because the item count is 0.
        if (list == null || list.isEmpty()) {
            View contentView = getContentView();
            SwipeRefreshLayout swipeRefreshLayout = contentView != null ? (SwipeRefreshLayout) contentView.findViewById(ViewIds.srlFiles) : null;
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }
        MediaItem mediaItem = this.currentFolder;
        if (mediaItem != null) {
            updateUI(mediaItem, true);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("currentFolder");
            throw null;
        }
    }

    /**
     * Replaces the whole list and redraws every row through notifyDataSetChanged. If there is no
     * view yet, only the field changes.
     */
    private final void setItems(List<? extends MediaItem> list) {
        this.items = list;
        View contentView = getContentView();
        if (contentView != null) {
            RecyclerView rvFiles = (RecyclerView) contentView.findViewById(ViewIds.rvFiles);
            if (rvFiles != null) {
                RecyclerView.Adapter adapter = rvFiles.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Plays every video in the list, starting from the one at index i. Example: list [folder,
     * videoA, notes.srt, videoB] with i = 3 filters to [videoA, videoB], and indexOf gives 1.
     */
    private final void openVideoArray(List<? extends MediaItem> list, int i) {
        ArrayList arrayList = new ArrayList();
        for (Object obj : list) {
            if (((MediaItem) obj).isVideo()) {
                arrayList.add(obj);
            }
        }
        int indexOf = CollectionsKt.indexOf((List<? extends MediaItem>) arrayList, list.get(i));
        // indexOf returns -1 when list.get(i) is not a video; playback then starts from the first
        // video.
        if (indexOf < 0) {
            indexOf = 0;
        }
        playVideos(arrayList, indexOf);
    }

    /**
     * Default-argument entry point for updateUI. Bit 2 in the mask replaces z with false, so every
     * caller here that passes mask 2 gets a non-forced update whatever z it passed. A non-null
     * last argument throws.
     */
    public static void updateUI$default(FileListFragment fileListFragment, MediaItem mediaItem, boolean z, int i, Object obj) {
        if (obj != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: updateUI");
        }
        if ((i & 2) != 0) {
            z = false;
        }
        fileListFragment.updateUI(mediaItem, z);
    }

    /**
     * Default-argument entry point for doActionForSelectedFiles. Mask bit 1 makes z false, which
     * selects the play path.
     */
    public static void doActionForSelectedFiles$default(FileListFragment fileListFragment, boolean z, int i, Object obj) {
        if (obj != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: doActionForSelectedFiles");
        }
        if ((i & 1) != 0) {
            z = false;
        }
        fileListFragment.doActionForSelectedFiles(z);
    }

    /**
     * Runs only when the content view exists and swipe refresh is on. findViewById results pass
     * through non-null checks, so a layout without viewLoading or viewEmpty throws here.
     */
    private final void updateEmptyState() {
        View contentView = getContentView();
        if (contentView != null && isSwipeRefreshEnabled()) {
            ProgressBar viewLoading = (ProgressBar) contentView.findViewById(ViewIds.viewLoading);
            Intrinsics.checkExpressionValueIsNotNull(viewLoading, "view.viewLoading");
            // Continues only when ViewUtils.isHidden reports false for the loading bar.
            if (ViewUtils.isHidden(viewLoading)) {
                return;
            }
            View contentView2 = getContentView();
            if (contentView2 != null) {
                LinearLayout linearLayout = (LinearLayout) contentView2.findViewById(ViewIds.viewEmpty);
                if (linearLayout != null) {
                    List<? extends MediaItem> list = this.items;
                    // The empty view is set gone unless items is a non-null, empty list. Example:
                    // items = [] passes false, so it is shown; items = null or three entries
                    // passes true.
                    ViewUtils.setGone(linearLayout, list == null || list.size() != 0);
                }
            }
            LinearLayout viewEmpty = (LinearLayout) contentView.findViewById(ViewIds.viewEmpty);
            Intrinsics.checkExpressionValueIsNotNull(viewEmpty, "view.viewEmpty");
            if (!ViewUtils.isHidden(viewEmpty)) {
                return;
            }
            // Runs only when isHidden reports true for the empty view after the step above.
            showEmptyHint();
        }
    }

    /**
     * Called just before a fetch starts. The loading bar is gone when items already has entries
     * and shown when items is null or empty. Example: items null gives size 0, so setGone gets
     * false. The empty view is always hidden here.
     */
    private final void updateLoadingState() {
        List<? extends MediaItem> list = this.items;
        int size = list != null ? list.size() : 0;
        View contentView = getContentView();
        if (contentView != null) {
            ProgressBar progressBar = (ProgressBar) contentView.findViewById(ViewIds.viewLoading);
            if (progressBar != null) {
                ViewUtils.setGone(progressBar, size > 0);
            }
        }
        View contentView2 = getContentView();
        if (contentView2 != null) {
            LinearLayout linearLayout = (LinearLayout) contentView2.findViewById(ViewIds.viewEmpty);
            if (linearLayout != null) {
                AppContextHolder.hide(linearLayout);
            }
        }
    }

    /**
     * Hands the live selection map, not a copy, to the hook; by default nothing happens.
     */
    public final void deleteSelected() {
        onDeleteSelected(this.selectedIndexes);
    }

    public final void setListener(WeakReference<SelectionListener> weakReference) {
        this.listener = weakReference;
    }

    /**
     * Resets the selection even when there is no view. The 88 dp bottom padding on the list is
     * removed again by exitSelectionMode.
     */
    public final void enterSelectionMode() {
        View contentView;
        this.selectionMode = true;
        this.selectedVideoCount = 0;
        this.selectedIndexes.clear();
        if ((contentView = getContentView()) == null) {
            return;
        }
        RecyclerView recyclerView = (RecyclerView) contentView.findViewById(ViewIds.rvFiles);
        if (recyclerView != null) {
            recyclerView.setPadding(0, 0, 0, AppContextHolder.dpToPx(88));
        }
    }

    /**
     * Does nothing unless selection mode is on. After the flag is cleared, rows are repainted so
     * that their check icons hide.
     */
    public final void exitSelectionMode() {
        RecyclerView recyclerView;
        if (!this.selectionMode) {
            return;
        }
        this.selectionMode = false;
        View contentView = getContentView();
        if (contentView != null && (recyclerView = (RecyclerView) contentView.findViewById(ViewIds.rvFiles)) != null) {
            recyclerView.setPadding(0, 0, 0, 0);
        }
        if (this.selectedIndexes.size() != 0) {
            clearSelection();
            GroupedAdapter<MediaItemViewHolder> groupedAdapter = this.adapter;
            if (groupedAdapter != null) {
                // The non-empty payload 256 makes bindViewHolder refresh only the selection icon.
                // Because selectionMode is already false, every row's icon is hidden and
                // deselected, and bindItem is skipped.
                groupedAdapter.notifyItemRangeChanged(0, groupedAdapter.getItemCount(), 256);
            }
        }
    }

    /**
     * Hook reached from onClick when the sign-in button is tapped; empty here.
     */
    public void onSignInClicked() {
    }

    /**
     * Default empty-state text and icon; each view is looked up null-safely, and subclasses may
     * override.
     */
    public void showEmptyHint() {
        View contentView = getContentView();
        TextView textView = contentView != null ? (TextView) contentView.findViewById(ViewIds.tvEmptyHint) : null;
        if (textView != null) {
            textView.setText(R.string.alert_empty_place);
        }
        View contentView2 = getContentView();
        ImageView imageView = contentView2 != null ? (ImageView) contentView2.findViewById(ViewIds.ivEmptyIcon) : null;
        if (imageView != null) {
            imageView.setImageResource(R.drawable.empty_alert_off);
        }
    }

    /**
     * Non-null accessor; it throws instead of returning null while the folder is unset.
     */
    public final MediaItem getCurrentFolder() {
        MediaItem mediaItem = this.currentFolder;
        if (mediaItem != null) {
            return mediaItem;
        }
        Intrinsics.throwUninitializedPropertyAccessException("currentFolder");
        throw null;
    }

    /**
     * May return null when no items have been set.
     */
    public final List<MediaItem> getItems() {
        return (List<MediaItem>) this.items;
    }

    /**
     * Decides through getHeaderHeight whether the back-header row has any height.
     */
    public boolean hasParentFolder() {
        MediaItem mediaItem = this.currentFolder;
        if (mediaItem != null) {
            return mediaItem.getParentItem() != null;
        }
        Intrinsics.throwUninitializedPropertyAccessException("currentFolder");
        throw null;
    }

    /**
     * The section index is ignored: all items sit in a single section, and a null list counts as
     * 0.
     */
    @Override
    public int getItemCountInSection(int i) {
        List<? extends MediaItem> list = this.items;
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    /**
     * 1 for a video and 0 for everything else, including an out-of-range index or a null list.
     * createViewHolder uses the same numbers to pick a layout.
     */
    @Override
    public int getItemViewType(IndexPath indexPath) {
        MediaItem mediaItem;
        Intrinsics.checkParameterIsNotNull(indexPath, "indexPath");
        List<? extends MediaItem> list = this.items;
        return (list == null || (mediaItem = (MediaItem) CollectionsKt.getOrNull(list, indexPath.getIndex())) == null || !mediaItem.isVideo()) ? 0 : 1;
    }

    /**
     * The first call runs managerLazy's builder; later calls return the same instance.
     */
    public BaseFileItem getManager() {
        Lazy<BaseFileItem> lazy = this.managerLazy;
        KProperty kProperty = propertyDelegates[0];
        return lazy.getValue();
    }

    public final int getSelectedCount() {
        return this.selectedIndexes.size();
    }

    /**
     * Reuses the cached header when there is one. It reattaches this fragment as click listener
     * and rebinds the title on every call, so the header always shows the current folder's name.
     */
    @Override
    public View createHeaderView(int i, RecyclerView parent) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        View view = this.headerView;
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_files_header, parent, false);
        }
        view.setOnClickListener(this);
        Intrinsics.checkExpressionValueIsNotNull(view, "this");
        bindHeaderView(view);
        this.headerView = view;
        return view;
    }

    /**
     * Each call builds a new adapter. The adapter's data source and click listener are set to this
     * fragment before it is attached to the RecyclerView.
     */
    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup parent, Bundle bundle) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        View view = inflater.inflate(R.layout.fragment_files, parent, false);
        this.adapter = new GroupedAdapter<>();
        GroupedAdapter groupedAdapter = this.adapter;
        if (groupedAdapter != null) {
            groupedAdapter.setDataSource((GroupedAdapter.DataSource) this);
        }
        GroupedAdapter groupedAdapter2 = this.adapter;
        if (groupedAdapter2 != null) {
            groupedAdapter2.setItemClickListener(this);
        }
        Intrinsics.checkExpressionValueIsNotNull(view, "view");
        RecyclerView rvFiles = (RecyclerView) view.findViewById(ViewIds.rvFiles);
        Intrinsics.checkExpressionValueIsNotNull(rvFiles, "view.rvFiles");
        rvFiles.setLayoutManager(new LinearLayoutManager(AppContextHolder.getApp(this)));
        RecyclerView rvFiles2 = (RecyclerView) view.findViewById(ViewIds.rvFiles);
        Intrinsics.checkExpressionValueIsNotNull(rvFiles2, "view.rvFiles");
        rvFiles2.setAdapter(this.adapter);
        SwipeRefreshLayout srlFiles = (SwipeRefreshLayout) view.findViewById(ViewIds.srlFiles);
        Intrinsics.checkExpressionValueIsNotNull(srlFiles, "view.srlFiles");
        // Subclasses returning false lose the gesture. The same flag also stops
        // reloadCurrentFolder, fetching in updateUI, and canNavigateUp.
        srlFiles.setEnabled(isSwipeRefreshEnabled());
        ((SwipeRefreshLayout) view.findViewById(ViewIds.srlFiles)).setColorSchemeColors(ContextCompat.getColor(AppContextHolder.getApp(this), R.color.controlColorLight), ContextCompat.getColor(AppContextHolder.getApp(this), R.color.controlColorBlue), ContextCompat.getColor(AppContextHolder.getApp(this), R.color.controlColorWarn));
        ((SwipeRefreshLayout) view.findViewById(ViewIds.srlFiles)).setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override // androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener
            public final void onRefresh() {
                FileListFragment.this.reloadCurrentFolder();
            }
        });
        ((TextView) view.findViewById(ViewIds.btnSignIn)).setOnClickListener(this);
        return view;
    }

    /**
     * View type 1, assigned to videos by getItemViewType, gets the video row layout; every other
     * type gets the folder row layout.
     */
    @Override
    public MediaItemViewHolder createViewHolder(int i, ViewGroup parent) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        View inflate = LayoutInflater.from(parent.getContext()).inflate(i == 1 ? R.layout.item_video_list : R.layout.item_folder_list, parent, false);
        Intrinsics.checkExpressionValueIsNotNull(inflate, "LayoutInflater.from(pare\u2026te(viewId, parent, false)");
        return new MediaItemViewHolder(inflate);
    }

    /**
     * Always false when swipe refresh is disabled, even if the folder has a parent.
     */
    public boolean canNavigateUp() {
        if (isSwipeRefreshEnabled()) {
            MediaItem mediaItem = this.currentFolder;
            if (mediaItem == null) {
                Intrinsics.throwUninitializedPropertyAccessException("currentFolder");
                throw null;
            } else if (mediaItem.getParentItem() != null) {
                return true;
            }
        }
        return false;
    }

    public final boolean isSelectionMode() {
        return this.selectionMode;
    }

    public boolean isSwipeRefreshEnabled() {
        return true;
    }

    /**
     * Default does nothing with the given positions.
     */
    public void onDeleteSelected(SparseIntArray indexes) {
        Intrinsics.checkParameterIsNotNull(indexes, "indexes");
    }

    /**
     * Outside selection mode this delegates to navigation or playback. Inside it, a tap toggles
     * the row's check icon. Rows with no item, non-MediaItemViewHolder holders, holders without a
     * check icon, and directories are left alone.
     */
    @Override
    public void onItemClick(IndexPath indexPath, RecyclerView.ViewHolder holder) {
        MediaItemViewHolder mediaItemViewHolder;
        ImageView selectedIconView;
        Intrinsics.checkParameterIsNotNull(indexPath, "indexPath");
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        // Used as 0 or 1 to step selectedVideoCount only when the item is a video.
        int i = 0;
        if (!this.selectionMode) {
            onItemClick(indexPath);
            return;
        }
        int position = indexPath.getIndex();
        List<? extends MediaItem> list2 = this.items;
        if (list2 != null) {
            MediaItem mediaItem = (MediaItem) CollectionsKt.getOrNull(list2, position);
            if (mediaItem != null && (holder instanceof MediaItemViewHolder)) {
                mediaItemViewHolder = (MediaItemViewHolder) holder;
            } else {
                mediaItemViewHolder = null;
            }
            MediaItemViewHolder mediaItemViewHolder2 = mediaItemViewHolder;
            if (mediaItemViewHolder2 != null && (selectedIconView = mediaItemViewHolder2.getSelectedIconView()) != null && !mediaItem.isDirectory()) {
                // Example: tapping an unselected video at row 4 sets the icon, stores 4 to 4, and
                // raises the video count by 1. Tapping it again removes 4 and lowers the count by
                // 1.
                selectedIconView.setSelected(!selectedIconView.isSelected());
                ViewUtils.setGone(selectedIconView, !selectedIconView.isSelected());
                if (!selectedIconView.isSelected()) {
                    int indexOfKey = this.selectedIndexes.indexOfKey(position);
                    // A deselect for a position that is not stored returns without changing the
                    // count or notifying the listener.
                    if (indexOfKey < 0) {
                        return;
                    }
                    this.selectedIndexes.removeAt(indexOfKey);
                    int i2 = this.selectedVideoCount;
                    if (mediaItem.isVideo()) {
                        i = 1;
                    }
                    this.selectedVideoCount = i2 - i;
                } else {
                    this.selectedIndexes.put(position, position);
                    int i3 = this.selectedVideoCount;
                    if (mediaItem.isVideo()) {
                        i = 1;
                    }
                    this.selectedVideoCount = i3 + i;
                }
                WeakReference<SelectionListener> weakReference = this.listener;
                if (weakReference != null) {
                    SelectionListener selectionListener = weakReference.get();
                    if (selectionListener != null) {
                        // Reports the total number selected and how many of them are videos after
                        // every toggle that changes the map.
                        selectionListener.onSelected(this, this.selectedIndexes.size(), this.selectedVideoCount);
                    }
                }
            }
        }
    }

    /**
     * Fills a row from items at the index; a missing item hides the whole row. Alpha is reset to 1
     * first, since a recycled holder may carry the dimmed value from another file row.
     */
    public void bindItem(IndexPath indexPath, MediaItemViewHolder holder) {
        Intrinsics.checkParameterIsNotNull(indexPath, "indexPath");
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        List<? extends MediaItem> list = this.items;
        MediaItem mediaItem = list != null ? (MediaItem) CollectionsKt.getOrNull(list, indexPath.getIndex()) : null;
        View view = holder.itemView;
        Intrinsics.checkExpressionValueIsNotNull(view, "holder.itemView");
        ViewUtils.setGone(view, mediaItem == null);
        TextView titleView = holder.getTitleView();
        if (titleView != null) {
            titleView.setText(mediaItem != null ? mediaItem.getDisplayName() : null);
        }
        View view2 = holder.itemView;
        Intrinsics.checkExpressionValueIsNotNull(view2, "holder.itemView");
        view2.setAlpha(1.0f);
        // Folders get a folder icon at full opacity and nothing else.
        if (mediaItem != null && mediaItem.isDirectory()) {
            ImageView iconView = holder.getIconView();
            if (iconView != null) {
                iconView.setImageResource(R.drawable.ic_folder);
                return;
            }
            return;
        }
        if (!(mediaItem != null && mediaItem.isVideo())) {
            String displayName;
            // Non-video files are dimmed to 0.7. Names that ViewUtils.isSubtitleFile accepts get
            // the subtitle icon, all others the generic file icon.
            if (mediaItem != null && (displayName = mediaItem.getDisplayName()) != null && ViewUtils.isSubtitleFile(displayName)) {
                View view3 = holder.itemView;
                Intrinsics.checkExpressionValueIsNotNull(view3, "holder.itemView");
                view3.setAlpha(0.7f);
                ImageView iconView2 = holder.getIconView();
                if (iconView2 != null) {
                    iconView2.setImageResource(R.drawable.ic_subtitle);
                    return;
                }
                return;
            }
            View view4 = holder.itemView;
            Intrinsics.checkExpressionValueIsNotNull(view4, "holder.itemView");
            view4.setAlpha(0.7f);
            ImageView iconView3 = holder.getIconView();
            if (iconView3 != null) {
                iconView3.setImageResource(R.drawable.ic_file);
                return;
            }
            return;
        }
        // Videos are bound by the holder itself. An item that is a video but not a PlayableItem is
        // passed as null.
        holder.bind((PlayableItem) (mediaItem instanceof PlayableItem ? mediaItem : null));
    }

    /**
     * The check-icon state is applied on every bind, with or without a payload. The icon is shown
     * and selected only in selection mode when the position is stored.
     */
    @Override
    public void bindViewHolder(MediaItemViewHolder holder, IndexPath indexPath, List<Object> payloads) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        Intrinsics.checkParameterIsNotNull(indexPath, "indexPath");
        boolean z = false;
        if (this.selectionMode) {
            int position = indexPath.getIndex();
            if (this.selectedIndexes.indexOfKey(position) > -1) {
                z = true;
            }
            ImageView selectedIconView = holder.getSelectedIconView();
            if (selectedIconView != null) {
                ViewUtils.setGone(selectedIconView, !z);
            }
            ImageView selectedIconView2 = holder.getSelectedIconView();
            if (selectedIconView2 != null) {
                selectedIconView2.setSelected(z);
            }
        } else {
            ImageView selectedIconView3 = holder.getSelectedIconView();
            if (selectedIconView3 != null) {
                AppContextHolder.hide(selectedIconView3);
            }
            ImageView selectedIconView4 = holder.getSelectedIconView();
            if (selectedIconView4 != null) {
                selectedIconView4.setSelected(false);
            }
        }
        // A non-empty payload only refreshes the selection state
        if (payloads != null && !payloads.isEmpty()) {
            return;
        }
        bindItem(indexPath, holder);
    }

    /**
     * Makes folder current and shows it. With z true the old items stay on screen while a fetch is
     * forced; with z false the folder's cached sub-items are shown at once.
     */
    public void updateUI(MediaItem folder, boolean z) {
        Intrinsics.checkParameterIsNotNull(folder, "folder");
        hideStatusViews();
        MediaItem mediaItem = this.currentFolder;
        // currentFolder must already be set, normally by setArguments, or this throws before
        // anything changes.
        if (mediaItem == null) {
            Intrinsics.throwUninitializedPropertyAccessException("currentFolder");
            throw null;
        }
        this.currentFolder = folder;
        // Compared by reference, so re-showing the same folder object does not report a folder
        // change.
        if (mediaItem != folder) {
            WeakReference<SelectionListener> weakReference = this.listener;
            if (weakReference != null) {
                SelectionListener selectionListener = weakReference.get();
                if (selectionListener != null) {
                    selectionListener.onFolderChanged();
                }
            }
        }
        if (!z) {
            setItems(folder.getSubItems());
        }
        // Fetches when swipe refresh is on and either a refresh was requested or the folder has no
        // cached sub-items. Otherwise only the spinner is stopped. Example: a first visit with a
        // cached list shows it and skips the fetch.
        if (isSwipeRefreshEnabled() && (z || folder.getSubItems() == null)) {
            updateLoadingState();
            getManager().fetchSubItems(folder);
        } else {
            View contentView = getContentView();
            SwipeRefreshLayout swipeRefreshLayout = contentView != null ? (SwipeRefreshLayout) contentView.findViewById(ViewIds.srlFiles) : null;
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }
        View contentView2 = getContentView();
        ProgressBar progressBar = contentView2 != null ? (ProgressBar) contentView2.findViewById(ViewIds.viewLoading) : null;
        // The empty-state check follows only when isHidden reports false for the loading bar.
        if (progressBar != null && !ViewUtils.isHidden(progressBar)) {
            updateEmptyState();
        }
    }

    /**
     * Moves to the parent folder, without forcing a fetch. Taps are ignored in selection mode, and
     * nothing happens at a folder with no parent.
     */
    public void onHeaderClick(View view) {
        if (this.selectionMode) {
            return;
        }
        MediaItem mediaItem = this.currentFolder;
        if (mediaItem != null) {
            MediaItem parentItem = mediaItem.getParentItem();
            if (parentItem != null) {
                updateUI$default(this, parentItem, false, 2, null);
                return;
            }
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("currentFolder");
        throw null;
    }

    /**
     * A folder tap opens that folder. A video tap plays all videos in the current list, starting
     * from the tapped one. Other files and out-of-range indexes do nothing.
     */
    public void onItemClick(IndexPath indexPath) {
        Intrinsics.checkParameterIsNotNull(indexPath, "indexPath");
        List<? extends MediaItem> list = this.items;
        if (list != null) {
            MediaItem mediaItem = (MediaItem) CollectionsKt.getOrNull(list, indexPath.getIndex());
            if (mediaItem != null) {
                if (mediaItem.isDirectory()) {
                    updateUI$default(this, mediaItem, false, 2, null);
                } else if (mediaItem.isVideo()) {
                    openVideoArray(list, indexPath.getIndex());
                }
            }
        }
    }

    /**
     * Receives the selected non-directory items from doActionForSelectedFiles with z true; empty
     * here.
     */
    public void shareItems(List<? extends MediaItem> list) {
        Intrinsics.checkParameterIsNotNull(list, "items");
    }

    /**
     * Starts the player with the given videos, beginning at index i.
     */
    public void playVideos(List<? extends PlayableItem> videos, int i) {
        Intrinsics.checkParameterIsNotNull(videos, "videos");
        VideoPlayerActivity.launcher.start(getActivity(), videos, i);
    }

    /**
     * A 36 dp header appears only when the current folder has a parent; at the root the height is
     * 0.
     */
    @Override
    public int getHeaderHeight(int i, RecyclerView parent) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        return hasParentFolder() ? AppContextHolder.dpToPx(36) : 0;
    }

    @Override
    public int getSectionCount() {
        return GroupedAdapter.DataSource.DataSourceDefaults.getDefaultSectionCount(this);
    }

    /**
     * Shows the current folder's name next to a back icon; it throws if currentFolder is unset or
     * the header lacks headerTitle.
     */
    public void bindHeaderView(View view) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        TextView textView = (TextView) view.findViewById(ViewIds.headerTitle);
        Intrinsics.checkExpressionValueIsNotNull(textView, "view.headerTitle");
        MediaItem mediaItem = this.currentFolder;
        if (mediaItem != null) {
            textView.setText(mediaItem.getDisplayName());
            ((ImageView) view.findViewById(ViewIds.headerIcon)).setImageResource(R.drawable.ic_back_folder);
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("currentFolder");
        throw null;
    }

    @Override
    public void clearViewCache() {
        HashMap hashMap = this._$_findViewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    /**
     * Routes clicks by view id to header navigation or the sign-in hook; any other id is ignored.
     */
    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        Intrinsics.checkParameterIsNotNull(v, "v");
        int id = v.getId();
        if (id == R.id.recyclerViewHeader) {
            onHeaderClick(v);
        } else if (id == R.id.btnSignIn) {
            onSignInClicked();
        }
    }

    /**
     * Registered with RxBus for the fragment's whole lifetime, paired with the unregister in
     * onDestroy.
     */
    @Override // androidx.fragment.app.Fragment
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        RxBus.get().register(this);
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroy() {
        super.onDestroy();
        try {
            // Any exception thrown while unregistering is ignored, so destruction always
            // completes.
            RxBus.get().unregister(this);
        } catch (Exception unused) {
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    /**
     * Results for any folder other than the current one, compared by reference, are dropped.
     * Stored positions would point at rows of the old list, so the selection is cleared before the
     * new list is shown.
     */
    public void onFilesLoadComplete(ModelContainer container) {
        Intrinsics.checkParameterIsNotNull(container, "container");
        MediaItem mediaItem = this.currentFolder;
        if (mediaItem == null) {
            Intrinsics.throwUninitializedPropertyAccessException("currentFolder");
            throw null;
        }
        if (mediaItem != container.getItem()) {
            return;
        }
        clearSelection();
        MediaItem mediaItem2 = this.currentFolder;
        if (mediaItem2 != null) {
            // A non-forced update: if the folder now has sub-items they are shown and the spinner
            // stops, and if they are still null another fetch starts.
            updateUI$default(this, mediaItem2, false, 2, null);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("currentFolder");
            throw null;
        }
    }

    /**
     * Only the exact string "true" shows the empty hint; any other value does nothing.
     */
    public void onNetworkConnected(String state) {
        Intrinsics.checkParameterIsNotNull(state, "state");
        if (Intrinsics.areEqual(state, "true")) {
            showEmptyHint();
        }
    }

    /**
     * Reacts only when the updated item belongs to the current folder. The same number is used
     * both as the index into items and as the adapter position.
     */
    public void onPlaybackHistoryUpdate(PlaybackContainer data) {
        Intrinsics.checkParameterIsNotNull(data, "data");
        MediaItem mediaItem = this.currentFolder;
        if (mediaItem == null) {
            Intrinsics.throwUninitializedPropertyAccessException("currentFolder");
            throw null;
        }
        if (mediaItem != data.getItem().getParentItem()) {
            return;
        }
        View contentView = getContentView();
        RecyclerView recyclerView = contentView != null ? (RecyclerView) contentView.findViewById(ViewIds.rvFiles) : null;
        RecyclerView.LayoutManager layoutManager = recyclerView != null ? recyclerView.getLayoutManager() : null;
        if (!(layoutManager instanceof LinearLayoutManager)) {
            layoutManager = null;
        }
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
        if (linearLayoutManager != null) {
            int findFirstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
            int findLastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
            // Example: visible rows 3 to 7 with the item at 5 refreshes only row 5. If no visible
            // row matches, nothing is redrawn.
            if (findFirstVisibleItemPosition >= 0 && findLastVisibleItemPosition >= 0 && findLastVisibleItemPosition >= findFirstVisibleItemPosition) {
                // Refresh only the visible row that shows the updated item
                while (true) {
                    List<? extends MediaItem> list = this.items;
                    MediaItem mediaItem2 = list != null ? (MediaItem) CollectionsKt.getOrNull(list, findFirstVisibleItemPosition) : null;
                    if (mediaItem2 == data.getItem()) {
                        GroupedAdapter<MediaItemViewHolder> groupedAdapter = this.adapter;
                        if (groupedAdapter != null) {
                            groupedAdapter.notifyItemChanged(findFirstVisibleItemPosition);
                        }
                        return;
                    }
                    if (findFirstVisibleItemPosition == findLastVisibleItemPosition) {
                        return;
                    }
                    findFirstVisibleItemPosition++;
                }
            }
        }
    }

    /**
     * Later resumes keep the list as it is; the folder is loaded only the first time.
     */
    @Override // androidx.fragment.app.Fragment
    public void onResume() {
        super.onResume();
        int i = this.resumeCount2 + 1;
        this.resumeCount2 = i;
        // The current folder is loaded on the first resume only
        if (i == 1) {
            MediaItem mediaItem = this.currentFolder;
            if (mediaItem != null) {
                updateUI$default(this, mediaItem, false, 2, null);
                return;
            }
            Intrinsics.throwUninitializedPropertyAccessException("currentFolder");
            throw null;
        }
    }

    /**
     * Sets currentFolder to the source's root after the Bundle is stored, so managerLazy can read
     * it. A later call resets the view to the same cached root.
     */
    @Override
    public void setArguments(Bundle bundle) {
        super.setArguments(bundle);
        this.currentFolder = getManager();
    }

    /**
     * Below the root, meaning the current item is not a BaseFileItem, back goes up one folder and
     * is consumed. In selection mode onHeaderClick ignores it, but true is still returned. At the
     * root the base class decides.
     */
    @Override
    public boolean handleBackPressed() {
        MediaItem mediaItem = this.currentFolder;
        if (mediaItem != null) {
            if (!(mediaItem instanceof BaseFileItem)) {
                onHeaderClick(null);
                return true;
            }
            return super.handleBackPressed();
        }
        Intrinsics.throwUninitializedPropertyAccessException("currentFolder");
        throw null;
    }

    /**
     * With a network the hint goes through onNetworkConnected("true"), which subclasses may
     * override; without one it is shown directly.
     */
    public final void checkNetworkState() {
        if (AppInfo.FileSharer.isNetworkAvailable(AppContextHolder.getApp(this))) {
            onNetworkConnected("true");
        } else {
            showEmptyHint();
        }
    }

    /**
     * The listener is told the counts are 0 and 0, as both counts are reset.
     */
    public final void clearSelection() {
        // No rows are repainted here; callers such as exitSelectionMode notify the adapter
        // themselves.
        this.selectedIndexes.clear();
        this.selectedVideoCount = 0;
        WeakReference<SelectionListener> weakReference = this.listener;
        if (weakReference != null) {
            SelectionListener selectionListener = weakReference.get();
            if (selectionListener != null) {
                selectionListener.onSelected(this, 0, 0);
            }
        }
    }

    /**
     * With z false, only the selected videos are collected and sent to the player. With z true,
     * every selected non-directory item is passed to shareItems. Directories are always
     * skipped. Nothing happens when the selection is empty or the list is null.
     */
    public final void doActionForSelectedFiles(boolean z) {
        List<? extends MediaItem> list;
        if (this.selectedIndexes.size() <= 0 || (list = this.items) == null) {
            return;
        }
        ArrayList arrayList = new ArrayList();
        SparseIntArray sparseIntArray = this.selectedIndexes;
        int size = sparseIntArray.size();
        for (int i = 0; i < size; i++) {
            int keyAt = sparseIntArray.keyAt(i);
            // Keys come out in ascending order, so items reach the player or share hook in list
            // order. The positions must still be valid for the current items.
            MediaItem mediaItem = list.get(keyAt);
            if (!mediaItem.isDirectory()) {
                if (!z) {
                    if (mediaItem.isVideo()) {
                        arrayList.add(mediaItem);
                    }
                } else {
                    arrayList.add(mediaItem);
                }
            }
        }
        if (!arrayList.isEmpty()) {
            if (!z) {
                // Every entry is already a video, so openVideoArray keeps them all and starts at
                // the first.
                openVideoArray(arrayList, 0);
                return;
            }
            shareItems(arrayList);
        }
    }
}
