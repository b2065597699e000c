/*
 * Drives the subtitle search screen end to end against a local subtitle service that is started
 * once for the class. The service's base URL reaches the app through the opensubtitles.base.url
 * system property. Each test starts with an empty subtitle folder and an RxBus listener that
 * records every path posted under subtitle_file_selected, so assertions can check both the stored
 * file and what the player was told to load. Search screens are built from the intent the player's
 * panel sends, and the download test calls the fragment's downloader directly and blocks on its
 * first value.
 */
package com.selrano.android.amazeplayer;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.selrano.android.amazeplayer.activity.AgentActivity;
import com.selrano.android.amazeplayer.activity.VideoPlayerActivity;
import com.selrano.android.amazeplayer.files.SubtitleData;
import com.selrano.android.amazeplayer.files.SubtitleSearchFragment;
import com.selrano.android.amazeplayer.p.SettingsStore;
import com.selrano.android.amazeplayer.util.AppConstants;
import com.selrano.android.amazeplayer.util.ObservableUtil;
import com.selrano.android.player.TrackInfo;
import com.selrano.android.stubs.SubtitleServiceStandIn;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static com.selrano.android.amazeplayer.PlayerScreen.player;
import static com.selrano.android.amazeplayer.PlayerScreen.waitIdle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Online subtitle search and download, against the subtitle service stand-in on
 * loopback: the player's subtitle panel opens SubtitleSearchFragment in AgentActivity, a tap
 * downloads and unpacks a subtitle into the subtitle folder and the player loads it.
 */
@RunWith(RobolectricTestRunner.class)
public class SubtitleSearchTest {
    /**
     * A single SRT cue; downloads are compared with it byte for byte to prove the gzip body was
     * unpacked unchanged.
     */
    private static final String ENGLISH = "1\n00:00:00,000 --> 00:00:02,000\nHello bunny\n";
    /**
     * Shared by every test and by the download helper's links; it lives from startService to
     * stopService.
     */
    private static SubtitleServiceStandIn service;

    /**
     * Paths in the order they were posted, so the first test can check index 0 after the download
     * and index 1 after the stored pick.
     */
    private final List<String> selected = new ArrayList<>();
    /**
     * Registered in setUp and unregistered in tearDown, so only the running test's instance
     * collects events.
     */
    private final Object listener = new Object() {
        @Subscribe(tags = {@Tag("subtitle_file_selected")})
        public void fileSelected(String path) {
            selected.add(path);
        }
    };

    /**
     * Runs before any activity is built, so the first search already sees the property.
     */
    @BeforeClass
    public static void startService() throws Exception {
        // Each subfolder is named by a language id (eng, fre), and the files in it are what the
        // service offers for that language.
        File root = Files.createTempDirectory("opensubtitles").toFile();
        write(new File(root, "eng/Big Buck Bunny.eng.srt"), ENGLISH);
        // A second English file that a Big Buck Bunny search must not return, since the tests wait
        // for exactly one row.
        write(new File(root, "eng/Other Film.srt"), ENGLISH);
        // The French name contains "fre", which the language test uses to tell the new result from
        // the earlier English row.
        write(new File(root, "fre/Big.Buck.Bunny.2008.fre.srt"), "1\n00:00:00,000 --> 00:00:02,000\nBonjour\n");
        service = new SubtitleServiceStandIn(root);
        // noResultOrNoServiceShowsTheEmptyView overwrites this property with a dead address and
        // restores it from service.baseUrl().
        System.setProperty("opensubtitles.base.url", service.baseUrl());
    }

    @AfterClass
    public static void stopService() {
        service.close();
        // Cleared so that test classes running later in the same JVM do not see a closed service's
        // URL.
        System.clearProperty("opensubtitles.base.url");
    }

    @Before
    public void setUp() throws Exception {
        // Removing earlier downloads makes the first test find nothing stored, and makes the
        // download test's count of three files exact.
        FileUtils.deleteDirectory(storage());
        RxBus.get().register(listener);
    }

    @After
    public void tearDown() {
        RxBus.get().unregister(listener);
    }

    private static void write(File file, String text) throws Exception {
        // FileUtils creates the missing eng and fre parent folders.
        FileUtils.writeStringToFile(file, text, StandardCharsets.UTF_8);
    }

    private static File storage() {
        return AppConstants.INSTANCE.getSubtitleStorageDir();
    }

