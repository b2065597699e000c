/*
 * Full-screen player screen whose fragment class name comes from the launch intent. A missing,
 * unloadable or wrong class name falls back to a plain VideoPlayerFragment. The nested Launcher
 * stores the play list in the shared preferences store and starts this activity with the fragment
 * name and start index. Back key presses and permission success are passed to the fragment.
 */
package com.selrano.android.amazeplayer.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import androidx.fragment.app.FragmentTransaction;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

import com.selrano.android.amazeplayer.R;
import com.selrano.android.amazeplayer.fragment.VideoPlayerFragment;
import com.selrano.android.amazeplayer.item.PlayableItem;
import com.selrano.android.amazeplayer.p.StatusBarUtil;
import com.selrano.android.amazeplayer.util.AppConstants;
import common.utils.core.app.AppContextHolder;
import lib.common.kit.store.SharedPrefsStore;
import pub.devrel.easypermissions.AfterPermissionGranted;

import java.util.List;

public final class VideoPlayerActivity extends BaseActivity {
    private VideoPlayerFragment playerFragment;

    public static final Launcher launcher = new Launcher(null);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        // From API 21 the bars are made transparent by colour; older versions use a window flag
        // and the status bar helper instead.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.setStatusBarColor(0);
            Window window1 = this.getWindow();
            window1.setNavigationBarColor(0);
        } else {
            this.getWindow().addFlags(67108864);
            StatusBarUtil.INSTANCE.setTranslucent(this, 0);
        }
        Object result;
        Object obj;
        String fragPath = this.getIntent().getStringExtra(AppConstants.INSTANCE.getPlayFragmentKey());
        // A null extra becomes an empty name, which Class.forName rejects, so the default fragment
        // is chosen.
        if (fragPath == null) {
            fragPath = "";
        }
        // create the requested player fragment by class name, falling back to the default one
        try {
            obj = Class.forName(fragPath).newInstance();
            if (!(obj instanceof VideoPlayerFragment)) obj = null;
        } catch(Throwable throwable) {
            // Any failure, including a missing class or a failed constructor, is wrapped as a
            // Result failure instead of being thrown.
            obj = ResultKt.createFailure(throwable);
        }
        result = obj;
        boolean failed = result instanceof Result.Failure;
        // A failure is turned into null, so the fallback below handles it the same way as a class
        // of the wrong type.
        obj = failed ? null : result;
        VideoPlayerFragment fragment = (VideoPlayerFragment)obj;
        if (fragment == null) {
            fragment = new VideoPlayerFragment();
        }
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.videoPlayerFragment, fragment);
        transaction.commitAllowingStateLoss();
        playerFragment = fragment;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            VideoPlayerFragment fragment = playerFragment;
            if (fragment != null) {
                // The key is consumed only when the fragment reports that it handled back;
                // otherwise the default behaviour runs.
                if (fragment.handleBackPressed()) {
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Window window = this.getWindow();
        View decorView = window.getDecorView();
        // ORs the flag into the current visibility so flags already set are kept, and reapplies it
        // on each resume.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | 512);
    }

    @Override
    @AfterPermissionGranted(257)
    public void onPermissionsSuccess() {
        super.onPermissionsSuccess();
        VideoPlayerFragment fragment = playerFragment;
        if (fragment != null) {
            // Runs after the base class reloads the local folder source, letting a subtitle action
            // that waited for permission proceed.
            fragment.runPendingSubtitleAction();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public static final class Launcher {
        private Launcher() {
        }

        public Launcher(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Plays one item as a list of one, starting at index 0.
         */
        public final void start(Activity activity, PlayableItem playableItem) {
            this.start(activity, CollectionsKt.listOf(playableItem), 0);
        }

        public final void start(Activity activity, List<? extends PlayableItem> list, int playIndex) {
            // The list is stored before the activity starts; the intent carries only its key, the
            // fragment name and the index.
            SharedPrefsStore.Companion.getInstance().put(AppConstants.INSTANCE.getPlayVideoListKey(), list);
            Intent intent = new Intent(AppContextHolder.getApp(this), VideoPlayerActivity.class);
            intent.putExtra(AppConstants.INSTANCE.getPlayFragmentKey(), VideoPlayerFragment.class.getName());
            intent.putExtra(AppConstants.INSTANCE.getPlayIndexKey(), playIndex);
            // With a null activity the list is still stored but nothing is launched.
            if (activity != null) {
                activity.startActivity(intent);
            }
        }
    }
}
