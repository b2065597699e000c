/*
 * Tests the Network tab's FTP, FTPS, WebDAV and DLNA support end to end against servers that
 * startServers starts once for the class and stopServers stops. Most tests open the tab through a
 * NetworkScreen, which cleanUp closes after each test. They reach a server either by filling the
 * add-server form or by adding a server object to NetworkRoot before the tab opens. They then
 * browse by clicking rows and play through VideoPlayerActivity. Other tests call the server
 * classes directly: a login with URL characters in the password, ranged piece downloads, and
 * parsing of DIDL items.
 */
package com.selrano.android.amazeplayer;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selrano.android.amazeplayer.activity.AgentActivity;
import com.selrano.android.amazeplayer.activity.MainActivity;
import com.selrano.android.amazeplayer.activity.VideoPlayerActivity;
import com.selrano.android.amazeplayer.cache.NetworkRoot;
import com.selrano.android.amazeplayer.files.NetworkFragment;
import com.selrano.android.amazeplayer.item.FtpMediaItem;
import com.selrano.android.amazeplayer.manager.share.ftp.FTPServer;
import com.selrano.android.amazeplayer.manager.share.upnp.UPnPDevice;
import com.selrano.android.amazeplayer.manager.share.upnp.UPnPFile;
import com.selrano.android.amazeplayer.manager.share.upnp.XmlDocumentHelper;
import com.selrano.android.amazeplayer.manager.share.webdav.WebDavDevice;
import com.selrano.android.amazeplayer.model.server.ServerFile;
import com.selrano.android.amazeplayer.model.server.ShareServer;
import com.selrano.android.amazeplayer.player.source.OnlineMediaDataSource;
import com.selrano.android.amazeplayer.util.AppConstants;
import com.selrano.android.stubs.AndroidKeyStoreStandIn;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.w3c.dom.Element;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import static com.selrano.android.amazeplayer.NetworkScreen.field;
import static com.selrano.android.amazeplayer.NetworkScreen.names;
import static com.selrano.android.amazeplayer.NetworkScreen.row;
import static com.selrano.android.amazeplayer.PlayerScreen.waitIdle;
import static com.selrano.android.amazeplayer.TestServers.await;
import static com.selrano.android.amazeplayer.TestServers.sh;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * FTP, WebDAV and DLNA shares, through MainActivity's Network tab as the app starts, against
 * real servers from Debian's packages serving one folder of small videos: pure-ftpd (virtual user
 * tester/secret, 127.0.0.1:2149, passive ports 30100-30199; it refuses "OPTS UTF8 ON", so the app's
 * UTF-8 retry runs), lighttpd with mod_webdav and Basic auth (127.0.0.1:8149), and minidlna in the
 * project's own network namespace "amzdlna" (veth pair 10.199.9.1 / 10.199.9.2, the SSDP group routed
 * into it, since the app turns multicast loopback off); FTPS (implicit TLS, anonymous, 127.0.0.1:2990)
 * is Apache FtpServer in this JVM. All are configured in a temp folder and
 * started here (as root, as CI runs).
 */
@RunWith(RobolectricTestRunner.class)
// the JDK's TLS serves FTPS: Conscrypt as the first provider breaks its EC groups
@ConscryptMode(ConscryptMode.Mode.OFF)
public class NetworkSharesTest {
    /**
     * Holds the share tree, the server configs, the FTP password database, the FTPS keystore and
     * the DLNA database for the whole class.
     */
    private static File root;
    /**
     * External server processes, which stopServers destroys in the order they were started.
     */
    private static final List<Process> servers = new ArrayList<>();
    private static FtpServer ftps;
    /**
     * JUnit makes a new instance for each test, so each test has its own screen and its own list
     * of activities.
     */
    private final NetworkScreen screen = new NetworkScreen();

