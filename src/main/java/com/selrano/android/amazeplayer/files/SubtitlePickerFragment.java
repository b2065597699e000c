/*
 * Dialog that lets the user browse folders and pick a subtitle file, posting its absolute path on
 * the RxBus under "subtitle_file_selected" and then closing. onCreateView builds a GroupedAdapter
 * that uses this fragment as its data source and click listener, then starts at currentDirectory
 * or, if that is unset, at the external storage directory. loadDirectory clears the list, obtains
 * the filtered listing through an Observable from ObservableUtil, and passes it to updateList,
 * which the adapter reads back through files. Tapping a folder row descends into it, tapping the
 * header climbs to the parent, and currentDirectory is the shared state that both the header and
 * the stale-result check rely on.
 */
package com.selrano.android.amazeplayer.files;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selrano.android.amazeplayer.R;
import com.selrano.android.amazeplayer.ViewIds;
import com.selrano.android.amazeplayer.adapters.GroupedAdapter;
import com.selrano.android.amazeplayer.adapters.IndexPath;
import com.selrano.android.amazeplayer.ui.viewholder.MediaItemViewHolder;
import com.selrano.android.amazeplayer.util.AppConstants;
import com.selrano.android.amazeplayer.util.ObservableUtil;
import com.selrano.android.amazeplayer.util.ViewUtils;

import com.hwangjr.rxbus.RxBus;
import common.utils.core.app.AppContextHolder;

