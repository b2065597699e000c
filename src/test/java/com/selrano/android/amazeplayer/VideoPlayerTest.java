/*
 * Plays local files and HTTP links through VideoPlayerActivity and checks durations, loop modes,
 * the on-disk piece cache and the saved play position. A lighttpd process started once per class
 * serves a temporary folder on a free loopback port. It holds a 3 s clip, a seeded random blob
 * spanning three 512 KiB pieces and a sparse file larger than the cache's 150 MiB limit. Tests
 * reach the player through the launcher or through a VIEW intent resolved by the package manager.
 * Cache tests also drive OnlineMediaDataSource and CacheManager directly, using chattr and the JDK
 * HTTP server for undeletable pieces and chunked responses.
 */
package com.selrano.android.amazeplayer;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;


import com.selrano.android.amazeplayer.activity.VideoPlayerActivity;
import com.selrano.android.amazeplayer.cache.CacheManager;
import com.selrano.android.amazeplayer.database.PlayerDao;
import com.selrano.android.amazeplayer.fragment.VideoPlayerFragment;
import com.selrano.android.amazeplayer.item.LocalFileItem;
import com.selrano.android.amazeplayer.item.PlayableItem;
import com.selrano.android.amazeplayer.item.UrlFileItem;
import com.selrano.android.amazeplayer.item.UrlItem;
import com.selrano.android.amazeplayer.p.IdentifierEncoder;
import com.selrano.android.amazeplayer.player.source.OnlineMediaDataSource;
import com.selrano.android.amazeplayer.util.AppConstants;

