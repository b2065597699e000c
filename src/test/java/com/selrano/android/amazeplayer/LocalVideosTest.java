/*
 * Robolectric tests of MainActivity's Local tab, run against a new folder of MP4 files under the
 * app's external storage directory. Each test picks a permission state in start, which also sets
 * the activity and controller that the list helpers read. Rows are found among the RecyclerView's
 * laid-out children by their title text, and every tap is followed by a 300 ms advance of the main
 * looper. waitFor repeats that advance until the list shows what the test expects. The tests cover
 * the permission request, sorting and playback progress, thumbnails, refresh, going up through the
 * header, handing a playlist to the player, and edit-mode share, play and delete.
 */
package com.selrano.android.amazeplayer;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.selrano.android.amazeplayer.activity.MainActivity;
import com.selrano.android.amazeplayer.activity.VideoPlayerActivity;
import com.selrano.android.amazeplayer.cache.LocalFolderSource;
import com.selrano.android.amazeplayer.database.PlayerDao;
import com.selrano.android.amazeplayer.files.FilesFragment;
import com.selrano.android.amazeplayer.item.LocalFileItem;
import com.selrano.android.amazeplayer.item.MediaItem;
import com.selrano.android.amazeplayer.item.VideoMeta;
import com.selrano.android.amazeplayer.p.IdentifierEncoder;
import com.selrano.android.amazeplayer.p.SettingsStore;
import com.selrano.android.amazeplayer.util.AppConstants;

