/*
 * Starts the activities that the Network tab tests use and tears them down afterwards. Activities
 * started through start, including those opened by next, keep their controllers in one list, so
 * close can pause, stop and destroy all of them. close then clears the shared NetworkRoot's
 * devices. networkTab is the usual entry: it starts MainActivity, selects the Network tab and
 * returns its fragment. row, names and field read and fill what that tab and its forms show.
 */
package com.selrano.android.amazeplayer;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.selrano.android.amazeplayer.activity.MainActivity;
import com.selrano.android.amazeplayer.cache.NetworkRoot;
import com.selrano.android.amazeplayer.files.NetworkFragment;
import com.selrano.android.amazeplayer.item.MediaItem;
import com.selrano.android.amazeplayer.model.server.ShareServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static com.selrano.android.amazeplayer.PlayerScreen.waitIdle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Test host for the Network tab: MainActivity as the app starts, and the screens it opens. */
final class NetworkScreen {
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    /** Starts the activity that the given activity asked Android to start. */
    Activity next(Activity from, Class<? extends Activity> type) {
        // Takes a start request the activity made off the queue, checks its target class, and
        // starts that class with the same intent, extras included.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    /** Opens MainActivity and taps its Network tab. */
    NetworkFragment networkTab() throws InterruptedException {
        Activity main = start(MainActivity.class, null);
        TabLayout tabs = main.findViewById(R.id.mainTabLayout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // getText is a CharSequence, hence contentEquals; with no break, the last tab whose
            // title matches is the one left selected.
            if (main.getString(R.string.network).contentEquals(tabs.getTabAt(i).getText())) tabs.getTabAt(i).select();
        }
        // The fragment is searched for again on each check, since it may sit inside a child
        // fragment manager and appears only after the tab change is processed.
        waitIdle(main, () -> find(((FragmentActivity) main).getSupportFragmentManager()) != null);
        return find(((FragmentActivity) main).getSupportFragmentManager());
    }

    /** Ends the screens and forgets the servers: the next test opens the tab as a freshly started app does. */
    void close() {
        for (ActivityController<?> c : controllers) c.pause().stop().destroy();
        NetworkRoot network = NetworkRoot.Companion.getShared();
        network.stopDiscovery(true);
        List<MediaItem> items = network.getSubItems();
        if (items != null) {
            // The list is copied first because removeDevice changes the list being walked; every
            // sub-item is taken to be a ShareServer.
            for (MediaItem item : new ArrayList<>(items)) network.removeDevice((ShareServer) item);
        }
        network.setSubItems(null);
    }

    /**
     * Searches depth-first over the fragment tree: a fragment's own children are searched before
     * its next sibling.
     */
    private static NetworkFragment find(FragmentManager manager) {
        for (Fragment f : manager.getFragments()) {
            if (f instanceof NetworkFragment) return (NetworkFragment) f;
            NetworkFragment inner = find(f.getChildFragmentManager());
            if (inner != null) return inner;
        }
        return null;
    }

    static View row(NetworkFragment tab, String title) {
        // Only rows the RecyclerView has laid out are searched, so a title off screen yields null
        // just as a missing one does.
        RecyclerView rv = tab.getView().findViewById(ViewIds.rvFiles);
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView text = rv.getChildAt(i).findViewById(android.R.id.title);
            if (text != null && title.contentEquals(text.getText())) return rv.getChildAt(i);
        }
        return null;
    }

    static List<String> names(NetworkFragment tab) {
        List<String> names = new ArrayList<>();
        // Unlike row, this reads the tab's item list, so off-screen items are included.
        for (MediaItem item : tab.getItems()) names.add(item.getDisplayName());
        return names;
    }

    static void field(Activity form, int row, String text) {
        ((EditText) form.findViewById(row).findViewById(ViewIds.etValue)).setText(text);
    }
}
