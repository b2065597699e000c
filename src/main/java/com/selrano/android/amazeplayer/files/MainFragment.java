/*
 * Hosts a swipeable tab pager of file-list fragments, one per source type, with a shared edit mode
 * and a bottom action bar. onCreate registers five fragments in a map keyed by source-type name,
 * then builds the visible list in the order given by SourceType.companion.getOrder(). setupTabs
 * gives that same list to the pager adapter once the view exists. toggleEditMode enters selection
 * mode on the shown tab, child tabs report selections back through onSelected, and onCancelled
 * undoes it on back, tab change, a bus event or the first start. A settings result with request
 * code 256 rebuilds the tab list.
 */
package com.selrano.android.amazeplayer.files;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.selrano.android.amazeplayer.R;
import com.selrano.android.amazeplayer.ViewIds;
import com.selrano.android.amazeplayer.activity.AgentActivity;
import com.selrano.android.amazeplayer.activity.BrowserActivity;
import com.selrano.android.amazeplayer.activity.SettingsFragment;
import com.selrano.android.amazeplayer.activity.VideoPlayerActivity;
import com.selrano.android.amazeplayer.adapters.FragmentTabAdapter;
import com.selrano.android.amazeplayer.item.UrlFileItem;
import com.selrano.android.amazeplayer.util.AppConstants;
import com.google.android.material.tabs.TabLayout;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import common.utils.core.app.AppContextHolder;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 主界面，负责显示和操作本地文件列表、网络文件列表以及云盘文件列表
 */