    @BeforeClass
    public static void startServers() throws Exception {
        root = Files.createTempDirectory("shares").toFile();
        File videos = new File(root, "share/videos");
        TestMedia.shareFolder(videos);
        // A subtitle with the same base name as more/b.mp4; the subtitle test expects the player
        // to download and load it.
        Files.write(new File(videos, "more/b.srt").toPath(), "1\n00:00:00,000 --> 00:00:01,000\nHi\n".getBytes());
        // 1,500,000 seeded random bytes. With 524,288-byte pieces this makes pieces 0 and 1 in
        // full and a piece 2 of 1,500,000 − 1,048,576 = 451,424 bytes, which the range test
        // checks.
        byte[] big = new byte[1_500_000];
        new Random(9).nextBytes(big);
        Files.write(new File(root, "share/big.mp4").toPath(), big);
        Files.write(new File(root, "davusers").toPath(), "tester:secret\n".getBytes());
        // Serves read-only WebDAV rooted at share, requires Basic auth on every path, and gives
        // .mp4 an explicit video/mp4 type.
        Files.write(new File(root, "lighttpd.conf").toPath(), ("server.modules = (\"mod_webdav\", \"mod_auth\", \"mod_authn_file\")\n"
                + "server.document-root = \"" + root + "/share\"\nserver.bind = \"127.0.0.1\"\nserver.port = 8149\n"
                + "webdav.activate = \"enable\"\nwebdav.is-readonly = \"enable\"\nauth.backend = \"plain\"\n"
                + "auth.backend.plain.userfile = \"" + root + "/davusers\"\nmimetype.assign = (\".mp4\" => \"video/mp4\")\n"
                + "auth.require = (\"/\" => (\"method\" => \"basic\", \"realm\" => \"dav\", \"require\" => \"valid-user\"))\n").getBytes());
        // The DLNA server publishes only the videos folder and binds to the namespace's end of the
        // veth pair; its friendly_name is the row title the DLNA test clicks.
        Files.write(new File(root, "minidlna.conf").toPath(), ("media_dir=V," + videos + "\ndb_dir=" + root + "/dlna\nlog_dir=" + root
                + "/dlna\nnetwork_interface=amzdlna1\nport=8200\nfriendly_name=Shares\ninotify=no\nnotify_interval=5\n").getBytes());
        // Makes the tree readable by all, then creates two pure-ftpd virtual users in one
        // committed database, feeding each password twice for pure-pw's prompt and its
        // confirmation; the second user's password is the URL-character case.
        sh("chmod -R a+rX " + root + " && printf 'secret\\nsecret\\n' | pure-pw useradd tester -u 65534 -g 65534 -d " + root
                + "/share -f " + root + "/pw -m -F " + root + "/pw.pdb >/dev/null && printf 'a/b#c?d\\na/b#c?d\\n' | pure-pw useradd other"
                + " -u 65534 -g 65534 -d " + root + "/share -f " + root + "/pw -m -F " + root + "/pw.pdb >/dev/null");
        // the project's own namespace for the DLNA server, joined to this one by a veth pair
        sh("ip netns del amzdlna 2>/dev/null; ip link del amzdlna0 2>/dev/null; ip netns add amzdlna"
                + " && ip link add amzdlna0 type veth peer name amzdlna1 netns amzdlna"
                + " && ip addr add 10.199.9.1/30 dev amzdlna0 && ip link set amzdlna0 up"
                + " && ip netns exec amzdlna ip addr add 10.199.9.2/30 dev amzdlna1"
                + " && ip netns exec amzdlna ip link set amzdlna1 up && ip netns exec amzdlna ip route add 239.0.0.0/8 dev amzdlna1"
                + " && ip route replace 239.255.255.250/32 dev amzdlna0");
        // inheritIO puts the server's output in the test log; the process is kept so stopServers
        // can end it.
        servers.add(new ProcessBuilder("pure-ftpd", "-S", "127.0.0.1,2149", "-p", "30100:30199", "-l", "puredb:" + root + "/pw.pdb",
                "-E", "-A", "-H").inheritIO().start());
        // FTPS as curl's ftps:// speaks it: implicit TLS, for anonymous (Apache FtpServer in this JVM)
        sh("keytool -genkeypair -keyalg RSA -alias ftps -dname CN=127.0.0.1 -validity 2 -storetype JKS -storepass secret -keypass secret -keystore "
                + root + "/ftps.jks");
        // Implicit TLS on 2990 with the generated keystore, so the TLS handshake comes before any
        // FTP command.
        SslConfigurationFactory ssl = new SslConfigurationFactory();
        ssl.setKeystoreFile(new File(root, "ftps.jks"));
        ssl.setKeystorePassword("secret");
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(2990);
        listener.setSslConfiguration(ssl.createSslConfiguration());
        listener.setImplicitSsl(true);
        FtpServerFactory factory = new FtpServerFactory();
        factory.addListener("default", listener.createListener());
        // The FTPS test saves its form with no username, and this user, rooted at share, is the
        // only login the in-JVM server knows.
        BaseUser anonymous = new BaseUser();
        anonymous.setName("anonymous");
        anonymous.setHomeDirectory(root + "/share");
        factory.getUserManager().save(anonymous);
        ftps = factory.createServer();
        ftps.start();
        // -D keeps lighttpd in the foreground, so the Process stays alive until it is destroyed.
        servers.add(new ProcessBuilder("lighttpd", "-D", "-f", root + "/lighttpd.conf").inheritIO().start());
        // minidlnad runs inside the namespace, and its output goes to a file under root rather
        // than to the test log.
        servers.add(new ProcessBuilder("ip", "netns", "exec", "amzdlna", "minidlnad", "-d", "-R", "-f", root + "/minidlna.conf",
                "-P", root + "/dlna.pid").redirectErrorStream(true).redirectOutput(new File(root, "minidlna.out")).start());
        await("127.0.0.1", 2149);
        await("127.0.0.1", 8149);
        await("10.199.9.2", 8200);
        // The standard SSDP multicast group and port, set before any test starts discovery.
        System.setProperty("ssdp.address", "239.255.255.250");
        System.setProperty("ssdp.port", "1900");
    }