    /** The search screen as the subtitle panel opens it for a video of that name. */
    private static Activity search(String query) {
        // Builds the same launch intent the panel sends, with the query in EXTRA_TEXT as the first
        // test asserts for a real panel click.
        Intent intent = AgentActivity.companion.createIntent(RuntimeEnvironment.getApplication(), SubtitleSearchFragment.class);
        return Robolectric.buildActivity(AgentActivity.class, intent.putExtra(Intent.EXTRA_TEXT, query)).setup().get();
    }

    private static RecyclerView list(Activity activity) {
        return activity.findViewById(ViewIds.rvFiles);
    }

    /** Visible rows: an empty list keeps one hidden row. */
    private static int rows(Activity activity) {
        // Only children marked VISIBLE count. An empty result therefore reads 0 even though
        // getChildCount is 1.
        int rows = 0;
        for (int i = 0; i < list(activity).getChildCount(); i++) {
            if (list(activity).getChildAt(i).getVisibility() == View.VISIBLE) rows++;
        }
        return rows;
    }

    private static String text(Activity activity, int row, int id) {
        // The row index is a child position in the RecyclerView, so it only reaches rows that are
        // laid out.
        return ((TextView) list(activity).getChildAt(row).findViewById(id)).getText().toString();
    }

    private static String title(Activity activity, int row) {
        return text(activity, row, android.R.id.title);
    }

    @Test
    public void subtitlePanelSearchDownloadsTheTappedSubtitleAndThePlayerLoadsIt() throws Exception {
        // The file name minus its extension, "Big Buck Bunny", becomes the search query.
        File video = TestMedia.video(new File(Files.createTempDirectory("videos").toFile(), "Big Buck Bunny.mp4"), 3, 64, 48);
        // Granted before the player activity is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity playing = Robolectric.buildActivity(VideoPlayerActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(video))).setup().get();
        // The subtitle button is clicked only once the player reports the video ready.
        waitIdle(playing, () -> player(playing) != null && player(playing).isVideoReady());
        playing.findViewById(ViewIds.btnSearchSubtitle).performClick();
        // Robolectric records the started intent without launching it, so the search screen is
        // built from it by hand below.
        Intent intent = shadowOf(playing).getNextStartedActivity();
        assertEquals("Big Buck Bunny", intent.getStringExtra(Intent.EXTRA_TEXT));

        // nothing stored yet: the video's name is searched at once
        Activity search = Robolectric.buildActivity(AgentActivity.class, intent).setup().get();
        // The search runs asynchronously; one visible row means results arrived and the Other Film
        // entry was filtered out.
        waitIdle(search, () -> rows(search) == 1);
        assertEquals("Big Buck Bunny.eng.srt", title(search, 0));
        // Search results show their language in text1, which tells them apart from stored files
        // below.
        assertTrue(text(search, 0, android.R.id.text1).startsWith("English"));
        // The tap starts the download; the path is then posted on RxBus and collected through the
        // playing activity's idle loop.
        list(search).getChildAt(0).performClick();
        File stored = new File(storage(), "Big Buck Bunny.eng.srt");
        waitIdle(playing, () -> selected.size() == 1);
        assertEquals(stored.getPath(), selected.get(0));
        assertEquals(ENGLISH, FileUtils.readFileToString(stored, StandardCharsets.UTF_8));
        assertTrue(search.isFinishing());
        // The posted path must turn into an external subtitle track on the player.
        waitIdle(playing, () -> player(playing).getSubtitleTracks().stream().anyMatch(t -> stored.getPath().equals(t.getExternalFilename())));

        // now the stored subtitle is offered first, without a search; a tap picks it again
        Activity again = search("Big Buck Bunny");
        waitIdle(again, () -> rows(again) == 1);
        assertEquals("Big Buck Bunny.eng.srt", title(again, 0));
        // The same title without a language line shows it came from the subtitle folder, not from
        // the service.
        assertFalse(text(again, 0, android.R.id.text1).contains("English")); // a stored file, not a result
        list(again).getChildAt(0).performClick();
        // No download is involved here, so idling the main looper is enough for the selection to
        // be posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(stored.getPath(), selected.get(1));
        assertTrue(again.isFinishing());
    }

