/*
 * Each test starts from an empty history, opens the browser through MainActivity's menu and builds
 * BrowserActivity from the intent that menu started. A lighttpd process is started once for the
 * whole class, serving a temp folder that holds a one-second clip and a page embedding it, on a
 * free port chosen per run. Tests drive the screen through the search field's GO action, the
 * toolbar buttons and the history list. They read results from the WebView in the container, from
 * the history rows and from the play button's tag, which holds the offered UrlFileItem. The
 * helpers at the end wrap view lookups, reading rows, confirming dialogs and idling the main
 * looper.
 */
package com.selrano.android.amazeplayer;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.selrano.android.amazeplayer.activity.BrowserActivity;
import com.selrano.android.amazeplayer.activity.MainActivity;
import com.selrano.android.amazeplayer.activity.VideoPlayerActivity;
import com.selrano.android.amazeplayer.database.PlayerDao;
import com.selrano.android.amazeplayer.item.PlayRecord;
import com.selrano.android.amazeplayer.item.UrlFileItem;
import com.selrano.android.amazeplayer.util.AppConstants;

import lib.common.kit.store.SharedPrefsStore;

import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The built-in browser, started from the main menu. Typed pages and the video offer load
 * a page served by lighttpd through the WebView stand-in (stubs' ShadowBrowserWebView); the other
 * cases check the URL the WebView is asked to load and call the WebViewClient/WebChromeClient
 * callbacks by hand as a WebView would (nothing listens on port 8080: the stand-in's own error
 * callbacks come first or are dropped), answering evaluateJavascript by hand.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
    /**
     * Used where a test only checks the URL or calls the callbacks itself; pages that must really
     * load use the free port instead.
     */
    private static final String PAGE = "http://127.0.0.1:8080/page.html";
    private static final String VIDEO = "http://127.0.0.1:8080/media/clip.mp4";
    /**
     * Shared by all tests: started once before them and destroyed after them.
     */
    private static Process server;
    private static int port;
    private BrowserActivity browser;

    /** Serves a page with a video from Debian's lighttpd on loopback, as VideoPlayerTest does. */
    @BeforeClass
    public static void startServer() throws Exception {
        // The clip is written under media/ to match the relative src in clip.html, so the page's
        // video resolves to /media/clip.mp4 on the server.
        File www = Files.createTempDirectory("web").toFile();
        TestMedia.video(new File(www, "media/clip.mp4"), 1, 64, 48);
        Files.write(new File(www, "clip.html").toPath(), ("<html><head><title>Clip</title></head><body>"
                + "<video controls><source src=\"media/clip.mp4\" type=\"video/mp4\"></video></body></html>").getBytes());
        port = TestServers.freePort();
        server = TestServers.lighttpd(www, port);
    }

    @AfterClass
    public static void stopServer() {
        // The check covers a setup that threw before the process was created.
        if (server != null) server.destroy();
    }

    @Before
    public void startFromMainMenu() {
        // PlayerDao.instance keeps history from one test to the next, and the first assertion
        // expects only the default row.
        PlayerDao.instance.clearHistory();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // The browser is reached as a user reaches it: the menu item starts an intent, which is
        // checked and then used to build BrowserActivity.
        shadowOf(main).clickMenuItem(R.id.menu_browser);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());
        browser = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        idle();
    }

    @Test
    public void typedAddressLoadsAndVisitedPagesAreRecordedFilteredDeletedAndCleared() throws Exception {
        // With an empty history only the YouTube entry shows; each row reads as the title, a
        // space, then the URL.
        assertEquals(Collections.singletonList("YouTube https://youtube.com"), rows());
        String page = "http://127.0.0.1:" + port + "/clip.html";
        search().setText(page);
        search().onEditorAction(EditorInfo.IME_ACTION_GO);
        // The progress bar is visible as soon as GO fires, before any page callback.
        assertEquals(View.VISIBLE, view(R.id.webProgressBar).getVisibility());
        WebView web = lastWebView();
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        // a secure page loads no insecure scripts or media
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        assertEquals(View.GONE, view(R.id.rvBrowserHistory).getVisibility());
        // The WebView stand-in fetches the page: started, finished, then its title.
        for (int i = 0; i < 200 && !"Clip".equals(web.getTitle()); i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(page, search().getText().toString());
        assertEquals(View.INVISIBLE, view(R.id.webProgressBar).getVisibility());
        // The title is reported before going home; the history row checked afterwards reads "Clip"
        // followed by the page URL.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Clip");

        // Home destroys the WebView and empties its container, and the history list is shown
        // again.
        view(R.id.btnWebHome).performClick();
        idle();
        assertTrue(shadowOf(web).wasDestroyCalled());
        assertEquals(0, ((ViewGroup) view(R.id.webViewContainer)).getChildCount());
        assertEquals(Collections.singletonList("Clip " + page), rows());

        // Typing filters the history: text found in no row leaves the list empty, the port number
        // matches the recorded URL, and clearing the text brings every row back.
        search().setText("nothing-like-it");
        idle();
        assertTrue(rows().isEmpty());
        search().setText(String.valueOf(port));
        idle();
        assertEquals(1, rows().size());
        search().setText("");
        idle();
        // A long press on a row asks to delete it; once confirmed, only the default entry is left.
        history().findViewHolderForAdapterPosition(0).itemView.performLongClick();
        confirmDialog();
        assertEquals(Collections.singletonList("YouTube https://youtube.com"), rows());

        // A second visit with title "2" makes one row. The first item of the overflow menu then
        // clears the history after confirmation, leaving only the default row again.
        go(PAGE + "?2");
        shadowOf(lastWebView()).getWebChromeClient().onReceivedTitle(lastWebView(), "2");
        view(R.id.btnWebHome).performClick();
        idle();
        assertEquals(1, rows().size());
        view(R.id.btnWebMore).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        confirmDialog();
        assertEquals(Collections.singletonList("YouTube https://youtube.com"), rows());
        // Tapping a row loads its URL in a new WebView.
        history().findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("https://youtube.com", shadowOf(lastWebView()).getLastLoadedUrl());
    }

    @Test
    public void videoRequestOfThePageIsOfferedAndPlayed() throws Exception {
        // The WebView stand-in fetches the page from lighttpd and offers its <video> source as a
        // Range request; its script answer is null, so the request's URL is offered.
        String page = "http://127.0.0.1:" + port + "/clip.html";
        WebView web = go(page);
        // Waits up to about four seconds for the snackbar's text view to exist, idling between
        // tries.
        for (int i = 0; i < 200 && browser.findViewById(com.google.android.material.R.id.snackbar_text) == null; i++) {
            Thread.sleep(20);
            idle();
        }
        String script = IOUtils.toString(browser.getAssets().open("video_parser.js"), StandardCharsets.UTF_8);
        // The script run on the page is exactly the asset video_parser.js, read as UTF-8.
        assertEquals(script, shadowOf(web).getLastEvaluatedJavascript());
        assertEquals("Clip", web.getTitle());
        TextView text = browser.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("A video was found. Play it with Amaze Player?", text.getText().toString());
        // The snackbar action and then the play button each start the player with the same video
        // URL.
        browser.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        String video = "http://127.0.0.1:" + port + "/media/clip.mp4";
        assertPlays(video);
        view(R.id.btnWebPlay).performClick();
        assertPlays(video);
    }

    @Test
    public void wordsAreSearchedAndAddressesGetAScheme() {
        // Input containing a space is searched as a whole and percent-encoded: ':' becomes %3A,
        // '/' becomes %2F and the space becomes %20.
        WebView web = go("127.0.0.1:8080/a b");
        assertEquals("https://www.google.com/search?q=127.0.0.1%3A8080%2Fa%20b", shadowOf(web).getLastLoadedUrl());
        go("127.0.0.1:8080/page.html");
        assertEquals("https://127.0.0.1:8080/page.html", shadowOf(web).getLastLoadedUrl());
        // Blank input loads nothing, so the last loaded URL stays the same.
        go("   ");
        assertEquals("https://127.0.0.1:8080/page.html", shadowOf(web).getLastLoadedUrl());
        Locale locale = Locale.getDefault();
        // With the China locale a search goes to Baidu. The default locale is restored in finally
        // so later tests are not affected.
        Locale.setDefault(Locale.CHINA);
        try {
            go("cats");
        } finally {
            Locale.setDefault(locale);
        }
        assertEquals("https://www.baidu.com/s?wd=cats", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void videoIsFoundOncePerPageFromRangeRequestsOrTheScript() {
        WebView web = go(PAGE);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Starting a page resets the offer, so the play button begins unclickable.
        client.onPageStarted(web, PAGE, null);
        assertFalse(view(R.id.btnWebPlay).isClickable());
        // A request with no Range header and a ranged URL that is not http both leave the script
        // unrun, so nothing has been evaluated yet.
        client.shouldInterceptRequest(web, request(VIDEO, null));
        client.shouldInterceptRequest(web, request("ftp://127.0.0.1/clip.mp4", "bytes=0-"));
        assertNull(shadowOf(web).getLastEvaluatedJavascript());
        // The script's http address wins over the request's URL.
        client.shouldInterceptRequest(web, request(VIDEO, "bytes=0-"));
        // The script answers with a JSON string, quotes included; the address inside becomes the
        // URI of the offered item.
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("\"" + VIDEO + "?src\"");
        Object offered = view(R.id.btnWebPlay).getTag();
        assertEquals(Uri.parse(VIDEO + "?src"), ((UrlFileItem) offered).getUri());
        assertTrue(view(R.id.btnWebPlay).isClickable());
        // A later ranged request on the same page keeps the offered object unchanged.
        client.shouldInterceptRequest(web, request(VIDEO, "bytes=100-"));
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("\"" + VIDEO + "?src\"");
        assertSame(offered, view(R.id.btnWebPlay).getTag());
        // A new page clears the offer, and the same video is offered again there.
        client.onPageStarted(web, PAGE + "#next", null);
        assertNull(view(R.id.btnWebPlay).getTag());
        client.shouldInterceptRequest(web, request(VIDEO, "bytes=0-"));
        // When the script answers "null", the offer falls back to the request's URL and a new item
        // is made.
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("null");
        assertNotSame(offered, view(R.id.btnWebPlay).getTag());
        assertEquals(Uri.parse(VIDEO), ((UrlFileItem) view(R.id.btnWebPlay).getTag()).getUri());
        // Only http(s) navigations are let through.
        assertTrue(client.shouldOverrideUrlLoading(web, "intent://scan/#Intent;end"));
        assertFalse(client.shouldOverrideUrlLoading(web, VIDEO));
    }

    @Test
    public void buttonsGoBackForwardRefreshAndPageTheHistory() {
        // Inserts 60 rows with createTime 0. The list shows 50 at first and loads the other 10
        // once it is scrolled to the last shown row, position 49.
        for (int i = 0; i < 60; i++) {
            PlayRecord record = new PlayRecord("page " + i, PAGE + "?" + i);
            record.setCreateTime(0L);
            PlayerDao.instance.insertHistory("web_view_history", record);
        }
        view(R.id.btnWebHome).performClick();
        idle();
        assertEquals(50, history().getAdapter().getItemCount());
        history().scrollToPosition(49);
        idle();
        assertEquals(60, history().getAdapter().getItemCount());

        WebView web = go(PAGE);
        view(R.id.btnWebRefresh).performClick();
        assertEquals(1, shadowOf(web).getReloadInvocations());
        // Forward does nothing while the WebView cannot go forward, and back goes back while it
        // can.
        view(R.id.btnWebForward).performClick();
        assertEquals(0, shadowOf(web).getGoForwardInvocations());
        shadowOf(web).setCanGoBack(true);
        view(R.id.btnWebBack).performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        shadowOf(web).setCanGoBack(false);
        // Back with no page history shows the history list instead of finishing; a second back
        // then finishes the activity.
        view(R.id.btnWebBack).performClick();
        assertEquals(View.VISIBLE, history().getVisibility());
        assertFalse(browser.isFinishing());
        view(R.id.btnWebBack).performClick();
        assertTrue(browser.isFinishing());
    }

    /**
     * Types the text, fires GO, idles, and returns the WebView that now sits in the container.
     */
    private WebView go(String typed) {
        search().setText(typed);
        search().onEditorAction(EditorInfo.IME_ACTION_GO);
        idle();
        return lastWebView();
    }

    private WebView lastWebView() {
        ViewGroup container = (ViewGroup) view(R.id.webViewContainer);
        // The container holds at most the current WebView as its first child; an empty container
        // gives null.
        return container.getChildCount() == 0 ? null : (WebView) container.getChildAt(0);
    }

    private void assertPlays(String url) {
        // take removes the list from SharedPrefsStore, so each check needs a fresh hand-over from
        // the browser.
        Intent started = shadowOf(browser).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), started.getComponent().getClassName());
        List<UrlFileItem> list = SharedPrefsStore.getInstance().take(AppConstants.INSTANCE.getPlayVideoListKey());
        assertEquals(Uri.parse(url), list.get(0).getUri());
    }

    private void confirmDialog() {
        // Presses the positive button of the most recently shown dialog, then idles so the change
        // reaches the list.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private List<String> rows() {
        RecyclerView list = history();
        // The list is measured and laid out by hand at 480 by 800 so its children exist; only rows
        // that fit in that height are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        java.util.ArrayList<String> rows = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.tvRecordTitle)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tvRecordUrl)).getText());
        }
        return rows;
    }

    private static WebResourceRequest request(String url, String range) {
        // Only a given range adds a Range header; other requests carry no headers.
        Map<String, String> headers = range == null ? Collections.emptyMap() : Collections.singletonMap("Range", range);
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            // Not the main frame, as for a page's subresource such as its video.
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return headers; }
        };
    }

    private RecyclerView history() {
        return (RecyclerView) view(R.id.rvBrowserHistory);
    }

    private EditText search() {
        return (EditText) view(R.id.etWebSearch);
    }

    private View view(int id) {
        return browser.findViewById(id);
    }

    private static void idle() {
        // Moves the main looper clock 100 ms ahead, which also runs tasks posted with short
        // delays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