    @AfterClass
    public static void stopServers() throws Exception {
        for (Process p : servers) p.destroy();
        if (ftps != null) ftps.stop();
        // Removes the route, link and namespace in one shell line; the trailing true makes the
        // line end with success even if one removal fails.
        sh("ip route del 239.255.255.250/32 dev amzdlna0; ip link del amzdlna0; ip netns del amzdlna; true");
    }

    @Before
    public void keystore() {
        // Installed before every test, ahead of any server object or screen the test creates.
        AndroidKeyStoreStandIn.install();
    }

    @After
    public void cleanUp() {
        screen.close();
    }

    /** Opens the row, then its "videos" folder, checks the listing and plays clip.mp4 to its end label. */
    private void browseAndPlay(NetworkFragment tab, String server, String folder) throws Exception {
        Activity main = tab.getActivity();
        // Each step waits for its row first, because a listing arrives after the click that asks
        // for it and row finds only laid-out rows.
        waitIdle(main, () -> row(tab, server) != null);
        row(tab, server).performClick();
        waitIdle(main, () -> row(tab, folder) != null);
        row(tab, folder).performClick();
        waitIdle(main, () -> row(tab, "clip.mp4") != null);
        // folders and videos only
        assertEquals(List.of("more", "clip.mp4"), names(tab));
        // its thumbnail is a frame probed through the remote stream (MediaModel, the piece cache)
        waitIdle(main, () -> ((ImageView) row(tab, "clip.mp4").findViewById(android.R.id.icon)).getDrawable() instanceof BitmapDrawable);
        row(tab, "clip.mp4").performClick();
        Activity player = screen.next(main, VideoPlayerActivity.class);
        // A label ending in /00:03 shows that the remote clip has loaded with its full length.
        waitIdle(player, () -> ((TextView) player.findViewById(ViewIds.playDurationLabel)).getText().toString().endsWith("/00:03"));
    }

    /** The pure-ftpd server, as the form saves it for user tester. */
    private static FTPServer ftpServer(String password) {
        FTPServer server = new FTPServer("127.0.0.1", "2149", null);
        server.setUsername("tester");
        server.setPassword(password);
        return server;
    }

