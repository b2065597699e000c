/*
 * Tests the settings screen under Robolectric. Each test opens MainActivity, clicks the settings
 * menu item, and builds AgentActivity from the intent that main started for a result. It then
 * checks rows of the settings list, acts on them, and inspects what SettingsStore, PlayerDao and
 * CacheManager hold afterwards. The fields keep the current main activity and its pending request,
 * so a test can hand the settings result back to main. Work finished on other threads is awaited
 * by alternating looper idles with real sleeps.
 */
package com.selrano.android.amazeplayer;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.selrano.android.amazeplayer.activity.AgentActivity;
import com.selrano.android.amazeplayer.activity.MainActivity;
import com.selrano.android.amazeplayer.activity.SettingsFragment;
import com.selrano.android.amazeplayer.cache.CacheManager;
import com.selrano.android.amazeplayer.database.PlayerDao;
import com.selrano.android.amazeplayer.item.VideoMeta;
import com.selrano.android.amazeplayer.p.SettingsStore;
import com.selrano.android.amazeplayer.util.AppConstants;
import com.selrano.android.amazeplayer.util.ViewUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings screen: main menu → AgentActivity hosting SettingsFragment, for result 256. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Set by openSettings; tabs() and the result hand-back read it, so openSettings must run
     * first.
     */
    private MainActivity main;
    private ShadowActivity.IntentForResult request;

    /**
     * Each call builds a fresh MainActivity and replaces both fields, so later tabs() calls read
     * the newest main.
     */
    private AgentActivity openSettings() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets main finish its startup tasks before the menu click.
        idle();
        shadowOf(main).clickMenuItem(R.id.menu_settings);
        request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(256, request.requestCode);
        AgentActivity settings = Robolectric.buildActivity(AgentActivity.class, request.intent).setup().get();
        idle();
        return settings;
    }

    /**
     * Advances the paused main looper clock by 100 ms, running every task that falls due within
     * that window.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Runs at most 200 rounds of 100 ms looper time plus a 25 ms real sleep, about 5 s of wall
     * time, then fails if done is still false.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(25);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * RecyclerView binds holders only near the visible range, so the row is scrolled in first; an
     * unbound position would make findViewHolderForAdapterPosition return null and the itemView
     * access throw.
     */
    private static View row(Activity settings, int position) {
        RecyclerView rows = settings.findViewById(R.id.rvSettings);
        rows.scrollToPosition(position);
        idle();
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * String.valueOf turns a null tab title into "null" rather than throwing, so a missing title
     * shows up as a mismatch.
     */
    private List<String> tabs() {
        TabLayout tabs = main.findViewById(ViewIds.mainTabLayout);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        return titles;
    }

    /** Long-presses a source row and moves the finger down past the next one, as a person drags. */
    private static void dragDownOneRow(RecyclerView rows, int from) {
        rows.scrollToPosition(from);
        idle();
        View row = rows.findViewHolderForAdapterPosition(from).itemView;
        float x = row.getWidth() / 2f;
        float y = (row.getTop() + row.getBottom()) / 2f;
        long down = SystemClock.uptimeMillis();
        rows.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        idle();
        // Holding for 1 s of looper time passes the long-press timeout, which is what starts the
        // drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (int step = 1; step <= 3; step++) {
            // Steps put the finger half, one and one and a half row heights below the start; with
            // 100 px rows and a start at y 50 that is 100, 150 and 200, past the next row's
            // midpoint at 150.
            rows.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + row.getHeight() * step / 2f, 0));
            idle();
        }
        rows.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y + row.getHeight() * 1.5f, 0));
        // Gives the drop animation time to settle before rows are read again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * The first ImageButton child is taken as the toolbar's navigation icon.
     */
    private static View navigationButton(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                return toolbar.getChildAt(i);
            }
        }
        throw new AssertionError("no navigation button");
    }

    @Test
    public void draggingASourceReordersTheMainTabsOnReturn() {
        AgentActivity settings = openSettings();
        List<String> before = tabs();
        assertEquals("Settings", settings.getToolbar().getTitle().toString());
        // Rows 0 to 4 are home-page sources; row 7 shows the app name with its version as the
        // summary.
        assertEquals("Local videos", text(row(settings, 0), R.id.tvTitle));
        assertEquals("Network", text(row(settings, 1), R.id.tvTitle));
        assertEquals("Dropbox", text(row(settings, 4), R.id.tvTitle));
        assertEquals(main.getString(R.string.app_name), text(row(settings, 7), R.id.tvTitle));
        assertEquals("Ver 1.0", text(row(settings, 7), R.id.tvSummary));

        dragDownOneRow(settings.findViewById(R.id.rvSettings), 0);
        assertEquals("Network", text(row(settings, 0), R.id.tvTitle));
        assertEquals("Local videos", text(row(settings, 1), R.id.tvTitle));
        navigationButton(settings.getToolbar()).performClick();
        assertTrue(settings.isFinishing());
        // Leaving through the navigation button after a drag finishes with RESULT_OK and stores
        // the new order of source keys.
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertEquals(Arrays.asList("network", "local", "gDrive", "oneDrive", "dropbox"), SettingsStore.INSTANCE.getStringList("homePage.order"));

        // Hands the result to main as Android would on return, so main can rebuild its tabs from
        // the stored order.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
        idle();
        List<String> expected = new ArrayList<>(before);
        // Main's tabs are expected to mirror the drag: the first two swap, and the rest keep their
        // order.
        Collections.swap(expected, 0, 1);
        assertEquals(expected, tabs());
        // the stored order is read back by the next settings screen
        assertEquals("Network", text(row(openSettings(), 0), R.id.tvTitle));
        // tabs() now reads the MainActivity built by the second openSettings, so a freshly started
        // main also follows the stored order.
        assertEquals(expected, tabs());
    }

    @Test
    public void backWithoutADragStoresNothingAndAStaleOrderFallsBackToTheDefault() {
        // This stored list has four keys and no "oneDrive", against five sources on screen; the
        // screen shows the default order instead.
        List<String> stale = Arrays.asList("dropbox", "gDrive", "network", "local");
        SettingsStore.INSTANCE.put("homePage.order", stale);
        AgentActivity settings = openSettings();
        assertEquals("Local videos", text(row(settings, 0), R.id.tvTitle));
        assertEquals("Dropbox", text(row(settings, 4), R.id.tvTitle));
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(settings).getResultCode());
        // Back without a drag gives RESULT_CANCELED and leaves the stale value untouched.
        assertEquals(stale, SettingsStore.INSTANCE.getStringList("homePage.order"));
    }

    @Test
    public void agentActivityClosesWhenTheNamedClassIsNoFragment() {
        // The extra is overwritten with an activity class name, which the agent cannot host as a
        // fragment, so it finishes at once.
        Intent intent = AgentActivity.companion.createIntent(RuntimeEnvironment.getApplication(), SettingsFragment.class)
                .putExtra(AppConstants.INSTANCE.getFragmentClassKey(), MainActivity.class.getName());
        assertTrue(Robolectric.buildActivity(AgentActivity.class, intent).setup().get().isFinishing());
    }

    @Test
    public void cleanPlaybackHistoryDeletesCoversAndResetsPositions() throws Exception {
        // Seeds a cover file in the playback directory and a stored video record, both of which
        // the clear action should touch.
        File cover = new File(AppConstants.INSTANCE.getPlaybackDir(), "settings-test.jpg");
        cover.getParentFile().mkdirs();
        Files.write(cover.toPath(), new byte[] {1, 2, 3});
        PlayerDao.instance.insertVideo(new VideoMeta("settings-test", 64, 48, 12.5, 30.0));
        AgentActivity settings = openSettings();
        View clean = row(settings, 5);
        assertEquals("Clear playback history", text(clean, R.id.tvTitle));
        clean.performClick();
        idle();
        confirm();
        waitFor(() -> !cover.exists() && PlayerDao.instance.findVideo("settings-test").getProgress() == 0);
        // Clearing resets progress to 0 but keeps the record, so its duration of 30.0 survives.
        assertEquals(30.0, PlayerDao.instance.findVideo("settings-test").getDuration(), 0);
    }

    @Test
    public void cleanNetworkCacheShowsTheCacheSizeAndEmptiesIt() throws Exception {
        // A 3000-byte file is imported as piece 0 of key "settingstest", so the cache total is at
        // least 3000 before the screen opens.
        File piece = new File(AppConstants.INSTANCE.getCacheDirPath(), "settings-piece.tmp");
        Files.write(piece.toPath(), new byte[3000]);
        CacheManager cache = CacheManager.Companion.getInstance();
        assertTrue(cache.importFile(piece, 0, "settingstest"));
        assertTrue(cache.getTotalSize() >= 3000);
        AgentActivity settings = openSettings();
        View clean = row(settings, 6);
        assertEquals("Clear network cache", text(clean, R.id.tvTitle));
        assertEquals(ViewUtils.formatSize(cache.getTotalSize()), text(clean, R.id.tvSummary));
        clean.performClick();
        idle();
        confirm();
        // The row is fetched again each round because the list may rebind it when the summary
        // changes after the cache empties.
        waitFor(() -> text(row(settings, 6), R.id.tvSummary).equals(ViewUtils.formatSize(0)));
        assertEquals(0, cache.getTotalSize());
        assertNull(cache.findEntry("settingstest", 0, true));
        assertFalse(cache.getPieceFile("settingstest", 0).exists());
    }
}
