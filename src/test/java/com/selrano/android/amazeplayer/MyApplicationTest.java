/*
 * Checks the application's first start. The application must be the shared instance, write the
 * player defaults into the "player" preferences, set a flag marking them stored, and register a
 * network callback. A second onCreate finds the flag and leaves a changed value alone.
 */
package com.selrano.android.amazeplayer;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.selrano.android.player.PlayerSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void startStoresPlayerDefaultsOnceAndWatchesTheNetwork() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        assertTrue(MyApplication.Companion.getInstance() == app);
        SharedPreferences prefs = app.getSharedPreferences("player", Context.MODE_PRIVATE);
        // Waits up to 100 × 50 ms, about 5 s, for the flag.
        for (int i = 0; i < 100 && !prefs.getBoolean("playerDefaultSettingInitialized", false); i++) {
            Thread.sleep(50);
        }
        assertTrue(prefs.getBoolean("playerDefaultSettingInitialized", false));
        for (Map.Entry<PlayerSettings.PrefKey, Object> entry : PlayerSettings.INSTANCE.getDefaults().entrySet()) {
            // Every default with a non-null value must be stored under its raw key, and every null
            // default must be left out.
            assertEquals(entry.getValue() != null, prefs.contains(entry.getKey().getRawValue()));
        }
        String maxVolume = PlayerSettings.PrefKey.Companion.getMaxVolume().getRawValue();
        assertEquals(100, prefs.getInt(maxVolume, 0));
        assertFalse(shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkCallbacks().isEmpty());

        // A second start finds the flag and leaves the stored values alone.
        prefs.edit().putInt(maxVolume, 50).commit();
        // The 200 ms sleep gives a second defaults pass time to run before the check that the 50
        // survived.
        app.onCreate();
        Thread.sleep(200);
        assertEquals(50, prefs.getInt(maxVolume, 0));
    }
}