    /** The add-server header row, then FTP in the protocol picker: the server form. */
    private Activity ftpForm(NetworkFragment tab) {
        // The header click passes the RecyclerView itself as the clicked view; the second protocol
        // row (index 1) opens the FTP form.
        tab.onHeaderClick(tab.getView().findViewById(ViewIds.rvFiles));
        Activity picker = screen.next(tab.getActivity(), AgentActivity.class);
        ((RecyclerView) picker.findViewById(ViewIds.rvProtocols)).getChildAt(1).performClick();
        return screen.next(picker, AgentActivity.class);
    }

    @Test
    public void ftpServerAddedInTheFormListsFoldersAndPlaysAVideoAfterTheUtf8Retry() throws Exception {
        NetworkFragment tab = screen.networkTab();
        Activity main = tab.getActivity();
        Activity form = ftpForm(tab);
        field(form, R.id.itemHost, "ftp://127.0.0.1:2149/videos");
        field(form, R.id.itemUsername, "tester");
        field(form, R.id.itemPassword, "secret");
        form.findViewById(R.id.buttonSave).performClick();
        // Saving must both close the form and list the new server in the tab.
        waitIdle(main, () -> form.isFinishing() && row(tab, "127.0.0.1/videos") != null);
        row(tab, "127.0.0.1/videos").performClick();
        waitIdle(main, () -> row(tab, "clip.mp4") != null);
        assertEquals(List.of("more", "clip.mp4"), names(tab));
        // pure-ftpd refuses OPTS UTF8 (code 21): the server is listed again without it, and stays so
        FTPServer server = (FTPServer) tab.getCurrentFolder();
        assertEquals(Boolean.FALSE, server.getUseUTF8$app_release());
        // Index 1 is clip.mp4, listed after the folder more.
        String key = ((FtpMediaItem) tab.getItems().get(1)).getCacheKey();
        row(tab, "clip.mp4").performClick();
        Activity player = screen.next(main, VideoPlayerActivity.class);
        waitIdle(player, () -> ((TextView) player.findViewById(ViewIds.playDurationLabel)).getText().toString().endsWith("/00:03"));
        // Piece 0 in the online cache has the whole clip's length, so playback read the clip
        // through the piece cache as a single piece.
        File piece = new File(AppConstants.INSTANCE.getCacheDirPath(), "online/" + key + "-0.dat");
        assertEquals(new File(root, "share/videos/clip.mp4").length(), piece.length());
    }

    @Test
    public void ftpsToggleInTheFormListsAndPlaysOverImplicitTls() throws Exception {
        NetworkFragment tab = screen.networkTab();
        Activity main = tab.getActivity();
        Activity form = ftpForm(tab);
        field(form, R.id.itemHost, "ftp://127.0.0.1:2990");
        // The SSL toggle, with no username or password, saves an ftps server on port 2990 that is
        // listed under the bare host.
        form.findViewById(R.id.buttonSSL).performClick();
        form.findViewById(R.id.buttonSave).performClick();
        waitIdle(main, () -> form.isFinishing() && row(tab, "127.0.0.1") != null);
        assertEquals("ftps", ((FTPServer) NetworkRoot.Companion.getShared().getSubItems().get(0)).getUrlWithoutAuth().getScheme());
        browseAndPlay(tab, "127.0.0.1", "videos");
    }

    @Test
    public void aSubtitleBesideARemoteVideoIsDownloadedAndLoaded() throws Exception {
        FTPServer server = ftpServer("secret");
        // The server is added to the shared root before the tab opens, so the tab lists it without
        // going through the form.
        NetworkRoot.Companion.getShared().addDevice(server);
        NetworkFragment tab = screen.networkTab();
        Activity main = tab.getActivity();
        // Clicks the server, videos, more and then b.mp4, waiting for each row in turn; the last
        // click starts the player.
        for (String folder : new String[] {"127.0.0.1", "videos", "more", "b.mp4"}) {
            waitIdle(main, () -> row(tab, folder) != null);
            row(tab, folder).performClick();
        }
        Activity player = screen.next(main, VideoPlayerActivity.class);
        waitIdle(player, () -> PlayerScreen.player(player) != null && !PlayerScreen.player(player).getSubtitleTracks().isEmpty());
        File copy = new File(AppConstants.INSTANCE.getSubtitlesDir(), "b.srt");
        // The first subtitle track is the local copy in the subtitles folder, and its bytes match
        // the server's b.srt exactly.
        assertEquals(copy.getPath(), PlayerScreen.player(player).getSubtitleTracks().get(0).getExternalFilename());
        assertArrayEquals(Files.readAllBytes(new File(root, "share/videos/more/b.srt").toPath()), Files.readAllBytes(copy.toPath()));
    }