import kotlin.Unit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import static com.selrano.android.amazeplayer.PlayerScreen.fragment;
import static com.selrano.android.amazeplayer.PlayerScreen.main;
import static com.selrano.android.amazeplayer.PlayerScreen.next;
import static com.selrano.android.amazeplayer.PlayerScreen.player;
import static com.selrano.android.amazeplayer.PlayerScreen.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Player core: local videos, links (Open URL, VIEW intents, the piece cache) and play
 * history, through VideoPlayerActivity as the app starts it. Links are served by Debian's lighttpd
 * on loopback, started here.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
    /**
     * The served folder. aSecondPlayOfALinkReadsTheCachedPieceNotTheServer writes into it while
     * the server runs.
     */
    private static File www;
    private static Process server;
    private static int port;

    @BeforeClass
    public static void startServer() throws Exception {
        www = Files.createTempDirectory("www").toFile();
        TestMedia.video(new File(www, "clip.mp4"), 3, 64, 48);
        // 1300 KiB is 1331200 bytes, crossing the 512 KiB piece borders at 524288 and 1048576.
        byte[] data = new byte[1300 * 1024];
        // A fixed seed gives the same bytes on every run.
        new Random(5).nextBytes(data);
        Files.write(new File(www, "blob.bin").toPath(), data);
        // more than the cache's 150 MB, sparse on this disk
        try (RandomAccessFile big = new RandomAccessFile(new File(www, "big.bin"), "rw")) {
            // 151 << 20 bytes is 151 MiB, i.e. 302 pieces of 512 KiB.
            big.setLength(151L << 20);
        }
        port = TestServers.freePort();
        // Returns only once the server accepts connections on the port.
        server = TestServers.lighttpd(www, port);
    }

    @AfterClass
    public static void stopServer() {
        // The null check covers startServer failing before the process was created.
        if (server != null) server.destroy();
    }

    private static String link(String name) {
        return "http://127.0.0.1:" + port + "/" + name;
    }

    private static String label(Activity activity) {
        // The label reads position/duration, so endsWith("/00:03") waits until the duration is
        // known.
        return ((TextView) activity.findViewById(ViewIds.playDurationLabel)).getText().toString();
    }

    private static Activity view(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "video/*");
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        return Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
    }

    private static List<PlayableItem> folder(File dir) {
        List<PlayableItem> items = new ArrayList<>();
        File[] files = dir.listFiles();
        // listFiles order is not fixed, so sorting places a.mp4 at index 0 and b.mp4 at index 1.
        Arrays.sort(files);
        for (File f : files) items.add(new LocalFileItem(f, null, null, null, null));
        return items;
    }

    @Test
    public void localVideoPlaysPausesAndGoesOnToTheNextInTheFolder() throws Exception {
        File dir = Files.createTempDirectory("videos").toFile();
        TestMedia.video(new File(dir, "a.mp4"), 2, 64, 48);
        TestMedia.video(new File(dir, "b.mp4"), 4, 48, 32);
        Activity main = main();
        // what the Local tab does on a tap (FileListFragment.playVideos)
        VideoPlayerActivity.launcher.start(main, folder(dir), 0);
        Activity activity = next(main);
        // The label ending in 00:02 means a.mp4's duration has been read.
        waitFor(activity, () -> label(activity).endsWith("/00:02"));
        // The slider counts milliseconds: 2 s gives a maximum of 2000.
        assertEquals(2000, ((SeekBar) activity.findViewById(ViewIds.mediaSlider)).getMax());
        assertEquals(2, fragment(activity).getPlaylist().size());
        // The same button toggles, first pausing and then resuming.
        activity.findViewById(ViewIds.playButton).performClick();
        waitFor(activity, () -> !player(activity).isPlaying());
        activity.findViewById(ViewIds.playButton).performClick();
        waitFor(activity, () -> player(activity).isPlaying());
        // loop mode circle: at the end of a.mp4, b.mp4 plays
        waitFor(activity, () -> fragment(activity).getCurrentIndex() == 1 && label(activity).endsWith("/00:04"));
        assertEquals(new File(dir, "b.mp4").getPath(), player(activity).getUri().getPath());
    }

    @Test
    public void singleLoopModePausesAtTheEnd() throws Exception {
        File dir = Files.createTempDirectory("videos").toFile();
        TestMedia.video(new File(dir, "a.mp4"), 1, 32, 32);
        TestMedia.video(new File(dir, "b.mp4"), 1, 32, 32);
        Activity main = main();
        VideoPlayerActivity.launcher.start(main, folder(dir), 0);
        Activity activity = next(main);
        // One cycle from the starting mode gives single, as the next line asserts.
        fragment(activity).cycleLoopMode();
        assertEquals(VideoPlayerFragment.LoopMode.single, fragment(activity).getLoopMode());
        waitFor(activity, () -> label(activity).endsWith("/00:01") && !player(activity).isPlaying());
        // The sleep and the idle give any pending move to the next item time to run, so the index
        // check below would catch it.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, fragment(activity).getCurrentIndex());
        fragment(activity).cycleLoopMode(); // back to circle through shuffle
        fragment(activity).cycleLoopMode();
    }

    @Test
    public void openUrlPlaysTheLinkAndADeadLinkShowsTheErrorAlert() throws Exception {
        Activity main = main();
        // A served clip and a port-1 address that has no listener; each URL starts its own player
        // activity.
        for (String url : new String[] {link("clip.mp4"), "http://127.0.0.1:1/none.mp4"}) {
            // what MainFragment.openUrl does with the dialog's text
            Uri uri = Uri.parse(url);
            // The item name is the path without its leading slash, e.g. "clip.mp4".
            VideoPlayerActivity.launcher.start(main, new UrlFileItem(uri.getPath().substring(1), uri));
            // Remembered before the player starts, so the wait below accepts only a dialog that
            // opened afterwards.
            Dialog dialog = ShadowDialog.getLatestDialog();
            Activity activity = next(main);
            if (url.contains("clip")) {
                waitFor(activity, () -> label(activity).endsWith("/00:03"));
            } else {
                waitFor(activity, () -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
                TextView title = ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle);
                assertEquals(activity.getString(R.string.alert_error_open), title.getText().toString());
            }
        }
    }

    @Test
    public void onlyMediaWithoutAVideoTrackReadsAsAudioOnly() throws Exception {
        // Width 0 and one audio track give a 2 s MP4 with no video track.
        File song = TestMedia.video(new File(Files.createTempDirectory("audio").toFile(), "song.mp4"), 2, 0, 0, 1);
        Activity audio = view(Uri.fromFile(song));
        waitFor(audio, () -> player(audio) != null && player(audio).isAudioOnly());
        Activity link = view(Uri.parse(link("clip.mp4")));
        waitFor(link, () -> label(link).endsWith("/00:03"));
        // The link case shows that a file with a video track is not flagged as audio-only.
        assertFalse(player(link).isAudioOnly());
    }

    @Test
    public void viewIntentOfALinkPlaysThroughThePieceCache() throws Exception {
        Activity activity = view(Uri.parse(link("clip.mp4")));
        waitFor(activity, () -> label(activity).endsWith("/00:03"));
        // Piece files are named by the encoded URL plus the piece index.
        String key = IdentifierEncoder.INSTANCE.encode(link("clip.mp4"));
        assertTrue(new File(AppConstants.INSTANCE.getCacheDirPath(), "online/" + key + "-0.dat").isFile());
    }

    @Test
    public void pieceCacheReadsAcrossPieceBorders() throws Exception {
        byte[] expected = Files.readAllBytes(new File(www, "blob.bin").toPath());
        OnlineMediaDataSource source = new UrlItem(link("blob.bin")).createDataSource();
        // The size comes from the server, before any byte has been read.
        assertEquals(expected.length, source.totalStreamSize());
        source.openStream();
        int border = 512 * 1024;
        // Start points 1000 bytes before the first border and 7 bytes before the second make each
        // 3000-byte read span two pieces; 100 then seeks back into piece 0.
        for (long start : new long[] {border - 1000, 2L * border - 7, 100}) {
            // seekStream returns the new position, which must equal the requested one.
            assertEquals(start, source.seekStream(start, 0));
            byte[] got = new byte[3000];
            int done = 0;
            // readBuffer may return fewer bytes than asked, so the reads repeat until 3000 have
            // been collected.
            while (done < got.length) {
                byte[] buffer = new byte[got.length - done];
                long n = source.readBuffer(buffer, buffer.length);
                assertTrue(n >= 0);
                System.arraycopy(buffer, 0, got, done, (int) n);
                done += n;
            }
            assertArrayEquals(Arrays.copyOfRange(expected, (int) start, (int) start + got.length), got);
        }
        // The three-argument form reads at an absolute offset; 5 bytes past the end gives -1.
        assertEquals(-1, source.readBuffer(new byte[10], expected.length + 5, 10));
        source.closeStream();
    }

    @Test
    public void aSecondPlayOfALinkReadsTheCachedPieceNotTheServer() throws Exception {
        File clip = TestMedia.video(new File(www, "again.mp4"), 3, 64, 48);
        Activity first = view(Uri.parse(link("again.mp4")));
        waitFor(first, () -> label(first).endsWith("/00:03"));
        // the server's copy goes bad: only the cached piece can still play
        Files.write(clip.toPath(), new byte[(int) clip.length()]);
        Activity second = view(Uri.parse(link("again.mp4")));
        waitFor(second, () -> label(second).endsWith("/00:03"));
    }

    @Test
    public void pieceCacheEvictsTheOldestPiecesOver150MB() throws Exception {
        OnlineMediaDataSource source = new UrlItem(link("big.bin")).createDataSource();
        source.openStream();
        int piece = 512 * 1024;
        // 151 MiB / 512 KiB = 302 pieces.
        long pieces = source.totalStreamSize() / piece;
        // Reading one byte at each piece start fetches every piece in order, so piece 0 is the
        // oldest.
        for (long i = 0; i < pieces; i++) assertEquals(1, source.readBuffer(new byte[1], i * piece, 1));
        source.closeStream();
        File online = new File(AppConstants.INSTANCE.getCacheDirPath(), "online");
        String key = IdentifierEncoder.INSTANCE.encode(link("big.bin"));
        // 302 pieces make 151 MiB, so at least two must have been evicted to stay within 150 MiB.
        assertTrue(CacheManager.Companion.getInstance().getTotalSize() <= 150L << 20);
        assertFalse(new File(online, key + "-0.dat").exists());
        // The newest piece stays, whole at 512 KiB.
        assertEquals(piece, new File(online, key + "-" + (pieces - 1) + ".dat").length());
    }

    @Test
    public void leavingStoresThePositionAndCoverAndReopeningResumes() throws Exception {
        File file = TestMedia.video(new File(Files.createTempDirectory("videos").toFile(), "r.mp4"), 6, 64, 48);
        ActivityController<VideoPlayerActivity> first = Robolectric.buildActivity(VideoPlayerActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(file))).setup();
        Activity activity = first.get();
        // Waits for more than 1 s of playback, so the saved position is clearly past the start.
        waitFor(activity, () -> player(activity) != null && player(activity).isVideoReady() && player(activity).getTimePos() > 1.0);
        // Pausing and stopping the activity is what triggers the position to be stored.
        first.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        String key = IdentifierEncoder.INSTANCE.encode(file.getPath());
        double saved = PlayerDao.instance.findVideo(key).getProgress();
        // The upper bound of 3 s shows that the saved value came from this stop and not from the
        // end of the 6 s clip.
        assertTrue(saved > 1.0 && saved < 3.0);
        // The cover is written after the stop, so the test waits for a non-empty file under the
        // same key.
        waitFor(activity, () -> new File(AppConstants.INSTANCE.getPlaybackDir(), key).length() > 0);
        first.destroy();

        Activity again = view(Uri.fromFile(file));
        waitFor(again, () -> player(again) != null && player(again).getTimePos() > 0);
        // The reopened player must start at or after the saved position.
        assertTrue(player(again).getTimePos() >= saved);
        assertFalse(label(again).startsWith("00:00"));
    }

    /** A piece file that cannot be deleted (made immutable) stalls neither eviction nor the clean. */
    @Test
    public void anUndeletablePieceStallsNeitherEvictionNorTheClean() throws Exception {
        CacheManager cache = CacheManager.Companion.getInstance();
        List<File> locked = new ArrayList<>();
        try {
            locked.add(lockedPiece(cache, "lockeda"));
            // evictAll runs on another thread and must return within 10 s even though the piece
            // cannot be removed.
            finishes(cache::evictAll);
            locked.add(lockedPiece(cache, "lockedb"));
            File small = cache.createTempFile();
            Files.write(small.toPath(), new byte[1000]);
            // The cache is already full with an undeletable piece, so importing must give up on
            // freeing space rather than loop.
            finishes(() -> cache.importFile(small, 0, "afterlocked"));
        } finally {
            for (File piece : locked) {
                // Clearing the immutable flag is needed before delete can succeed; finally does
                // this even when an assertion failed.
                new ProcessBuilder("chattr", "-i", piece.getPath()).start().waitFor();
                piece.delete();
            }
        }
        // Removes the remaining unlocked pieces so later tests start from a lighter cache.
        cache.evictAll();
    }

    /** A piece as big as the whole cache, then made undeletable. */
    private static File lockedPiece(CacheManager cache, String key) throws Exception {
        File tmp = cache.createTempFile();
        try (RandomAccessFile f = new RandomAccessFile(tmp, "rw")) {
            // 150 << 20 bytes fills the whole 150 MiB limit with one sparse piece.
            f.setLength(150L << 20);
        }
        // Imported as piece 0 of the key; getPieceFile then gives the path the cache stored it at.
        assertTrue(cache.importFile(tmp, 0, key));
        File piece = cache.getPieceFile(key, 0);
        // Setting the immutable flag needs root on Linux; a non-zero exit fails the test here.
        assertEquals(0, new ProcessBuilder("chattr", "+i", piece.getPath()).start().waitFor());
        return piece;
    }

    private static void finishes(Runnable step) throws InterruptedException {
        Thread thread = new Thread(step);
        // A daemon thread lets the JVM exit even if the step hangs past the join timeout.
        thread.setDaemon(true);
        thread.start();
        // Waits at most 10 s; a thread still alive afterwards fails the assertion.
        thread.join(10000);
        assertFalse(thread.isAlive());
    }

    /** A server that sends no Content-Length (the item's size is -1) still gives a whole download. */
    @Test
    public void aLinkWithoutContentLengthDownloadsWhole() throws Exception {
        HttpServer chunked = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        chunked.createContext("/", exchange -> {
            boolean head = exchange.getRequestMethod().equals("HEAD");
            // In the JDK server, length -1 sends no body (used for HEAD) and 0 sends a chunked
            // body with no Content-Length.
            exchange.sendResponseHeaders(200, head ? -1 : 0);
            if (!head) exchange.getResponseBody().write("subtitle".getBytes());
            exchange.close();
        });
        chunked.start();
        try {
            UrlItem item = new UrlItem("http://127.0.0.1:" + chunked.getAddress().getPort() + "/a.srt");
            // Without a Content-Length the size is reported as -1.
            assertEquals(-1, item.getSize());
            File target = new File(Files.createTempDirectory("download").toFile(), "a.srt");
            List<File> done = new ArrayList<>();
            // The callback appends to the list, so a list size of 1 shows completion fired exactly
            // once.
            item.download(target, () -> {
                done.add(target);
                return Unit.INSTANCE;
            }, null);
            assertEquals(1, done.size());
            assertEquals("subtitle", new String(Files.readAllBytes(target.toPath())));
        } finally {
            // Stops at once, with no grace period for open exchanges.
            chunked.stop(0);
        }
    }
}