    @Test
    public void languageMenuStoresTheChoiceAndSearchesInThatLanguage() throws Exception {
        Activity search = search("Big Buck Bunny");
        waitIdle(search, () -> rows(search) == 1);
        // The dialog's checked item shows the stored language, which is English by default.
        shadowOf(search).clickMenuItem(R.id.menu_language);
        ListView languages = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("English", languages.getAdapter().getItem(languages.getCheckedItemPosition()));
        int french = 0;
        while (!"French".equals(languages.getAdapter().getItem(french))) french++;
        shadowOf(languages).performItemClick(french);
        // The choice is stored as the service's language id under this settings key.
        assertEquals("fre", SettingsStore.INSTANCE.getString("opensubtitles.org.languageid", ""));
        // the query "Big Buck Bunny" goes into the URL encoded, with the language id "fre"
        waitIdle(search, () -> rows(search) == 1 && title(search, 0).contains("fre"));
        assertEquals("Big.Buck.Bunny.2008.fre.srt", title(search, 0));
    }

    @Test
    public void noResultOrNoServiceShowsTheEmptyView() throws Exception {
        Activity none = search("Unknown Title");
        // A query with no matching file must end with the empty view shown and the loading view
        // hidden.
        waitIdle(none, () -> none.findViewById(ViewIds.viewEmpty).getVisibility() == View.VISIBLE);
        assertEquals(0, rows(none));
        assertFalse(none.findViewById(ViewIds.viewLoading).getVisibility() == View.VISIBLE);

        // Port 1 on loopback is used as an address with no listener, so the request fails instead
        // of returning results.
        System.setProperty("opensubtitles.base.url", "http://127.0.0.1:1");
        try {
            Activity offline = search("Big Buck Bunny");
            waitIdle(offline, () -> offline.findViewById(ViewIds.viewEmpty).getVisibility() == View.VISIBLE);
            assertEquals(0, rows(offline));
        } finally {
            // Restored in finally so a failed assertion cannot leave later tests pointed at the
            // dead port.
            System.setProperty("opensubtitles.base.url", service.baseUrl());
        }
    }

    @Test
    public void trackLanguageNamesComeFromTheIso639List() {
        // A subtitle track whose description is built from its three-letter language id.
        TrackInfo track = new TrackInfo(2, TrackInfo.TrackType.sub, false, false, true, false);
        track.setLanguage("fre");
        assertEquals("French", track.buildDescription());
        track.setLanguage("xyz");
        // An id that is not in the list yields an empty description rather than the raw code.
        assertEquals("", track.buildDescription());
    }

    private static String download(String name, String link) {
        // Only the name and the link vary; the other SubtitleData fields are held fixed.
        SubtitleData data = new SubtitleData(name, 10, link, "English");
        // blockingFirst waits on the calling thread for the downloader's single result: the stored
        // path, or an empty string when nothing was written.
        return ObservableUtil.INSTANCE.createObservable(new SubtitleSearchFragment.SubtitleDownloader(data), false).blockingFirst();
    }

    @Test
    public void downloadUnpacksUnderAFreeNameAndRefusesBadNamesAndFailedDownloads() throws Exception {
        String link = service.baseUrl() + "/download/eng/Big%20Buck%20Bunny.eng.srt.gz";
        assertEquals(new File(storage(), "Big Buck Bunny.eng.srt").getPath(), download("Big Buck Bunny.eng.srt", link));
        String second = download("Big Buck Bunny.eng.srt", link);
        // A taken name gets " 1" before the extension, so the existing Big Buck Bunny.eng.srt is
        // not overwritten.
        assertEquals(new File(storage(), "Big Buck Bunny.eng 1.srt").getPath(), second);
        assertEquals(ENGLISH, FileUtils.readFileToString(new File(second), StandardCharsets.UTF_8));
        // only a name's last part is kept; a name leading out of the folder, a missing file and
        // a body that is not gzip write nothing
        assertEquals(new File(storage(), "x.srt").getPath(), download("../x.srt", link));
        assertEquals("", download("..", link));
        assertEquals("", download("gone.srt", service.baseUrl() + "/download/eng/gone.srt.gz"));
        // The search URL answers with a body that is not gzip, so the unpacking fails and an empty
        // string comes back.
        assertEquals("", download("plain.srt", service.baseUrl() + "/search/query-x/sublanguageid-eng"));
        // The two Big Buck Bunny copies plus x.srt; the three refused downloads added nothing.
        assertEquals(3, storage().listFiles().length);
    }
}
