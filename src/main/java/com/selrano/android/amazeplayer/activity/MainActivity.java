/*
 * Main screen hosting the file fragment. On creation it clears the subtitles folder on a worker
 * thread, installs the fragment and tries silent sign-in for Google Drive, OneDrive and Dropbox.
 * Activity results go first to Google Drive's sign-in handler and then to the fragment. Back
 * presses reach the fragment before the double-press exit check, and the subtitles folder is
 * cleared again on destroy.
 */
package com.selrano.android.amazeplayer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import androidx.fragment.app.FragmentTransaction;

import kotlin.Unit;
import kotlin.concurrent.ThreadsKt;

import com.selrano.android.amazeplayer.R;
import com.selrano.android.amazeplayer.cache.DropboxSource;
import com.selrano.android.amazeplayer.cache.GoogleDriveSource;
import com.selrano.android.amazeplayer.cache.OneDriveSource;
import com.selrano.android.amazeplayer.cache.SignInDevice;
import com.selrano.android.amazeplayer.files.MainFragment;
import com.selrano.android.amazeplayer.util.AppConstants;
import common.utils.core.app.AppContextHolder;
import shared.io.file.util.FileCallback;
import pub.devrel.easypermissions.AfterPermissionGranted;

public final class MainActivity extends BaseActivity {
    private MainFragment mainFragment;
    /**
     * Uptime in milliseconds of the last back press that showed the exit toast; it starts at 0.
     */
    private long lastBackPressTime;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Every result reaches the Google Drive handler whatever its request code, so that handler
        // must ignore codes it did not start.
        GoogleDriveSource.Companion.getShared().handleSignInResult(requestCode, resultCode, intent);
        MainFragment fragment = mainFragment;
        if (fragment != null) {
            fragment.onSettingsChanged(requestCode, resultCode);
        }
    }

    @Override
    public void onBackPressed() {
        // While the fragment handles back itself, back is swallowed and neither toasts nor
        // exits.
        MainFragment fragment = mainFragment;
        if (fragment != null) {
            if (fragment.handleBackPressed()) {
                return;
            }
        }
        long time = SystemClock.elapsedRealtime();
        // Example: a toast at 10000 ms and a second press at 11500 ms differ by 1500, so the app
        // finishes, while a press at 12500 ms shows the toast again and resets the time.
        if (time - lastBackPressTime > 2000) { // a second press within 2s exits the app
            String msg = getString(R.string.toast_exit_app);
            AppContextHolder.showToast(this, msg, false);
            lastBackPressTime = time;
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);
        // clean up the subtitles folder on a background thread
        ThreadsKt.thread(true, false, null, null, -1, () -> {
            FileCallback.clearDir(AppConstants.INSTANCE.getSubtitlesDir());
            return Unit.INSTANCE;
        });
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        MainFragment fragment = new MainFragment();
        transaction.replace(R.id.main_fragment, fragment);
        // Commits even if state is already saved, so the fragment may not be restored afterwards.
        transaction.commitAllowingStateLoss();
        mainFragment = fragment;
        // sign in with the default arguments (mask 1)
        SignInDevice.silentSignIn$default(GoogleDriveSource.Companion.getShared(), null, 1, null);
        // OneDrive's silent sign-in takes this activity, unlike the two calls around it.
        OneDriveSource.sharedHolder.getInstance().silentSignIn(this);
        SignInDevice.silentSignIn$default(DropboxSource.Companion.getShared(), null, 1, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ThreadsKt.thread(true, false, null, null, -1, () -> {
            FileCallback.clearDir(AppConstants.INSTANCE.getSubtitlesDir());
            return Unit.INSTANCE;
        });
    }

    @Override
    @AfterPermissionGranted(257)
    public void onPermissionsSuccess() {
        super.onPermissionsSuccess();
    }
}
