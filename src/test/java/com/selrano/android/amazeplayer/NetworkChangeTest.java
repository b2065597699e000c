/*
 * Starts MainActivity with no active network, moves its pager to a cloud tab, and checks that
 * every resumed cloud tab shows the no-network hint. It then replays what Android does when a
 * network comes up, first without and then with the internet capability. Only the second must
 * switch the hint to the empty-place text, on the same number of tabs.
 */
package com.selrano.android.amazeplayer;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.selrano.android.amazeplayer.activity.MainActivity;
import com.selrano.android.amazeplayer.files.CloudFragment;
import com.selrano.android.amazeplayer.files.MainFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Network change: NetworkChangeCallback posts network_connection_changed; cloud tabs swap their hint. */
@RunWith(RobolectricTestRunner.class)
public class NetworkChangeTest {

    /**
     * Reads the empty-hint text of each CloudFragment among the home fragment's children; only
     * resumed tabs count, so pages the pager has not brought up are left out.
     */
    private static List<String> cloudHints(MainActivity main) {
        MainFragment home = (MainFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
        List<String> hints = new ArrayList<>();
        for (Fragment tab : home.getChildFragmentManager().getFragments()) {
            if (tab instanceof CloudFragment && tab.isResumed()) {
                hints.add(((TextView) ((CloudFragment) tab).getContentView().findViewById(ViewIds.tvEmptyHint)).getText().toString());
            }
        }
        return hints;
    }

    /** What the system does when a network comes up: it calls every registered callback. */
    private static void networkAvailable(ConnectivityManager manager, Network network) {
        for (ConnectivityManager.NetworkCallback callback : shadowOf(manager).getNetworkCallbacks()) {
            callback.onAvailable(network);
        }
        // Idling the main looper runs whatever the callbacks posted, so the hints have already
        // changed by the time this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aNetworkWithInternetSwapsTheCloudTabsNoNetworkHint() {
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the OneDrive tab: it and both neighbours (Google Drive, Dropbox) are up
        ((ViewPager) main.findViewById(ViewIds.main_viewpager)).setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        String off = app.getString(R.string.alert_network_off_cloud);
        List<String> hints = cloudHints(main);
        // An empty list would let every forEach check below pass without checking anything.
        assertFalse(hints.isEmpty());
        hints.forEach(hint -> assertEquals(off, hint));

        // a network without internet posts nothing
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // A connected Wi-Fi info gives getActiveNetwork a network to return; the fresh
        // capabilities attached to it hold no internet flag yet.
        shadowOf(manager).setActiveNetworkInfo(wifi);
        Network network = manager.getActiveNetwork();
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(manager).setNetworkCapabilities(network, capabilities);
        networkAvailable(manager, network);
        cloudHints(main).forEach(hint -> assertEquals(off, hint));

        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        networkAvailable(manager, network);
        // The same count as before shows that no tab was added or dropped while the hints changed.
        assertEquals(hints.size(), cloudHints(main).size());
        cloudHints(main).forEach(hint -> assertEquals(app.getString(R.string.alert_empty_place), hint));
    }
}