    /** The URL curl is given carries the login: a password with '/', '#' and '?' must still log in. */
    @Test
    public void ftpPasswordWithUrlCharactersLogsIn() {
        FTPServer server = ftpServer("a/b#c?d");
        server.setUsername("other");
        List<String> names = new ArrayList<>();
        // The checks after this call rely on the callback having run before listFilesAtPath
        // returns.
        server.listFilesAtPath("/", (files, e) -> {
            assertEquals(null, e);
            for (ServerFile f : files) names.add(f.getName());
            return kotlin.Unit.INSTANCE;
        });
        // The login's home is share, so its listing of / includes big.mp4.
        assertTrue(names.toString(), names.contains("big.mp4"));
    }

    @Test
    public void ftpPiecesAreRangedDownloadsOfTheRemoteFile() throws Exception {
        FTPServer server = ftpServer("secret");
        List<FtpMediaItem> items = new ArrayList<>();
        server.listFilesAtPath("/", (files, e) -> {
            // Wraps each entry of the listing as an FtpMediaItem bound to the same server.
            for (Object f : files) items.add(new FtpMediaItem((com.selrano.android.amazeplayer.manager.share.ftp.FtpFileEntry) f, server));
            return kotlin.Unit.INSTANCE;
        });
        FtpMediaItem big = items.stream().filter(i -> i.getName().equals("big.mp4")).findFirst().get();
        assertEquals(1_500_000, big.getSize());
        OnlineMediaDataSource source = big.createDataSource();
        byte[] want = Arrays.copyOfRange(Files.readAllBytes(new File(root, "share/big.mp4").toPath()), 1_200_000, 1_201_000);
        byte[] got = new byte[1000];
        // a read in the third 512 KiB piece fetches that piece only
        assertEquals(1000, source.readBuffer(got, 1_200_000, 1000));
        assertArrayEquals(want, got);
        File cache = new File(AppConstants.INSTANCE.getCacheDirPath(), "online");
        // Piece 2 is stored whole at 451,424 bytes, while piece 0 is never fetched.
        assertEquals(1_500_000 - 2 * 524_288, new File(cache, big.getCacheKey() + "-2.dat").length());
        assertFalse(new File(cache, big.getCacheKey() + "-0.dat").exists());
        source.closeStream();
    }

    @Test
    public void ftpWrongPasswordOpensTheSettingsWithTheLoginAlert() throws Exception {
        // The pure-ftpd user with a wrong password must end in the same login alert as the WebDAV
        // case.
        assertLoginAlert(ftpServer("wrong"));
    }

    /** lighttpd answers 401 with an error page: that is a failed login, not an empty folder. */
    @Test
    public void webDavWrongPasswordOpensTheSettingsWithTheLoginAlert() throws Exception {
        WebDavDevice server = new WebDavDevice("127.0.0.1", "8149", null);
        server.setUsername("tester");
        server.setPassword("wrong");
        assertLoginAlert(server);
    }

