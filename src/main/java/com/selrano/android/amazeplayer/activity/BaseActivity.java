/*
 * Base activity for the app's screens, routing permission results through EasyPermissions and
 * reloading the local folder source once permissions succeed.
 */
package com.selrano.android.amazeplayer.activity;

import androidx.appcompat.app.AppCompatActivity;

import com.selrano.android.amazeplayer.cache.LocalFolderSource;
import pub.devrel.easypermissions.EasyPermissions;

public abstract class BaseActivity extends AppCompatActivity {

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] strings, int[] ints) {
        super.onRequestPermissionsResult(requestCode, strings, ints);
        // Hands the result to EasyPermissions so it can call this activity's methods marked with
        // the matching request code.
        EasyPermissions.onRequestPermissionsResult(requestCode, strings, ints, this);
    }

    public void onPermissionsSuccess() {
        LocalFolderSource.sharedHolder.getInstance().reload();
    }
}