import lib.common.kit.store.SharedPrefsStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Local tab from the app's start: storage permission, browsing a folder of real MP4 videos on
 * the external storage, thumbnails, and the edit-mode file actions.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalVideosTest {
    private Application app;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * The nanoTime suffix gives each test its own folder, so files left by an earlier test never
     * show up in this listing.
     */
    private File movies;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The folder source is a process-wide singleton: forget what an earlier test listed.
        LocalFolderSource source = LocalFolderSource.sharedHolder.getInstance();
        if (source.getSubItems() != null) {
            for (MediaItem item : source.getSubItems()) {
                // Each child's sub-items are cleared as well as the root's, so no stale folder
                // listing survives into the next test.
                item.setSubItems(null);
            }
        }
        source.setSubItems(null);
        movies = new File(AppConstants.INSTANCE.getExternalStorageDir(), "Movies" + System.nanoTime());
        TestMedia.video(new File(movies, "b.mp4"), 2, 64, 48);
        TestMedia.video(new File(movies, "a.mp4"), 1, 64, 48);
        // An empty non-video file and an empty folder, used to check sorting and that only videos
        // can be played.
        assertTrue(new File(movies, "notes.srt").createNewFile());
        assertTrue(new File(movies, "Trip").mkdirs());
    }

    @After
    public void tearDown() {
        // controller stays null when a test fails before start, so there is nothing to shut down.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // Gives the next test a new Glide instance with empty caches.
        Glide.tearDown();
    }

    private static void idle() {
        // Advancing the looper clock by 300 ms also runs delayed posts, not only those that are
        // already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 300 rounds of idle plus a 20 ms sleep, after which the final check fails the
        // test if the condition still does not hold.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    private void start(boolean granted) {
        if (granted) {
            // The permission state is set before the activity exists, so the tab sees it when it
            // is created.
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    private FilesFragment localTab() {
        // The Local tab is a child of main_fragment, not a direct fragment of the activity.
        Fragment main = activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
        for (Fragment f : main.getChildFragmentManager().getFragments()) {
            if (f instanceof FilesFragment) {
                return (FilesFragment) f;
            }
        }
        throw new AssertionError("no Local tab");
    }

    private RecyclerView list() {
        return localTab().getView().findViewById(R.id.rvFiles);
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        RecyclerView rv = list();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            TextView title = row.findViewById(android.R.id.title);
            if (row.getVisibility() == View.VISIBLE && title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    private View row(String title) {
        RecyclerView rv = list();
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = rv.getChildAt(i).findViewById(android.R.id.title);
            if (t != null && title.contentEquals(t.getText())) {
                return rv.getChildAt(i);
            }
        }
        // The message lists the visible titles to show what the list held instead.
        throw new AssertionError("no row " + title + " in " + titles());
    }

    private void tap(String title) {
        row(title).performClick();
        idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Opens Storage, then the test's folder, waiting for each list to load. */
    private void openMovies() throws InterruptedException {
        waitFor(() -> titles().contains("Storage"));
        tap("Storage");
        // The folder sits directly under Storage, which lists the external storage directory.
        waitFor(() -> titles().contains(movies.getName()));
        tap(movies.getName());
        waitFor(() -> titles().contains("a.mp4"));
    }

    @Test
    public void withoutPermissionSignInViewThenGrantLoadsFolders() throws Exception {
        start(false);
        View signIn = localTab().getView().findViewById(R.id.viewSignIn);
        assertEquals(View.VISIBLE, signIn.getVisibility());
        assertTrue(titles().isEmpty());
        localTab().getView().findViewById(R.id.btnSignIn).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(257, request.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(request.requestedPermissions));

        // The permission is granted in the shadow first, so any check the app makes after the
        // result agrees with the PERMISSION_GRANTED it receives.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(257, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(() -> titles().contains("Storage"));
        assertTrue(signIn.getVisibility() != View.VISIBLE);
    }

    @Test
    public void browseFoldersVideosProgressThumbnailsAndBackUp() throws Exception {
        File a = new File(movies, "a.mp4");
        // b.mp4's stored record is keyed by its encoded absolute path; the progress of 50 expected
        // below matches 1.0 out of 2.0.
        PlayerDao.instance.insertVideo(new VideoMeta(IdentifierEncoder.INSTANCE.encode(new File(movies, "b.mp4").getAbsolutePath()), 64, 48, 1.0, 2.0));
        File extra = new File(movies.getParentFile(), "Added" + System.nanoTime());
        TestMedia.video(new File(extra, "c.mp4"), 1, 32, 32);
        // A folder path saved under this setting is listed at the root next to Storage.
        SettingsStore.INSTANCE.put("sp_key_local_folder_path", Collections.singleton(extra.getAbsolutePath()));
        start(true);
        waitFor(() -> titles().contains(extra.getName()));
        assertTrue(titles().contains("Storage"));
        openMovies();
        // folders first, then videos by name, then other files
        assertEquals(Arrays.asList("Trip", "a.mp4", "b.mp4", "notes.srt"), titles());
        TextView details = row("a.mp4").findViewById(android.R.id.text1);
        // The duration may show as 00:01 or 00:02, followed by the file size formatted as the app
        // formats it.
        assertTrue(details.getText().toString(), details.getText().toString().matches("00:0[12] / " + com.selrano.android.amazeplayer.util.ViewUtils.formatSize(a.length())));
        ProgressBar progress = row("b.mp4").findViewById(android.R.id.progress);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(50, progress.getProgress());
        // a.mp4 has no stored record, so its row shows no progress bar.
        assertTrue(row("a.mp4").findViewById(android.R.id.progress).getVisibility() != View.VISIBLE);

        ImageView thumb = row("a.mp4").findViewById(android.R.id.icon);
        // The wait ends only when a bitmap as wide as the icon's layout width is shown, so a
        // placeholder drawable does not count.
        waitFor(() -> thumb.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth() == thumb.getLayoutParams().width);

        // pull to refresh finds a new video
        TestMedia.video(new File(movies, "c.mp4"), 1, 32, 32);
        SwipeRefreshLayout srl = localTab().getView().findViewById(R.id.srlFiles);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(srl, "mListener")).onRefresh();
        waitFor(() -> titles().contains("c.mp4"));

        // the header row above the list goes back up
        RecyclerView rv = list();
        // Drawing the list once renders the header over it, so the touch at (10, 10) lands on the
        // header rather than on a row.
        rv.draw(new Canvas(Bitmap.createBitmap(rv.getWidth(), rv.getHeight(), Bitmap.Config.ARGB_8888)));
        long now = SystemClock.uptimeMillis();
        // A down event followed by an up event at the same point 50 ms later acts as a tap.
        rv.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        waitFor(() -> titles().contains(movies.getName()));

        // a tapped video plays with the folder's videos as the playlist
        tap(movies.getName());
        waitFor(() -> titles().contains("b.mp4"));
        tap("b.mp4");
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        // The index is 1 because b.mp4 is second among the folder's videos a.mp4, b.mp4 and c.mp4.
        assertEquals(1, player.getIntExtra(AppConstants.INSTANCE.getPlayIndexKey(), -1));
        List<LocalFileItem> playlist = SharedPrefsStore.getInstance().take(AppConstants.INSTANCE.getPlayVideoListKey());
        // The playlist holds the three videos only; Trip and notes.srt are left out.
        assertEquals(3, playlist.size());
    }

    @Test
    public void editModeSelectsPlaysSharesAndLeaves() throws Exception {
        start(true);
        openMovies();
        View bottom = activity.findViewById(R.id.mainEditorBottom);
        // The bottom bar is moved below its place until edit mode brings it to a zero offset.
        assertTrue(bottom.getTranslationY() > 0);
        click(R.id.toolbarEdit);
        assertEquals(0f, bottom.getTranslationY(), 0f);
        TextView hint = activity.findViewById(R.id.tvSelectedHint);
        assertEquals("0 selected", hint.getText().toString());
        // The count stays at 0 after this tap.
        tap("Trip"); // folders cannot be selected
        assertEquals("0 selected", hint.getText().toString());
        tap("a.mp4");
        assertEquals("1 selected", hint.getText().toString());
        assertTrue(row("a.mp4").findViewById(R.id.selected).isSelected());
        // In edit mode a tap selects the row and starts no player.
        assertNull(shadowOf(activity).getNextStartedActivity());

        click(R.id.mainShare);
        // Sharing is started from the application context, as a chooser that wraps the actual send
        // intent.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals(AppConstants.INSTANCE.getFileProviderAuthority(), uri.getAuthority());
        // The content URI must open through the app's FileProvider and yield at least one byte.
        assertTrue(app.getContentResolver().openInputStream(uri).read() >= 0);

        tap("b.mp4");
        tap("notes.srt");
        assertEquals("3 selected", hint.getText().toString());
        click(R.id.mainShare);
        send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        // Three URIs, one per selected file, including notes.srt.
        assertEquals(3, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        click(R.id.mainPlay);
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        List<LocalFileItem> playlist = SharedPrefsStore.getInstance().take(AppConstants.INSTANCE.getPlayVideoListKey());
        // The first two playlist entries are a.mp4 and b.mp4, in the order they were selected.
        assertEquals(Arrays.asList("a.mp4", "b.mp4"), Arrays.asList(playlist.get(0).getName(), playlist.get(1).getName()));

        click(R.id.toolbarEdit);
        assertTrue(bottom.getTranslationY() > 0);
        // Leaving edit mode hides the bar again and clears the selection marks.
        assertFalse(row("a.mp4").findViewById(R.id.selected).getVisibility() == View.VISIBLE);
        tap("a.mp4"); // out of edit mode a tap plays again
        assertNotNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void deleteAsksFirstAndRemovesOnlyOnConfirm() throws Exception {
        start(true);
        openMovies();
        click(R.id.toolbarEdit);
        tap("a.mp4");
        tap("notes.srt");
        click(R.id.mainDelete);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The message counts the selection, here 2 files.
        assertEquals("Delete 2 selected files now? This cannot be undone.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Cancelling must leave both files on disk.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(new File(movies, "a.mp4").exists());
        assertTrue(new File(movies, "notes.srt").exists());

        click(R.id.mainDelete);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !titles().contains("a.mp4"));
        // Only the unselected entries remain, still with the folder listed first.
        assertEquals(Arrays.asList("Trip", "b.mp4"), titles());
        assertFalse(new File(movies, "a.mp4").exists());
        assertFalse(new File(movies, "notes.srt").exists());
        assertTrue(new File(movies, "b.mp4").exists());
    }
}