    /**
     * Used by both wrong-password tests. It adds the server before the tab opens, clicks its row,
     * and checks the resulting start request before that request is consumed.
     */
    private void assertLoginAlert(ShareServer server) throws Exception {
        NetworkRoot.Companion.getShared().addDevice(server);
        NetworkFragment tab = screen.networkTab();
        Activity main = tab.getActivity();
        waitIdle(main, () -> row(tab, "127.0.0.1") != null);
        row(tab, "127.0.0.1").performClick();
        // peekNextStartedActivity leaves the request queued, so screen.next can still take it and
        // start it below.
        waitIdle(main, () -> shadowOf(main).peekNextStartedActivity() != null);
        assertTrue(shadowOf(main).peekNextStartedActivity().getBooleanExtra(AppConstants.INSTANCE.getAuthErrorKey(), false));
        Activity form = screen.next(main, AgentActivity.class);
        // The form opens with a dialog whose title is the login-failed string.
        assertEquals(form.getString(R.string.alert_login_failed_title), ((TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog()
                .findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
    }

    @Test
    public void webDavServerListsFoldersByPropfindAndPlaysAVideo() throws Exception {
        WebDavDevice server = new WebDavDevice("127.0.0.1", "8149", null);
        server.setUsername("tester");
        server.setPassword("secret");
        // With valid credentials, browsing lists the share and plays clip.mp4 the same way the FTP
        // tests do.
        NetworkRoot.Companion.getShared().addDevice(server);
        browseAndPlay(screen.networkTab(), "127.0.0.1", "videos");
    }

    @Test
    public void dlnaServerIsDiscoveredBrowsedAndPlayed() throws Exception {
        NetworkFragment tab = screen.networkTab();
        // No server is added here: the Shares row appears only if SSDP discovery finds minidlnad,
        // and its root container is titled Browse Folders.
        browseAndPlay(tab, "Shares", "Browse Folders");
    }

    @Test
    public void didlItemsAreVideosOnlyWhenExactlyVideoItemAndNeedSizeAndUrl() {
        UPnPDevice device = new UPnPDevice(Uri.parse("http://10.199.9.2:8200/rootDesc.xml"), "uuid:x");
        // There is no whitespace between the six children, so each child node is an Element and
        // the cast below holds.
        String didl = "<DIDL-Lite xmlns:dc=\"dc\" xmlns:upnp=\"upnp\">"
                + "<item id=\"1\"><dc:title>a</dc:title><upnp:class>object.item.videoItem</upnp:class><res size=\"5\" duration=\"0:00:03.000\">http://h/a.mp4</res></item>"
                + "<item id=\"2\"><dc:title>b</dc:title><upnp:class>object.item.videoItem.movie</upnp:class><res size=\"5\">http://h/b.mkv</res></item>"
                + "<item id=\"3\"><dc:title>c</dc:title><upnp:class>object.item.videoItem</upnp:class><res size=\"0\">http://h/c.mp4</res><res size=\"7\">http://h/c2.avi</res></item>"
                + "<item id=\"4\"><dc:title>d</dc:title><upnp:class>object.item.videoItem</upnp:class><res>http://h/d.mp4</res></item>"
                + "<container id=\"5\"><dc:title>Folder</dc:title><upnp:class>object.container.storageFolder</upnp:class></container>"
                + "<item id=\"6\"><upnp:class>object.item.videoItem</upnp:class></item></DIDL-Lite>";
        org.w3c.dom.NodeList nodes = XmlDocumentHelper.Companion.getLazyInstance().parseString(didl).getFirstChild().getChildNodes();
        List<UPnPFile> files = new ArrayList<>();
        for (int i = 0; i < nodes.getLength(); i++) files.add(UPnPFile.Companion.parseItem((Element) nodes.item(i), device));
        // The name comes from the URL's last segment, a.mp4, rather than the title a, and
        // 0:00:03.000 parses to 3.0 seconds.
        assertEquals("a.mp4", files.get(0).getName());
        assertTrue(files.get(0).isVideoItem() && files.get(0).isValid());
        assertEquals(3.0, files.get(0).getDuration(), 0.001);
        // object.item.videoItem.movie is not taken as a video, because the class must match
        // exactly.
        assertFalse(files.get(1).isVideoItem());
        // the first res with a size is taken
        assertEquals("http://h/c2.avi", files.get(2).getUrl());
        assertEquals(7, files.get(2).getSize());
        // Item 4 has a res with no size and is invalid, the container is a valid directory, and
        // item 6, with no title or res, parses to null.
        assertFalse(files.get(3).isValid());
        assertTrue(files.get(4).isDirectory() && files.get(4).isValid());
        assertEquals(null, files.get(5));
    }
}