public final class MainFragment extends BaseFragment implements
        TabLayout.BaseOnTabSelectedListener<TabLayout.Tab>,
        ViewPager.OnPageChangeListener,
        View.OnClickListener,
        SelectionListener {

    /**
     * Stays null until onViewCreated, so getCurrentFragment falls back to index 0 before then.
     */
    private ViewPager viewPager;
    private FragmentTabAdapter pagerAdapter;
    private HashMap pendingState;
    /**
     * True between enterEditMode and onCancelled; back handling and the Edit button both read it.
     */
    private boolean editMode;
    /**
     * Captured in enterEditMode, so it names the tab that entered selection mode; onCancelled and
     * updateToolbarButtons use it rather than the pager position.
     */
    private FileListFragment currentFragment;
    /**
     * Keys are SourceType.name() strings; the three cloud types each get their own CloudFragment
     * instance with its own arguments.
     */
    private final HashMap<String, FileListFragment> fragmentsByType = new HashMap<>();
    /**
     * The adapter is handed this same list object, and refreshShowingFragments clears and refills
     * it in place.
     */
    private final ArrayList<FileListFragment> showingFragments = new ArrayList<>();

    /**
     * In edit mode, back only leaves edit mode and is consumed; otherwise the shown tab decides.
     */
    @Override
    public boolean handleBackPressed() {
        if (editMode) {
            onCancelled();
            return true;
        }
        return getCurrentFragment().handleBackPressed();
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        return view;
    }

    /**
     * 256 is the request code onOptionsItemSelected uses for settings; the activity starts it, so
     * the result reaches the activity first and must be passed here. Any other result leaves the
     * tabs as they are.
     */
    public final void onSettingsChanged(int requestCode, int resultCode) {
        if (256 == requestCode && resultCode == Activity.RESULT_OK) {
            refreshShowingFragments();
        }

    }

    @Override
    public void onSelected(FileListFragment caller, int selectedCount, int selectedVideoCount) {
        // Selection reports from a tab that is not on screen are ignored, so a background tab
        // cannot change the toolbar.
        if (caller != getCurrentFragment()) {
            return;
        }

        // The hint is updated before the buttons. Buttons are enabled only when the tab reports a
        // selected video.
        this.updateSelectedHint(selectedCount);
        this.updateToolbarButtons(selectedVideoCount > 0);
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    /**
     * Also runs when edit mode is already off, for example on a page change, so every step here
     * must be repeatable.
     */
    @Override
    public void onCancelled() {
        this.editMode = false;
        FileListFragment fragment = this.currentFragment;
        if (fragment != null) {
            fragment.exitSelectionMode();
        }

        View view = this.getContentView();
        if (view != null) {
            TextView tvBtnContainerE = (TextView) view.findViewById(ViewIds.toolbarEdit);
            if (tvBtnContainerE != null) {
                tvBtnContainerE.setText(com.selrano.android.amazeplayer.R.string.edit);
                // Edit is only usable when the shown tab has swipe refresh enabled; a disabled
                // button is dimmed to 40% alpha over 250 ms.
                tvBtnContainerE.setEnabled(this.getCurrentFragment().isSwipeRefreshEnabled());
                tvBtnContainerE.animate().alpha(tvBtnContainerE.isEnabled() ? 1.0F : 0.4F).setDuration(250L).start();
            }
        }

        view = this.getContentView();
        if (view != null) {
            // Sliding the bar down by its own layout height moves it out of view; enterEditMode
            // slides it back to 0.
            ViewGroup llEditorBottom = (ConstraintLayout) view.findViewById(ViewIds.mainEditorBottom);
            if (llEditorBottom != null) {
                float height = (float) llEditorBottom.getLayoutParams().height;
                llEditorBottom.animate().translationY(height).setDuration(250L).start();
            }
        }

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        // Paired with onTabSelected: the chosen tab grows to 110% and the previous one returns to
        // 100%, both over 300 ms.
        ViewCompat.animate(tab.view).scaleX(1.0F).scaleY(1.0F).setDuration(300L).start();
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        ViewCompat.animate(tab.view).scaleX(1.1F).scaleY(1.1F).setDuration(300L).start();
    }

    /**
     * Receives the tag only while registered on RxBus (onCreate to onDestroy), on the main thread;
     * the payload is ignored.
     */
    @Subscribe(
            tags = {@Tag("tag_exit_editing_mode")},
            thread = EventThread.MAIN_THREAD
    )
    public final void exitEditMode(String payload) {
        this.onCancelled();
    }

    @Override
    public void clearViewCache() {
        // Called from onDestroyView.
        HashMap cache = this.pendingState;
        if (cache != null) {
            cache.clear();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.selrano.android.amazeplayer.R.id.mainDelete:
                this.getCurrentFragment().deleteSelected();
                break;
            case com.selrano.android.amazeplayer.R.id.mainPlay:
                // The $default helper fills in defaulted parameters; mask 1 marks the first
                // argument as defaulted, so the false passed here is replaced by the declared
                // default, while Share passes true explicitly.
                FileListFragment.doActionForSelectedFiles$default(this.getCurrentFragment(), false, 1, (Object) null);
                break;
            case com.selrano.android.amazeplayer.R.id.mainShare:
                this.getCurrentFragment().doActionForSelectedFiles(true);
                break;
            case com.selrano.android.amazeplayer.R.id.toolbarEdit:
                this.toggleEditMode();
                break;
            default:
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registering here and unregistering in onDestroy keeps the bus subscription for the
        // fragment's whole life, views or not.
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
        RxBus.get().register(this);
        // setupFragments must run first because refreshShowingFragments reads fragmentsByType;
        // pagerAdapter is still null now, so only the list is filled.
        this.setupFragments();
        this.refreshShowingFragments();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(com.selrano.android.amazeplayer.R.menu.main_menus, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDestroy() {
        RxBus.get().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }

    /**
     * Every branch falls through to super, so the return value is the base class's even for
     * handled items.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Activity activity;
        Intent intent;
        switch (item.getItemId()) {
            case com.selrano.android.amazeplayer.R.id.menu_browser:
                activity = this.getActivity();
                if (activity != null) {
                    activity.startActivity(new Intent(AppContextHolder.getApp(this), BrowserActivity.class));
                }
                break;
            case com.selrano.android.amazeplayer.R.id.menu_open_url:
                this.showOpenUrlDialog();
                break;
            case com.selrano.android.amazeplayer.R.id.menu_settings:
                intent = AgentActivity.companion.createIntent(AppContextHolder.getApp(this), SettingsFragment.class);
                FragmentActivity fragmentActivity = this.getActivity();
                if (fragmentActivity != null) {
                    // Started from the activity, so the result goes to the activity's
                    // onActivityResult, not to this fragment.
                    fragmentActivity.startActivityForResult(intent, 256);
                }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPx) {
    }

    /**
     * A new page means a new tab, so any selection on the previous tab is dropped.
     */
    @Override
    public void onPageSelected(int position) {
        this.onCancelled();
    }

    @Override
    public void onStart() {
        super.onStart();
        // On the start where getStartCount reports 1, onCancelled sets the Edit label and its
        // enabled state and hides the bottom bar, which gives the initial toolbar state.
        if (this.getStartCount() == 1) {
            this.onCancelled();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppCompatActivity appCompatActivity = this.getAppCompatActivity();
        if (appCompatActivity != null) {
            // The toolbar from the layout becomes the action bar, so getActionBar is read again
            // after this for each setting.
            appCompatActivity.setSupportActionBar((Toolbar) view.findViewById(ViewIds.mainToolBar));
        }

        ActionBar actionBar = this.getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
        }

        actionBar = this.getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
        }

        actionBar = this.getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(com.selrano.android.amazeplayer.R.string.app_name);
        }

        // Must be assigned before setupTabs, which reads viewPager to attach the adapter and
        // listeners.
        this.viewPager = (ViewPager) view.findViewById(ViewIds.main_viewpager);
        this.setupTabs(view);
        ((TextView) view.findViewById(ViewIds.toolbarEdit)).setOnClickListener((View.OnClickListener) this);
        ((ImageView) view.findViewById(ViewIds.mainPlay)).setOnClickListener((View.OnClickListener) this);
        ((TextView) view.findViewById(ViewIds.mainDelete)).setOnClickListener((View.OnClickListener) this);
        ((ImageView) view.findViewById(ViewIds.mainShare)).setOnClickListener((View.OnClickListener) this);
    }

    /**
     * Tab order does not depend on the registration order here; refreshShowingFragments applies
     * SourceType's order.
     */
    private final void setupFragments() {

        Function2 registerFragment = new MainFragment.SetupFragments();

        registerFragment.invoke(SourceType.local, new FilesFragment());
        registerFragment.invoke(SourceType.network, new NetworkFragment());
        registerFragment.invoke(SourceType.gDrive, new CloudFragment());
        registerFragment.invoke(SourceType.oneDrive, new CloudFragment());
        registerFragment.invoke(SourceType.dropbox, new CloudFragment());
    }

    /**
     * Nothing is shown if the fragment is detached. The positive button gets a null listener in
     * the builder and its real listener after show(), since AlertDialog buttons exist only once
     * the dialog is shown.
     */
    private final void showOpenUrlDialog() {
        final FragmentActivity activity = this.getActivity();
        if (activity == null) {
            return;
        }
        final View view = LayoutInflater.from(activity).inflate(com.selrano.android.amazeplayer.R.layout.dialog_open_url, (ViewGroup) null);
        final AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(com.selrano.android.amazeplayer.R.string.open_url).setView(view).setNegativeButton(android.R.string.cancel, null).setPositiveButton(android.R.string.ok, null).show();
        // 自行处理确定按钮，网址无效时不关闭对话框
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read when OK is clicked, not when the dialog opens.
                EditText etVideoUrl = (EditText) view.findViewById(ViewIds.etVideoUrl);
                if (openUrl(activity, etVideoUrl.getText().toString())) {
                    dialog.dismiss();
                }
            }
        });

    }

    /**
     * Called by the Edit button, which shows Cancel while editing, so the same button enters and
     * leaves.
     */
    private final void toggleEditMode() {
        if (!this.editMode) {
            this.enterEditMode();
        } else {
            this.onCancelled();
        }
    }

    /**
     * 播放 http/https 网址，网址无效时返回 false
     */
    private final boolean openUrl(Activity activity, String url) {
        if (StringsKt.isBlank((CharSequence) url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        if (!Intrinsics.areEqual(uri.getScheme(), "http") && !Intrinsics.areEqual(uri.getScheme(), "https")) {
            return false;
        }
        String path = uri.getPath();
        String title;
        if (path != null) {
            title = StringsKt.removePrefix(path, "/");
        } else {
            title = null;
        }
        UrlFileItem urlItem = new UrlFileItem(title != null ? title : url, uri);
        VideoPlayerActivity.launcher.start(activity, urlItem);
        return true;
    }

    /**
     * Fills the select_details string with the count; enterEditMode passes 0 so the hint starts
     * empty.
     */
    private final void updateSelectedHint(int selectedCount) {
        View view = this.getContentView();
        if (view != null) {
            TextView tvSelectedHint = (TextView) view.findViewById(ViewIds.tvSelectedHint);
            if (tvSelectedHint != null) {
                tvSelectedHint.setText((CharSequence) AppContextHolder.getApp(this).getString(com.selrano.android.amazeplayer.R.string.select_details, new Object[]{selectedCount}));
            }
        }

    }

    /**
     * Uses the child fragment manager because the tabs are nested in this fragment. The adapter
     * shares showingFragments, so a later refresh changes the same list the pager shows.
     */
    private final void setupTabs(View view) {
        FragmentManager childFragmentManager = this.getChildFragmentManager();
        this.pagerAdapter = new FragmentTabAdapter(childFragmentManager);
        FragmentTabAdapter adapter = this.pagerAdapter;
        if (adapter != null) {
            adapter.setFragments(this.showingFragments);
        }

        ViewPager pager = this.viewPager;
        if (pager != null) {
            pager.setAdapter(this.pagerAdapter);
        }

        ((TabLayout) view.findViewById(ViewIds.mainTabLayout)).addOnTabSelectedListener(this);
        ((TabLayout) view.findViewById(ViewIds.mainTabLayout)).setupWithViewPager(this.viewPager);
        TabLayout tabLayout = (TabLayout) view.findViewById(ViewIds.mainTabLayout);
        // -1 is the ARGB int 0xFFFFFFFF, an opaque white ripple.
        tabLayout.setTabRippleColor(ColorStateList.valueOf(-1));
        pager = this.viewPager;
        if (pager != null) {
            // Without this listener onPageSelected would never run, and edit mode would survive a
            // tab swipe.
            pager.addOnPageChangeListener((ViewPager.OnPageChangeListener) this);
        }

    }

    /**
     * Play follows the flag on every tab. Share and Delete stay off except on the local files tab,
     * where Share follows the flag and Delete needs a non-zero selection. Example: two local
     * files, no videos selected, gives Play off, Share off, Delete on. Disabled buttons get alpha
     * 0.4. Views are not null-checked, so the layout must contain all three.
     */
    private final void updateToolbarButtons(boolean enabled) {
        View view = this.getContentView();
        if (view != null) {
            ImageView ivShare = (ImageView) view.findViewById(ViewIds.mainShare);
            TextView tvDelete = (TextView) view.findViewById(ViewIds.mainDelete);
            ImageView ivPlay = (ImageView) view.findViewById(ViewIds.mainPlay);
            ivShare.setEnabled(false);
            tvDelete.setEnabled(false);
            ivPlay.setEnabled(enabled);
            // 只有本地文件可以删除和分享
            if (this.currentFragment instanceof FilesFragment) {
                FileListFragment fragment = this.currentFragment;
                tvDelete.setEnabled(fragment == null || fragment.getSelectedCount() != 0);
                ivShare.setEnabled(enabled);
            }

            ivPlay.setAlpha(ivPlay.isEnabled() ? 1.0F : 0.4F);
            ivShare.setAlpha(ivShare.isEnabled() ? 1.0F : 0.4F);
            tvDelete.setAlpha(tvDelete.isEnabled() ? 1.0F : 0.4F);
        }

    }

    /**
     * Order matters: the hint and buttons are reset before selection mode starts, so the tab's
     * first onSelected report starts from a clean state.
     */
    private final void enterEditMode() {
        this.editMode = true;
        View view = this.getContentView();
        if (view != null) {
            TextView toolbarEdit = (TextView) view.findViewById(ViewIds.toolbarEdit);
            if (toolbarEdit != null) {
                toolbarEdit.setText(this.getString(android.R.string.cancel));
            }
        }

        this.currentFragment = this.getCurrentFragment();
        this.updateSelectedHint(0);
        this.updateToolbarButtons(false);
        FileListFragment fragment = this.currentFragment;
        if (fragment != null) {
            fragment.enterSelectionMode();
        }

        View contentView = this.getContentView();
        if (contentView != null) {
            ViewGroup editorBottom = (ConstraintLayout) contentView.findViewById(ViewIds.mainEditorBottom);
            if (editorBottom != null) {
                // Alpha is restored to 1 before the slide, so the bar is visible as it moves from
                // its hidden offset to 0.
                editorBottom.setAlpha(1.0F);
                editorBottom.animate().translationY(0.0F).setDuration(250L).start();
            }
        }
    }

    /**
     * Requires showingFragments to be non-empty; an empty list makes get throw.
     */
    private final FileListFragment getCurrentFragment() {
        ViewPager pager = this.viewPager;
        Object current = this.showingFragments.get(pager != null ? pager.getCurrentItem() : 0);
        return (FileListFragment) current;
    }

    /**
     * Names from getOrder with no registered fragment are skipped, so the visible tabs are the
     * ordered subset of fragmentsByType.
     */
    private final void refreshShowingFragments() {
        this.showingFragments.clear();
        Iterator iterator = SourceType.companion.getOrder().iterator();

        while (iterator.hasNext()) {
            String name = (String) iterator.next();
            FileListFragment f = (FileListFragment) this.fragmentsByType.get(name);
            if (f != null) {
                this.showingFragments.add(f);
            }
        }

        // Null during onCreate; later calls push the refilled list into the live adapter.
        FragmentTabAdapter adapter = this.pagerAdapter;
        if (adapter != null) {
            adapter.setFragments(this.showingFragments);
        }

    }

    /**
     * A two-argument Function2: the typed invoke does the work, and the Object bridge casts both
     * arguments and returns Unit.
     */
    private final class SetupFragments extends Lambda implements Function2 {
        SetupFragments() {
            super(2);
        }

        public final void invoke(SourceType type, FileListFragment fragment) {
            // A weak reference keeps the child tab from holding this fragment alive through its
            // listener.
            fragment.setListener(new WeakReference<SelectionListener>(MainFragment.this));
            Bundle args = new Bundle();
            // The mode argument is the same type-name string used as the map key, so each instance
            // knows its source type.
            args.putString(AppConstants.INSTANCE.getFragmentModeKey(), type.name());
            fragment.setArguments(args);
            fragmentsByType.put(type.name(), fragment);
        }

        @Override
        public Object invoke(Object type, Object fragment) {
            this.invoke((SourceType) type, (FileListFragment) fragment);
            return Unit.INSTANCE;
        }
    }
}
