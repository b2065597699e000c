/*
 * Drives MainActivity under Robolectric through each cloud tab against local servers that serve
 * the shared media folder: sign-in (through an activity result, an activity restart, a stored
 * session or a tap), the paged listing, thumbnails, folder navigation, playback through an item's
 * data source, and sign-out. Every test calls startAndOpenTab first, because it sets the activity
 * and controller fields that the other helpers read. Each server a test creates goes through
 * serve, so stop closes it after the test. Listings and fetches finish off the main thread, so
 * waitFor polls a condition while it keeps idling the main looper.
 */
package com.selrano.android.amazeplayer;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.google.android.material.tabs.TabLayout;
import com.selrano.android.amazeplayer.activity.MainActivity;
import com.selrano.android.amazeplayer.activity.VideoPlayerActivity;
import com.selrano.android.amazeplayer.cache.SignInDevice;
import com.selrano.android.amazeplayer.files.CloudFragment;
import com.selrano.android.amazeplayer.files.FileListFragment;
import com.selrano.android.amazeplayer.glide.RemoteStreamFetcher;
import com.selrano.android.amazeplayer.item.CloudMediaItem;
import com.selrano.android.amazeplayer.item.MediaItem;
import com.selrano.android.amazeplayer.item.PlayableItem;
import com.selrano.android.player.stream.IMediaDataSource;
import com.selrano.android.stubs.DriveServer;
import com.selrano.android.stubs.DropboxServer;
import com.selrano.android.stubs.FolderServer;
import com.selrano.android.stubs.GoogleSignInStandIn;
import com.selrano.android.stubs.OneDriveServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Google Drive, Dropbox and OneDrive tabs of the main screen, from the app's start, against the
 * cloud server stand-ins serving a folder of small videos (stubs/test: DriveServer, DropboxServer,
 * OneDriveServer; sign-in through GoogleSignInStandIn, ShadowDropboxAuth and the OneDrive SDK
 * stand-in). Each server pages its listings two entries at a time.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CloudDriveTest {
    /**
     * Built by the first test and reused by later tests in the same class load; only the caches
     * are reset before each test.
     */
    private static File media;

    /**
     * Gives each test a fresh directory that is removed afterwards; the Dropbox server keeps its
     * keys there.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Filled by serve and emptied of live servers by stop, so a server never outlives its test.
     */
    private final List<FolderServer> servers = new ArrayList<>();
    private MainActivity activity;
    /**
     * Kept next to activity so a test can drive the lifecycle itself, as the Dropbox sign-in
     * return does.
     */
    private org.robolectric.android.controller.ActivityController<MainActivity> controller;

    /**
     * a.mp4, movies/ (trip.mp4 of two cache pieces), notes.txt, z.mp4: two pages of two. Each test
     * starts as a fresh install would, with no video pieces or thumbnails cached by an earlier one.
     */
    @Before
    public void folder() throws Exception {
        // The assertions on server.ranges and server.thumbnails count real requests, so a piece or
        // thumbnail cached by an earlier test would make them fail.
        com.selrano.android.amazeplayer.cache.CacheManager.Companion.getInstance().evictAll();
        com.bumptech.glide.Glide.tearDown();
        if (media == null) {
            File root = Files.createTempDirectory("cloud").toFile();
            TestMedia.video(new File(root, "a.mp4"), 1, 64, 48);
            TestMedia.video(new File(root, "movies/trip.mp4"), 12, 640, 480);
            // Written as plain text so the listings have a non-video entry they must leave out.
            Files.write(new File(root, "notes.txt").toPath(), "not a video".getBytes());
            TestMedia.video(new File(root, "z.mp4"), 1, 64, 48);
            media = root;
        }
    }

    @After
    public void stop() {
        // Runs even when a test fails, so no server stays open into the next test.
        servers.forEach(FolderServer::close);
    }

    @Test
    public void googleDriveTabSignsInListsOpensPlaysAndSignsOut() throws Exception {
        // With a page size of 2, the four root entries take two listing requests.
        DriveServer server = serve(new DriveServer(media, 2));
        // Read by the app as the Drive API root; the trailing slash is added here because baseUrl
        // has none.
        System.setProperty("drive.root.url", server.baseUrl() + "/");
        CloudFragment tab = startAndOpenTab(R.string.google_drive);
        assertSignedOut(tab);

        tab.requireView().findViewById(ViewIds.btnSignIn).performClick();
        // The system runs the sign-in page the app asked for and hands its result back.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1000, request.requestCode);
        // Setting up the page activity from the app's own intent lets it produce its result, which
        // receiveResult then delivers to the app's activity.
        GoogleSignInStandIn.SignInPage page = Robolectric.buildActivity(GoogleSignInStandIn.SignInPage.class, request.intent).setup().get();
        shadowOf(activity).receiveResult(request.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());

        // The Drive server records an empty Range for the first video request, while Dropbox's
        // first request asks for bytes=0-.
        listOpenPlayAndSignOut(tab, server, "");
    }

    @Test
    public void dropboxTabSignsInListsOpensPlaysAndSignsOut() throws Exception {
        DropboxServer server = serve(new DropboxServer(media, tmp.newFolder("keys"), 2));
        // Dropbox takes a host rather than a full base URL.
        System.setProperty("dropbox.host", server.host());
        CloudFragment tab = startAndOpenTab(R.string.dropbox);
        assertSignedOut(tab);

        tab.requireView().findViewById(ViewIds.btnSignIn).performClick();
        // Back from Dropbox's sign-in page, the activity and its tab start again and complete the login.
        controller.pause().stop().restart().resume();
        listOpenPlayAndSignOut(tab, server, "bytes=0-");
        // Sign-out must also clear the token kept in SettingsStore, which leaves the empty
        // default.
        assertEquals("", com.selrano.android.amazeplayer.p.SettingsStore.INSTANCE.getString("access_token", ""));
    }

    @Test
    public void oneDriveTabSignsInSilentlyFromStoredSessionThenByTap() throws Exception {
        OneDriveServer server = serve(new OneDriveServer(media, 2));
        System.setProperty("onedrive.base.url", server.baseUrl());
        // A session kept by an earlier run of the app.
        RuntimeEnvironment.getApplication().getSharedPreferences("onedrive_standin", Context.MODE_PRIVATE)
                .edit().putString("access_token", "earlier-session").commit();
        // With a token already stored, the tab signs in on start without a tap, so the listing
        // appears on its own.
        CloudFragment tab = startAndOpenTab(R.string.one_drive);
        // Thumbnails are served once; Glide keeps them for the listing after the next sign-in.
        waitFor(() -> names(tab).contains("z.mp4") && server.thumbnails.size() >= 2);
        // Signing out here leaves the stored session cleared, so the tap below has to sign in
        // afresh.
        signOut(tab);
        assertSignedOut(tab);

        tab.requireView().findViewById(ViewIds.btnSignIn).performClick();
        listOpenPlayAndSignOut(tab, server, "");
    }

    @Test
    public void silentSignInAtStartWithNothingStoredLeavesEveryCloudTabUnsigned() throws Exception {
        // Each title gets a newly started activity, so the silent sign-in at start runs once for
        // every provider.
        for (int title : new int[]{R.string.google_drive, R.string.one_drive, R.string.dropbox}) {
            CloudFragment tab = startAndOpenTab(title);
            assertSignedOut(tab);
            assertTrue(names(tab).isEmpty());
        }
    }

    /** Ranged read at an offset: a seek into the second cache piece asks the server from that piece on. */
    @Test
    public void seekReadsFromTheOffsetWithARangedRequest() throws Exception {
        // A page size of 100 puts each folder on a single page, so only the video request is of
        // interest.
        OneDriveServer server = serve(new OneDriveServer(media, 100));
        System.setProperty("onedrive.base.url", server.baseUrl());
        CloudFragment tab = startAndOpenTab(R.string.one_drive);
        tab.requireView().findViewById(ViewIds.btnSignIn).performClick();
        waitFor(() -> names(tab).contains("movies"));
        click(tab, "movies");
        waitFor(() -> names(tab).contains("trip.mp4"));
        IMediaDataSource source = item(tab, "trip.mp4").createDataSource();
        byte[] file = Files.readAllBytes(new File(media, "movies/trip.mp4").toPath());
        // The single expected range starts at 524288, the start of the piece holding the offset,
        // so 525288 lies 1000 bytes into that second piece.
        int offset = 524288 + 1000;
        // seekStream returns the position it moved to, which must be the requested offset.
        assertEquals(offset, source.seekStream(offset));
        byte[] read = read(source, 5000);
        assertArrayEquals(Arrays.copyOfRange(file, offset, offset + 5000), read);
        // Exactly one ranged request, and none for the first piece, shows that the seek fetched
        // only from the piece that holds the offset.
        assertEquals(Arrays.asList("bytes=524288-"), server.ranges);
        // This tap goes from movies back up to the root, so that the header tap inside signOut
        // reaches the sign-out button.
        clickHeader(tab);
        signOut(tab);
    }

    /**
     * Expects a signed-in tab at the root; firstRange is the Range value the server must record
     * for the first video request.
     */
    private void listOpenPlayAndSignOut(CloudFragment tab, FolderServer server, String firstRange) throws Exception {
        // Paging: z.mp4 comes on the second page; notes.txt is no video and is left out.
        waitFor(() -> names(tab).containsAll(Arrays.asList("movies", "a.mp4", "z.mp4")));
        assertFalse(names(tab).contains("notes.txt"));
        // At least two thumbnail requests must reach the server, one per root video, before the
        // test goes on.
        waitFor(() -> server.thumbnails.size() >= 2);

        click(tab, "movies");
        waitFor(() -> names(tab).contains("trip.mp4"));
        click(tab, "trip.mp4");
        // Tapping a video row starts VideoPlayerActivity; the test checks only the started
        // component and reads the bytes itself below.
        assertEquals(VideoPlayerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The player reads the video through the item's data source, 32 KiB at a time.
        IMediaDataSource source = item(tab, "trip.mp4").createDataSource();
        byte[] file = Files.readAllBytes(new File(media, "movies/trip.mp4").toPath());
        // Reading exactly the file's length must return the file byte for byte.
        assertArrayEquals(file, read(source, file.length));
        assertEquals(firstRange, server.ranges.get(0));

        // back goes up to the root
        activity.onBackPressed();
        waitFor(() -> names(tab).contains("movies"));
        signOut(tab);
        assertSignedOut(tab);
    }

    private CloudFragment startAndOpenTab(int title) {
        // setup carries the activity through create, start, resume and visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Lets the startup work, such as the silent sign-in attempt, run before the tabs are
        // searched.
        shadowOf(Looper.getMainLooper()).idle();
        TabLayout tabs = activity.findViewById(ViewIds.mainTabLayout);
        String name = activity.getString(title);
        // Tabs are matched by their shown text, so the title resource must equal the tab label.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (name.contentEquals(tabs.getTabAt(i).getText())) tabs.getTabAt(i).select();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The first fragment hosts the tabs in its child manager; the tab is the CloudFragment
        // whose manager identifier equals the shown title.
        for (Fragment f : activity.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments()) {
            if (f instanceof CloudFragment && ((CloudFragment) f).getManager().getIdentifier().equals(name)) return (CloudFragment) f;
        }
        throw new AssertionError("no tab " + name);
    }

    private void assertSignedOut(CloudFragment tab) {
        shadowOf(Looper.getMainLooper()).idle();
        // The cast requires each cloud tab's manager to implement SignInDevice.
        assertFalse(((SignInDevice) tab.getManager()).isSignedIn());
        assertEquals(View.VISIBLE, tab.requireView().findViewById(ViewIds.viewSignIn).getVisibility());
        // Signing out must empty the list, not only show the sign-in view.
        assertTrue("list cleared", names(tab).isEmpty());
    }

    /** Taps the header at the root (the sign-out button) and confirms. */
    private void signOut(CloudFragment tab) throws Exception {
        clickHeader(tab);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !((SignInDevice) tab.getManager()).isSignedIn());
    }

    /** Taps the list's header (drawn over the list by the adapter): up a folder, or sign-out at the root. */
    private static void clickHeader(CloudFragment tab) throws Exception {
        // headerView is private in FileListFragment, so it is reached by reflection.
        java.lang.reflect.Field header = FileListFragment.class.getDeclaredField("headerView");
        header.setAccessible(true);
        ((View) header.get(tab)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> names(CloudFragment tab) {
        List<String> names = new ArrayList<>();
        RecyclerView list = tab.requireView().findViewById(ViewIds.rvFiles);
        // Only the rows the RecyclerView has laid out count, and hidden rows are skipped, so this
        // reflects what is on screen rather than the adapter's data.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(android.R.id.title);
            if (title != null && list.getChildAt(i).getVisibility() == View.VISIBLE) names.add(title.getText().toString());
        }
        return names;
    }

    private static void click(CloudFragment tab, String name) {
        RecyclerView list = tab.requireView().findViewById(ViewIds.rvFiles);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(android.R.id.title);
            // Every laid-out row with that title is clicked, so a name that appears twice would be
            // clicked twice.
            if (title != null && name.contentEquals(title.getText())) list.getChildAt(i).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static PlayableItem item(CloudFragment tab, String name) {
        // Searches the tab's item model rather than the rows, so the item is found even when its
        // row is off screen.
        for (MediaItem item : tab.getItems()) {
            if (item.getDisplayName().equals(name)) return (PlayableItem) item;
        }
        throw new AssertionError("no item " + name);
    }

    /** Reads length bytes as the player does (seekStream, then readBuffer 32 KiB at a time), off the main thread. */
    private static byte[] read(IMediaDataSource source, int length) throws Exception {
        Callable<byte[]> reader = () -> {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[32768];
            while (out.size() < length) {
                // Asking for no more than what remains keeps the output from going past length.
                long n = source.readBuffer(buffer, Math.min(buffer.length, length - out.size()));
                // 0: the piece is still being fetched, so the player asks again.
                if (n < 0) break;
                if (n == 0) Thread.sleep(10);
                // When n is 0 this writes nothing, and the loop asks again after the short sleep.
                out.write(buffer, 0, (int) n);
            }
            return out.toByteArray();
        };
        // The 60-second limit turns a stalled read into a TimeoutException instead of a test that
        // never ends.
        return Executors.newSingleThreadExecutor().submit(reader).get(60, TimeUnit.SECONDS);
    }

    private <T extends FolderServer> T serve(T server) {
        // Registering the server before it is used lets stop close it even if the test fails right
        // afterwards.
        servers.add(server);
        return server;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 400 rounds of idling plus a 25 ms sleep, about ten seconds in all, before the
        // final check.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // One last idle lets callbacks posted by the work that satisfied the condition run before
        // the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    @Test
    public void aDropboxThumbnailOfAnEntryWithoutPathFailsInsteadOfHanging() {
        CloudMediaItem item = new CloudMediaItem(CloudMediaItem.CloudProvider.dropbox, "id:x", null, 100L,
                "x.mp4", false, null, 0d, null);
        List<Exception> failures = new ArrayList<>();
        // loadData is called on the test thread, and the assertion that follows needs the callback
        // to have run before loadData returns.
        new RemoteStreamFetcher(item).loadData(Priority.NORMAL, new DataFetcher.DataCallback<InputStream>() {
            @Override
            public void onDataReady(InputStream data) {
            }

            @Override
            public void onLoadFailed(Exception e) {
                failures.add(e);
            }
        });
        // Exactly one onLoadFailed call, with no onDataReady data, is the expected outcome for
        // this item.
        assertEquals(1, failures.size());
    }
}
