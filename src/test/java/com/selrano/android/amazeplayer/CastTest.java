package com.selrano.android.amazeplayer;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selrano.android.amazeplayer.activity.VideoPlayerActivity;
import com.selrano.android.amazeplayer.cast.CastHttpServer;
import com.selrano.android.amazeplayer.cast.CastTVManager;
import com.selrano.android.amazeplayer.cast.CastTVService;
import com.selrano.android.amazeplayer.item.LocalFileItem;
import com.selrano.android.amazeplayer.item.PlayableItem;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import static com.selrano.android.amazeplayer.PlayerScreen.fragment;
import static com.selrano.android.amazeplayer.PlayerScreen.waitFor;
import static com.selrano.android.amazeplayer.TestServers.await;
import static com.selrano.android.amazeplayer.TestServers.sh;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Cast to TV from the player, against a real renderer from Debian: gmediarender
 * (gmrender-resurrect, GStreamer with fakesinks) in the project's own network namespace "amzcast"
 * (veth pair 10.199.10.1 / 10.199.10.2, the SSDP group routed into it, since the app turns multicast
 * loopback off; its default route leads back to this machine, so it reaches the app's HTTP server at
 * this machine's own address). Started here (as root, as CI runs).
 */
@RunWith(RobolectricTestRunner.class)
public class CastTest {
    /**
     * The renderer's AVTransport control URL, on port 49494, the one gmediarender is started with
     * below.
     */
    private static final String CONTROL = "http://10.199.10.2:49494/upnp/control/rendertransport1";
    private static File root;
    private static Process renderer;

    @BeforeClass
    public static void startRenderer() throws Exception {
        root = Files.createTempDirectory("cast").toFile();
        // Deletes leftovers from an aborted run first, with errors hidden, so a namespace or link
        // left behind does not make "ip netns add" fail.
        sh("ip netns del amzcast 2>/dev/null; ip link del amzcast0 2>/dev/null; ip netns add amzcast"
                + " && ip link add amzcast0 type veth peer name amzcast1 netns amzcast"
                + " && ip addr add 10.199.10.1/30 dev amzcast0 && ip link set amzcast0 up"
                + " && ip netns exec amzcast ip addr add 10.199.10.2/30 dev amzcast1"
                + " && ip netns exec amzcast ip link set amzcast1 up && ip netns exec amzcast ip link set lo up"
                + " && ip netns exec amzcast ip route add 239.0.0.0/8 dev amzcast1"
                + " && ip netns exec amzcast ip route add default via 10.199.10.1"
                + " && ip route replace 239.255.255.250/32 dev amzcast0");
        // The fakesinks decode without output, and sync=true keeps the video sink at playback
        // speed so positions advance in real time. Output goes to gmediarender.out in root for
        // reading after a failure.
        renderer = new ProcessBuilder("ip", "netns", "exec", "amzcast", "gmediarender", "-I", "amzcast1", "-p", "49494",
                "-f", "Test TV", "-u", "0b1c7a52-cast-test", "--gstout-audiosink=fakesink", "--gstout-videopipe=fakesink sync=true")
                .redirectErrorStream(true).redirectOutput(new File(root, "gmediarender.out")).start();
        await("10.199.10.2", 49494);
        System.setProperty("ssdp.address", "239.255.255.250");
        System.setProperty("ssdp.port", "1900");
    }

    @AfterClass
    public static void stopRenderer() throws Exception {
        // waitFor makes sure the process has exited before its namespace is deleted.
        renderer.destroy();
        renderer.waitFor();
        // Each step may fail after a partial setup, and the trailing true keeps the command's exit
        // status zero.
        sh("ip route del 239.255.255.250/32 dev amzcast0; ip link del amzcast0; ip netns del amzcast; true");
    }

    /** A SOAP action to the renderer's AVTransport, as any control point sends it; the reply body. */
    private static String soap(String action) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(CONTROL).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
        // The SOAPACTION value is the quoted service type and action name joined by '#'.
        c.setRequestProperty("SOAPACTION", "\"urn:schemas-upnp-org:service:AVTransport:1#" + action + "\"");
        try (OutputStream out = c.getOutputStream()) {
            // InstanceID 0 is the only transport instance. The actions sent here take no other
            // arguments.
            out.write(("<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><u:" + action
                    + " xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\"><InstanceID>0</InstanceID></u:" + action
                    + "></s:Body></s:Envelope>").getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String transportState() throws IOException {
        String info = soap("GetTransportInfo");
        // 23 is the length of "<CurrentTransportState>", so the substring is the state text alone.
        return info.substring(info.indexOf("<CurrentTransportState>") + 23, info.indexOf("</CurrentTransportState>"));
    }

    private static BooleanSupplier inState(String state) {
        return () -> {
            try {
                return transportState().equals(state);
            } catch (IOException e) {
                // An unreachable renderer counts as not in the state, so waitFor keeps polling.
                return false;
            }
        };
    }

    /** What the Local tab does on a tap: the player activity for the file, started the Android way. */
    private static ActivityController<VideoPlayerActivity> play(File video) {
        // A plain Activity is enough to start from. The intent it records is then built into the
        // player.
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        List<PlayableItem> items = Collections.singletonList(new LocalFileItem(video, null, null, null, null));
        VideoPlayerActivity.launcher.start(main, items, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
    }

    private static RecyclerView devices(Activity activity) {
        return activity.findViewById(ViewIds.rvCastDevices);
    }

    @Test
    public void castsThePlayingVideoToTheRendererAndDropsARendererThatLeaves() throws Exception {
        File video = TestMedia.video(new File(root, "videos/a.mp4"), 10, 64, 48);
        ActivityController<VideoPlayerActivity> controller = play(video);
        Activity activity = controller.get();
        waitFor(activity, () -> fragment(activity).getPlayer() != null && fragment(activity).getPlayer().isPlaying());

        // the cast button opens the panel, which lists the renderer found by SSDP
        activity.findViewById(ViewIds.btnCastTV).performClick();
        // The panel fills its list once SSDP has answered, and the namespace holds exactly one
        // renderer.
        waitFor(activity, () -> devices(activity).getChildCount() == 1);
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.viewCastDevices).getVisibility());
        TextView row = devices(activity).getChildAt(0).findViewById(android.R.id.text1);
        assertEquals("Test TV", row.getText().toString());

        // picking it: the foreground service is started, local playback ends, the TV gets the URI
        row.performClick();
        // Local playback ending shows as the fragment's player going null.
        waitFor(activity, () -> fragment(activity).getPlayer() == null);
        Application app = RuntimeEnvironment.getApplication();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(CastTVService.class.getName(), started.getComponent().getClassName());
        // Robolectric records the start without running the service, so it is built and started by
        // hand to check the foreground notification.
        CastTVService service = Robolectric.buildService(CastTVService.class, started).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertEquals(View.GONE, activity.findViewById(ViewIds.viewCastDevices).getVisibility());
        // The TV is given the file's name under the app's HTTP server.
        String url = CastHttpServer.Companion.getInstance().getBaseUrl() + "/a.mp4";
        waitFor(activity, () -> {
            try {
                return soap("GetMediaInfo").contains("<CurrentURI>" + url + "</CurrentURI>");
            } catch (IOException e) {
                return false;
            }
        });
        // the DIDL metadata arrives as markup: escaped once in the envelope, so the TV reads the item
        String media = soap("GetMediaInfo");
        assertTrue(media, media.contains("&lt;upnp:class&gt;object.item.videoItem&lt;/upnp:class&gt;"));
        // "&amp;lt;" would mean escaped twice, which leaves the TV with text instead of markup.
        assertFalse(media, media.contains("&amp;lt;"));

        // the player's play button sends Play: the TV fetches the video from the app and plays it
        activity.findViewById(ViewIds.playButton).performClick();
        waitFor(activity, () -> {
            try {
                // The TrackDuration shows the TV has fetched and parsed the video from the app.
                return transportState().equals("PLAYING") && soap("GetPositionInfo").contains("<TrackDuration>0:00:10</TrackDuration>");
            } catch (IOException e) {
                return false;
            }
        });
        // the TV's NOTIFY (PLAYING) reached /tvCallback, so the next tap sends Pause
        Thread.sleep(1500);
        activity.findViewById(ViewIds.playButton).performClick();
        waitFor(activity, inState("PAUSED_PLAYBACK"));
        // PAUSED_PLAYBACK came back as an event too: the next tap sends Play again
        Thread.sleep(1500);
        activity.findViewById(ViewIds.playButton).performClick();
        waitFor(activity, inState("PLAYING"));
        // a TV that has stopped (its video's end) reports STOPPED: the next tap sends Play, not Pause
        soap("Stop");
        waitFor(activity, inState("STOPPED"));
        Thread.sleep(1500);
        activity.findViewById(ViewIds.playButton).performClick();
        waitFor(activity, inState("PLAYING"));

        // a renderer that goes away (ssdp:byebye) leaves the list
        activity.findViewById(ViewIds.btnCastTV).performClick();
        waitFor(activity, () -> devices(activity).getChildCount() == 1);
        // After this the renderer is gone. The range test does not need it, and stopRenderer's
        // destroy and waitFor return at once.
        renderer.destroy();
        waitFor(activity, () -> devices(activity).getChildCount() == 0);

        // leaving the player stops the cast service; the next video plays locally again
        controller.pause().stop().destroy();
        assertEquals(CastTVService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        Activity again = play(video).get();
        waitFor(again, () -> fragment(again).getPlayer() != null && fragment(again).getPlayer().isPlaying());
    }

    /** The app's media server: byte ranges as TVs ask for them, and nothing served when nothing is cast. */
    @Test
    public void castServerServesByteRangesOfTheCastVideo() throws Exception {
        File video = TestMedia.video(new File(root, "ranges/b.mp4"), 2, 32, 32);
        byte[] bytes = Files.readAllBytes(video.toPath());
        CastTVManager manager = CastTVManager.Companion.getInstance();
        // Setting the media item is enough for the server to serve it; no renderer is involved.
        manager.setMediaItem(new LocalFileItem(video, null, null, null, null));
        String url = CastHttpServer.Companion.getInstance().getBaseUrl() + "/b.mp4";
        HttpURLConnection c = get(url, "bytes=100-199");
        assertEquals(206, c.getResponseCode());
        // Content-Range gives the inclusive range and the total size, so 100-199 is 100 bytes.
        assertEquals("bytes 100-199/" + bytes.length, c.getHeaderField("Content-Range"));
        assertArrayEquals(Arrays.copyOfRange(bytes, 100, 200), c.getInputStream().readAllBytes());
        // A suffix range: the last 50 bytes.
        c = get(url, "bytes=-50");
        assertArrayEquals(Arrays.copyOfRange(bytes, bytes.length - 50, bytes.length), c.getInputStream().readAllBytes());
        c = get(url, null);
        // With no Range header the whole file comes back with 200.
        assertEquals(200, c.getResponseCode());
        assertEquals("video/mp4", c.getContentType());
        assertArrayEquals(bytes, c.getInputStream().readAllBytes());
        // A start equal to the size lies past the last byte, so the answer is 416.
        assertEquals(416, get(url, "bytes=" + bytes.length + "-").getResponseCode());
        manager.release();
        // After release the name no longer maps to a file, which gives 404.
        assertEquals(404, get(url, null).getResponseCode());
    }

    /**
     * This only opens the connection. The request goes out on the first getResponseCode or
     * getInputStream.
     */
    private static HttpURLConnection get(String url, String range) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (range != null) c.setRequestProperty("Range", range);
        return c;
    }
}
