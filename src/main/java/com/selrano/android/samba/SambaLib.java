/*
 * Static gateway to the native samba4j library. Class initialization loads the library and calls
 * prepare once, before any native method here can run. Clients and open files cross the boundary
 * as long handles from open_smb_context and open_smb_file, which the download and close calls take
 * back. Authentication entries are added and removed by name, and discovery reports devices to an
 * SMBDeviceHandler.
 */
package com.selrano.android.samba;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.selrano.android.callback.DownloadProgressCallback;

public class SambaLib {

    static {
        for (String library : new String[]{"samba4j"}) {
            // If loading fails, UnsatisfiedLinkError aborts class initialization and no native
            // method is usable.
            System.loadLibrary(library);
        }
        prepare();
    }

    @Nullable
    protected static native SMBItem[] list_smb_files(@NonNull String url, @Nullable String path);

    /**
     * Takes a start position and a byte count within the file handle, plus an optional progress
     * callback.
     */
    protected static native void download_smb_file(long client, long file, long posFrom, long bytesToDownload, @NonNull String data, @Nullable DownloadProgressCallback progress);

    protected static native long open_smb_context();

    protected static native long open_smb_file(long client, @NonNull String path);

    protected static native void close_smb_file(long client, long file);

    protected static native void update_auth_info(@NonNull String name, @NonNull String auth_login, @NonNull String auth_pass, @NonNull String auth_domain);

    protected static native void remove_auth_info(@NonNull String name);

    protected static native int smb_start_discovery(@NonNull SMBDeviceHandler callback);

    protected static native void smb_stop_discovery();

    private static native void prepare();
}
