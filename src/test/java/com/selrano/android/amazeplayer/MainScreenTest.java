/*
 * Drives MainActivity from launcher start to destroy. It checks the toolbar title, the menu
 * entries and the order of the source tabs, and the removal of leftover files in the subtitles
 * folder both after start and after destroy. It also checks the two-press back exit and the three
 * menu actions. idle advances the main looper's virtual clock by 100 ms. waitFor repeats that and
 * also sleeps on the real clock, so conditions that need real time can come true.
 */
package com.selrano.android.amazeplayer;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;
import com.selrano.android.amazeplayer.activity.AgentActivity;
import com.selrano.android.amazeplayer.activity.BrowserActivity;
import com.selrano.android.amazeplayer.activity.MainActivity;
import com.selrano.android.amazeplayer.activity.SettingsFragment;
import com.selrano.android.amazeplayer.activity.VideoPlayerActivity;
import com.selrano.android.amazeplayer.util.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen as the launcher shows it: toolbar, source tabs, menu, back and temp cleanup. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Runs up to 200 rounds of 100 ms virtual time plus a 20 ms real sleep (about 4 s real); the
     * final assert makes a timeout fail the test instead of passing silently.
     */
    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void mainScreenShowsToolbarTabsAndCleansSubtitles() throws Exception {
        // The stray file is planted before the activity exists, so its deletion shows that
        // starting the screen empties the subtitles folder.
        File leftover = new File(AppConstants.INSTANCE.getSubtitlesDir(), "old.srt");
        leftover.getParentFile().mkdirs();
        assertTrue(leftover.createNewFile());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        idle();
        Toolbar toolbar = activity.findViewById(R.id.mainToolBar);
        assertEquals("Amaze Player", toolbar.getTitle().toString());
        assertTrue(toolbar.getMenu().findItem(R.id.menu_browser) != null);
        assertTrue(toolbar.getMenu().findItem(R.id.menu_open_url) != null);
        assertTrue(toolbar.getMenu().findItem(R.id.menu_settings) != null);
        TabLayout tabs = activity.findViewById(R.id.mainTabLayout);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText().toString());
        }
        assertEquals(Arrays.asList("Local videos", "Network", "Google Drive", "OneDrive", "Dropbox"), titles);
        waitFor(() -> !leftover.exists());

        File again = new File(AppConstants.INSTANCE.getSubtitlesDir(), "again.srt");
        assertTrue(again.createNewFile());
        // A second file made while the screen is up must be gone once pause, stop and destroy have
        // run.
        controller.pause().stop().destroy();
        waitFor(() -> !again.exists());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the device has been up for a while (Robolectric's clock starts near 0)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        activity.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // With the clock near 5 s the first press only warns. The press 2.5 s later is past the 2
        // s window, so it counts as a first press again. The press 100 ms after that falls inside
        // the window and finishes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        idle();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void menuOpensBrowserSettingsAndUrl() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(activity).clickMenuItem(R.id.menu_browser);
        assertEquals(BrowserActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        shadowOf(activity).clickMenuItem(R.id.menu_settings);
        // Settings is started for a result with request code 256 into AgentActivity, and the
        // fragment-class extra tells it to host SettingsFragment.
        org.robolectric.shadows.ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(256, settings.requestCode);
        assertEquals(AgentActivity.class.getName(), settings.intent.getComponent().getClassName());
        assertEquals(SettingsFragment.class.getName(), settings.intent.getStringExtra(AppConstants.INSTANCE.getFragmentClassKey()));
        // Drains every queued start, so the later assertNull only sees starts caused by the URL
        // dialog.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // the started-activity list still holds the settings intent
        }

        shadowOf(activity).clickMenuItem(R.id.menu_open_url);
        idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        EditText url = dialog.findViewById(R.id.etVideoUrl);
        url.setText("  ");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(dialog.isShowing());
        url.setText("ftp://127.0.0.1/a.mp4");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        url.setText("http://127.0.0.1/movies/clip.mp4");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        // The accepted URL is stored as the first entry of the play list under the play-list key,
        // and the player intent points at index 0 of that list.
        List<com.selrano.android.amazeplayer.item.UrlFileItem> list = lib.common.kit.store.SharedPrefsStore.getInstance().take(AppConstants.INSTANCE.getPlayVideoListKey());
        assertEquals("http://127.0.0.1/movies/clip.mp4", list.get(0).getUri().toString());
        assertEquals(0, player.getIntExtra(AppConstants.INSTANCE.getPlayIndexKey(), -1));
    }
}