import io.reactivex.ObservableEmitter;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class SubtitlePickerFragment extends AppCompatDialogFragment implements GroupedAdapter.DataSource<MediaItemViewHolder>, GroupedAdapter.OnItemClickListener, View.OnClickListener {
    /**
     * Header row inflated once and then reused by createHeaderView, which only refreshes its title
     * and click listener.
     */
    private View headerView;
    /**
     * Entries of the directory being shown; null while a listing is loading, which makes the
     * adapter report zero rows.
     */
    private List<? extends File> files;
    private GroupedAdapter<MediaItemViewHolder> adapter;
    /**
     * Directory being shown; it is set before the listing starts, so late results for an earlier
     * directory can be recognised and dropped.
     */
    private File currentDirectory;

    /**
     * Setting this before the view is created chooses the starting folder; otherwise onCreateView
     * falls back to external storage.
     */
    public final void setCurrentDirectory(File file) {
        this.currentDirectory = file;
    }

    public final File getCurrentDirectory() {
        return this.currentDirectory;
    }

    @SuppressLint("CheckResult")
    private void loadDirectory(final View root, final File file) {
        currentDirectory = file;
        // Clearing to null first blanks the rows and keeps the empty view hidden until the new
        // listing is in.
        updateList(null);
        ObservableUtil.INSTANCE.createObservable(new Function1<ObservableEmitter<List<File>>, Unit>() {
            @Override
            public Unit invoke(ObservableEmitter<List<File>> ob) {
                Intrinsics.checkParameterIsNotNull(ob, "ob");
                // filterSubtitles never returns null, so the emitted list is at worst empty.
                ob.onNext(ArraysKt.asList(listSubtitles(SubtitlePickerFragment.this, file)));
                return Unit.INSTANCE;
            }
        }, true).subscribe(new Consumer<List<? extends File>>() {
            @Override
            public final void accept(List<? extends File> list) {
                // Ignore results for a directory the user has already left
                if (!Intrinsics.areEqual(getCurrentDirectory(), file)) {
                    return;
                }
                // updateList refreshes the adapter and shows the empty view if this folder had no
                // matching entries.
                updateListOf(SubtitlePickerFragment.this, list);
                View view = root;
                if (view != null) {
                    // The progress bar is hidden once results arrive; loadDirectory itself never
                    // shows it again.
                    ProgressBar progressBar = (ProgressBar) view.findViewById(ViewIds.viewLoading);
                    if (progressBar != null) {
                        AppContextHolder.hide(progressBar);
                    }
                }
            }
        });
    }

    /**
     * Replaces the backing list and redraws. getView() is null before onCreateView returns, and in
     * that case only the adapter is notified.
     */
    private void updateList(List<? extends File> list) {
        this.files = list;
        RecyclerView.Adapter adapter = this.adapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        View view = getView();
        if (view != null) {
            LinearLayout linearLayout = (LinearLayout) view.findViewById(ViewIds.viewEmpty);
            if (linearLayout != null) {
                boolean gone = false;
                // The empty view shows only for a finished, empty listing, because both null
                // (loading) and a non-empty list hide it. For example, [] gives gone=false, while
                // a three-file list gives gone=true.
                if (list == null || (!list.isEmpty())) {
                    gone = true;
                }
                ViewUtils.setGone(linearLayout, gone);
            }
        }
    }

    /**
     * Static bridge that lets the anonymous emitter in loadDirectory call the private filter.
     */
    public static final File[] listSubtitles(SubtitlePickerFragment subtitlePickerFragment, File file) {
        return subtitlePickerFragment.filterSubtitles(file);
    }

    private final File[] filterSubtitles(File file) {
        // Yields the directory's subfolders and subtitle files as accepted by SubtitleFileFilter,
        // in whatever order listFiles returns them.
        File[] listFiles = file.listFiles(SubtitleFileFilter.INSTANCE);
        // listFiles returns null for directories that cannot be read
        if (listFiles == null) {
            return new File[0];
        }
        return listFiles;
    }

    private final void selectSubtitle(File file) {
        // Subscribers to this tag receive the absolute path. The dialog is then dismissed while
        // allowing state loss, so it still closes after state has been saved.
        RxBus.get().post("subtitle_file_selected", file.getAbsolutePath());
        dismissAllowingStateLoss();
    }

    @Override
    public int getItemCountInSection(int i) {
        List<? extends File> list = this.files;
        return list != null ? list.size() : 0;
    }

    @Override
    public int getItemViewType(IndexPath indexPath) {
        Intrinsics.checkParameterIsNotNull(indexPath, "indexPath");
        return GroupedAdapter.DataSource.DataSourceDefaults.getDefaultItemViewType(this, indexPath);
    }

    @Override
    public View createHeaderView(int i, RecyclerView recyclerView) {
        Intrinsics.checkParameterIsNotNull(recyclerView, "parent");
        // Reuses the header view across rebinds but sets its title to the current directory name
        // each time, so the title follows navigation.
        View view = this.headerView;
        if (view == null) {
            view = LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.item_files_header, recyclerView, false);
        }
        view.setOnClickListener(this);
        Intrinsics.checkExpressionValueIsNotNull(view, "this");
        TextView textView = (TextView) view.findViewById(ViewIds.headerTitle);
        Intrinsics.checkExpressionValueIsNotNull(textView, "this.headerTitle");
        File file = this.currentDirectory;
        textView.setText(file != null ? file.getName() : null);
        this.headerView = view;
        return view;
    }

    @Override
    public MediaItemViewHolder createViewHolder(int i, ViewGroup viewGroup) {
        Intrinsics.checkParameterIsNotNull(viewGroup, "parent");
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_subtitle_picker, viewGroup, false);
        Intrinsics.checkExpressionValueIsNotNull(inflate, "view");
        return new MediaItemViewHolder(inflate);
    }

    @Override
    public void onItemClick(IndexPath indexPath, RecyclerView.ViewHolder viewHolder) {
        Intrinsics.checkParameterIsNotNull(indexPath, "indexPath");
        Intrinsics.checkParameterIsNotNull(viewHolder, "holder");
        List<? extends File> list = this.files;
        if (list != null) {
            // getOrNull returns null for a position past the end, for example after the list was
            // cleared for a new load, so a stale tap is ignored.
            File file = (File) CollectionsKt.getOrNull(list, indexPath.getPosition());
            if (file != null) {
                // Folders are browsed in place; any other entry passed the subtitle filter and is
                // selected.
                if (file.isDirectory()) {
                    loadDirectory(getView(), file);
                } else {
                    selectSubtitle(file);
                }
            }
        }
    }

    @Override
    public void bindViewHolder(MediaItemViewHolder mediaItemViewHolder, IndexPath indexPath, List<Object> list) {
        Intrinsics.checkParameterIsNotNull(mediaItemViewHolder, "holder");
        Intrinsics.checkParameterIsNotNull(indexPath, "indexPath");
        List<? extends File> list2 = this.files;
        // A position outside the list binds as a blank row with no icon.
        File file = list2 != null ? (File) CollectionsKt.getOrNull(list2, indexPath.getPosition()) : null;
        TextView titleView = mediaItemViewHolder.getTitleView();
        if (titleView != null) {
            titleView.setText(file != null ? file.getName() : null);
        }
        // Directories get the folder icon, regular files get the subtitle icon, and anything else
        // gets no icon.
        if (file == null || !file.isDirectory()) {
            if (file == null || !file.isFile()) {
                ImageView iconView = mediaItemViewHolder.getIconView();
                if (iconView != null) {
                    iconView.setImageDrawable(null);
                }
            } else {
                ImageView iconView2 = mediaItemViewHolder.getIconView();
                if (iconView2 != null) {
                    iconView2.setImageResource(R.drawable.ic_subtitle);
                }
            }
        } else {
            ImageView iconView3 = mediaItemViewHolder.getIconView();
            if (iconView3 != null) {
                iconView3.setImageResource(R.drawable.ic_folder);
            }
        }
    }

    @Override
    public int getSectionCount() {
        return GroupedAdapter.DataSource.DataSourceDefaults.getDefaultSectionCount(this);
    }

    // The header leads to the parent directory, so it is hidden at the SD card root
    @Override
    public int getHeaderHeight(int i, RecyclerView recyclerView) {
        Intrinsics.checkParameterIsNotNull(recyclerView, "parent");
        // At the external storage directory the header is 0 px tall; anywhere else it is 42 dp
        // converted to pixels.
        return !Intrinsics.areEqual(this.currentDirectory, AppConstants.INSTANCE.getExternalStorageDir()) ? AppContextHolder.dpToPx(42) : 0;
    }

    private HashMap findViewCache;

    /**
     * Empties the view cache if one exists; onDestroyView calls this.
     */
    public void clearFindViewByIdCache() {
        HashMap hashMap = this.findViewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    public void onClick(View view) {
        // A header tap moves up one level. getParentFile is null at the file system root, so the
        // tap then does nothing.
        File file = this.currentDirectory;
        File parentFile = file != null ? file.getParentFile() : null;
        if (parentFile != null) {
            loadDirectory(getView(), parentFile);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // setStyle has to run in onCreate, before the dialog is built, for the no-title style and
        // the PickerDialogStyle theme to take effect.
        setStyle(STYLE_NO_TITLE, R.style.PickerDialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, final ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkParameterIsNotNull(layoutInflater, "inflater");
        final View inflate = layoutInflater.inflate(R.layout.fragment_subtitle_picker, viewGroup, false);
        // The adapter must exist and be wired to this fragment before any listing arrives, because
        // updateList only notifies a non-null adapter.
        this.adapter = new GroupedAdapter<>();
        GroupedAdapter<MediaItemViewHolder> groupedAdapter = this.adapter;
        if (groupedAdapter != null) {
            groupedAdapter.setDataSource(this);
        }
        GroupedAdapter<MediaItemViewHolder> groupedAdapter2 = this.adapter;
        if (groupedAdapter2 != null) {
            groupedAdapter2.setItemClickListener(this);
        }
        Intrinsics.checkExpressionValueIsNotNull(inflate, "view");
        RecyclerView recyclerView = (RecyclerView) inflate.findViewById(ViewIds.rvFiles);
        Intrinsics.checkExpressionValueIsNotNull(recyclerView, "view.rvFiles");
        // If the list has not been laid out yet, the adapter, layout manager and first load wait
        // for the first layout pass. The listener removes itself, so this setup runs only once.
        if (!ViewCompat.isLaidOut(recyclerView) || recyclerView.isLayoutRequested()) {
            recyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int i, int i2, int i3, int i4, int i5, int i6, int i7, int i8) {
                    Intrinsics.checkParameterIsNotNull(view, "view");
                    view.removeOnLayoutChangeListener(this);
                    View view2 = inflate;
                    Intrinsics.checkExpressionValueIsNotNull(view2, "view");
                    RecyclerView recyclerView = (RecyclerView) view2.findViewById(ViewIds.rvFiles);
                    Intrinsics.checkExpressionValueIsNotNull(recyclerView, "view.rvFiles");
                    recyclerView.setAdapter(SubtitlePickerFragment.this.adapter);
                    View view3 = inflate;
                    Intrinsics.checkExpressionValueIsNotNull(view3, "view");
                    RecyclerView recyclerView2 = (RecyclerView) view3.findViewById(ViewIds.rvFiles);
                    Intrinsics.checkExpressionValueIsNotNull(recyclerView2, "view.rvFiles");
                    View view4 = inflate;
                    Intrinsics.checkExpressionValueIsNotNull(view4, "view");
                    recyclerView2.setLayoutManager(new LinearLayoutManager(view4.getContext()));
                    SubtitlePickerFragment subtitlePickerFragment = SubtitlePickerFragment.this;
                    View view5 = inflate;
                    File currentDirectory = subtitlePickerFragment.getCurrentDirectory();
                    if (currentDirectory == null) {
                        // Falls back to the external storage directory when no start folder was
                        // set; this is the same directory at which the header is hidden.
                        currentDirectory = AppConstants.INSTANCE.getExternalStorageDir();
                        Intrinsics.checkExpressionValueIsNotNull(currentDirectory, "Consts.SDCard");
                    }
                    subtitlePickerFragment.loadDirectory(view5, currentDirectory);
                }
            });
        } else {
            RecyclerView recyclerView2 = (RecyclerView) inflate.findViewById(ViewIds.rvFiles);
            Intrinsics.checkExpressionValueIsNotNull(recyclerView2, "view.rvFiles");
            recyclerView2.setAdapter(this.adapter);
            RecyclerView recyclerView3 = (RecyclerView) inflate.findViewById(ViewIds.rvFiles);
            Intrinsics.checkExpressionValueIsNotNull(recyclerView3, "view.rvFiles");
            recyclerView3.setLayoutManager(new LinearLayoutManager(inflate.getContext()));
            File currentDirectory = getCurrentDirectory();
            if (currentDirectory == null) {
                currentDirectory = AppConstants.INSTANCE.getExternalStorageDir();
                Intrinsics.checkExpressionValueIsNotNull(currentDirectory, "Consts.SDCard");
            }
            // This runs before onCreateView returns, so getView() is still null here. Passing
            // inflate lets the subscriber still hide the progress bar.
            loadDirectory(inflate, currentDirectory);
        }
        return inflate;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearFindViewByIdCache();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Sets the dialog title each time the fragment starts.
            dialog.setTitle(R.string.open_subtitle);
        }
    }

    /**
     * Static accessor that returns the private adapter.
     */
    public static final GroupedAdapter getAdapter(SubtitlePickerFragment subtitlePickerFragment) {
        return subtitlePickerFragment.adapter;
    }

    public static final void loadDirectoryFor(SubtitlePickerFragment subtitlePickerFragment, View view, File file) {
        subtitlePickerFragment.loadDirectory(view, file);
    }

    /**
     * Static bridge that the subscriber in loadDirectory uses to reach the private updateList.
     */
    public static final void updateListOf(SubtitlePickerFragment subtitlePickerFragment, List list) {
        subtitlePickerFragment.updateList(list);
    }
}
