/*
 * Runs the app's network tab against a real smbd process that the class starts once and stops
 * once. Each test opens the tab through a NetworkScreen, which cleanUp closes after every test. A
 * test either adds a server through the protocol picker and form or registers one directly with
 * savedServer. It then waits on the main looper with waitIdle until rows appear, and checks both
 * the list shown and the JSON files in the servers directory. The keystore is installed before
 * each test so passwords can be encrypted and decrypted through KeyStoreHelper.
 */
package com.selrano.android.amazeplayer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.selrano.android.amazeplayer.activity.AgentActivity;
import com.selrano.android.amazeplayer.activity.MainActivity;
import com.selrano.android.amazeplayer.activity.VideoPlayerActivity;
import com.selrano.android.amazeplayer.cache.NetworkRoot;
import com.selrano.android.amazeplayer.files.NetworkFragment;
import com.selrano.android.amazeplayer.manager.share.ftp.FTPServer;
import com.selrano.android.amazeplayer.manager.share.samba.SMBFileServer;
import com.selrano.android.amazeplayer.model.server.ShareServer;
import com.selrano.android.amazeplayer.p.IdentifierEncoder;
import com.selrano.android.amazeplayer.p.KeyStoreHelper;
import com.selrano.android.amazeplayer.util.AppConstants;
import com.selrano.android.stubs.AndroidKeyStoreStandIn;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.CertificateExpiredException;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.List;

import static com.selrano.android.amazeplayer.NetworkScreen.field;
import static com.selrano.android.amazeplayer.NetworkScreen.names;
import static com.selrano.android.amazeplayer.NetworkScreen.row;
import static com.selrano.android.amazeplayer.PlayerScreen.waitIdle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Network tab, server settings and SMB shares, through MainActivity as the app starts.
 * A real smbd (Debian's samba) serves a share of small videos on 127.0.0.1:445 to a user with a
 * password; it is configured in a temp folder and started here (as root, as CI runs).
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    /**
     * The account running the tests is the only valid user of both shares and the one smbpasswd
     * adds, so logins use the local account name.
     */
    private static final String USER = System.getProperty("user.name");
    private static File root;
    /**
     * Kept so stopSmbd can end the server; it stays null if setup fails before smbd is launched.
     */
    private static Process smbd;
    /**
     * JUnit makes a new instance per test, so each test gets its own screen, closed in cleanUp.
     */
    private final NetworkScreen screen = new NetworkScreen();

    @BeforeClass
    public static void startSmbd() throws Exception {
        root = Files.createTempDirectory("smbd").toFile();
        File videos = new File(root, "videos");
        TestMedia.shareFolder(videos);
        // A two-second clip, matching the "/00:02" duration label the playback test waits for; its
        // name has a space on purpose.
        TestMedia.video(new File(videos, "Rain Study.mp4"), 2, 64, 48);
        // Second share, left empty, for the empty-hint test.
        new File(root, "empty").mkdirs();
        // Listens only on loopback port 445 with NetBIOS off; the passdb path sits under root so
        // smbpasswd and smbd read the same account database.
        StringBuilder conf = new StringBuilder("[global]\nsmb ports = 445\ninterfaces = 127.0.0.1\nbind interfaces only = yes\n"
                + "disable netbios = yes\nserver role = standalone server\nmap to guest = Bad User\nload printers = no\n"
                + "printcap name = /dev/null\ndisable spoolss = yes\nlog file = " + root + "/log\n"
                + "passdb backend = tdbsam:" + root + "/private/passdb.tdb\n");
        // Each setting's folder is named by its first word, so "private dir" becomes root/private
        // (where passdb.tdb lives) and "lock directory" becomes root/lock (used for ncalrpc just
        // below).
        for (String dir : new String[] {"private dir", "lock directory", "state directory", "cache directory", "pid directory"}) {
            File folder = new File(root, dir.substring(0, dir.indexOf(' ')));
            folder.mkdirs();
            conf.append(dir).append(" = ").append(folder).append('\n');
        }
        conf.append("ncalrpc dir = ").append(root).append("/lock/ncalrpc\n");
        // Both shares are read-only, point at root/<share> and admit only USER.
        for (String share : new String[] {"videos", "empty"}) {
            conf.append('[').append(share).append("]\npath = ").append(root).append('/').append(share)
                    .append("\nvalid users = ").append(USER).append("\nread only = yes\n");
        }
        File confFile = new File(root, "smb.conf");
        Files.write(confFile.toPath(), conf.toString().getBytes());
        // -a adds USER and -s reads the new password twice from stdin; -c points at the same
        // config, so the entry lands in the tdbsam file smbd will use.
        Process add = new ProcessBuilder("smbpasswd", "-c", confFile.getPath(), "-a", "-s", USER).redirectErrorStream(true).start();
        add.getOutputStream().write("secret\nsecret\n".getBytes());
        // Closing stdin ends the input, so smbpasswd does not wait for more; a nonzero exit fails
        // the whole class.
        add.getOutputStream().close();
        assertEquals(0, add.waitFor());
        // its own session: smbd signals its whole process group when it stops
        smbd = new ProcessBuilder("setsid", "smbd", "--foreground", "--no-process-group", "--configfile=" + confFile).inheritIO().start();
        // Blocks until port 445 accepts connections, so no test races the server's startup.
        TestServers.await("127.0.0.1", 445);
    }

    @AfterClass
    public static void stopSmbd() {
        // The null check covers a failure before smbd was started.
        if (smbd != null) smbd.destroy();
    }

    @Before
    public void keystore() {
        AndroidKeyStoreStandIn.install();
    }

    @After
    public void cleanUp() {
        // Only the discovery test sets this property; clearing it keeps later tests from probing
        // those hosts.
        System.clearProperty("smb.discovery.hosts");
        screen.close();
    }

    /**
     * Reads a TextView from the most recently shown dialog; the tests pass the alert title id.
     */
    private static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    private static SMBFileServer savedServer(String password) {
        SMBFileServer server = new SMBFileServer("127.0.0.1", null, null);
        server.setUsername(USER);
        server.setPassword(password);
        // what ServerSettingFragment.saveSettings does with a new server
        NetworkRoot.Companion.getShared().addDevice(server);
        server.updateCredential();
        return server;
    }

    @Test
    public void discoveredServerAndAddingOneThroughThePickerAndFormListsItWithItsIcon() throws Exception {
        System.setProperty("smb.discovery.hosts", "127.0.0.2,127.0.0.1");
        NetworkFragment tab = screen.networkTab();
        Activity main = tab.getActivity();
        // only the host that answers SMB is reported (DLNA servers on this machine may show too)
        waitIdle(main, () -> row(tab, "127.0.0.1") != null);
        assertFalse(names(tab).contains("127.0.0.2"));
        // the header row at the root is "add server"
        RecyclerView rv = tab.getView().findViewById(ViewIds.rvFiles);
        // Draws the list once, as a frame would, before the touch. The touch lands 10 px above the
        // first child, in the header area at the root.
        rv.draw(new Canvas(Bitmap.createBitmap(rv.getWidth(), rv.getHeight(), Bitmap.Config.ARGB_8888)));
        long t = SystemClock.uptimeMillis();
        int y = rv.getChildAt(0).getTop() - 10;
        // A DOWN and an UP at the same point 40 ms apart form a tap.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 20, y, 0));
        Activity picker = screen.next(main, AgentActivity.class);
        RecyclerView protocols = picker.findViewById(ViewIds.rvProtocols);
        // Three protocols are offered; choosing the first finishes the picker and opens the form
        // for it.
        assertEquals(3, protocols.getChildCount());
        protocols.getChildAt(0).performClick();
        assertTrue(picker.isFinishing());
        Activity form = screen.next(picker, AgentActivity.class);

        // an empty host is refused
        field(form, R.id.itemHost, "");
        form.findViewById(R.id.buttonSave).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(form.getString(R.string.alert_cannot_empty, form.getString(R.string.host)), dialogText(androidx.appcompat.R.id.alertTitle));
        File servers = ShareServer.Companion.getServersDirectory();
        assertEquals(0, servers.list().length);

        field(form, R.id.itemAlias, "Home");
        field(form, R.id.itemHost, "smb://127.0.0.1/videos");
        field(form, R.id.itemUsername, USER);
        field(form, R.id.itemPassword, "secret");
        // Remember-password is switched on so the saved JSON carries an encrypted password.
        form.findViewById(R.id.buttonRememberPwd).performClick();
        form.findViewById(R.id.buttonSave).performClick();
        // Waits for all three: one file written, the form finished, and the "Home" row listed.
        waitIdle(main, () -> servers.list().length == 1 && form.isFinishing() && row(tab, "Home") != null);

        JsonObject json = new Gson().fromJson(new String(Files.readAllBytes(servers.listFiles()[0].toPath()),
                StandardCharsets.UTF_8), JsonObject.class);
        assertEquals(SMBFileServer.class.getName(), json.get("clazz").getAsString());
        assertEquals("127.0.0.1", json.get("host").getAsString());
        assertEquals("/videos", json.get("path").getAsString());
        assertEquals(USER, json.get("username").getAsString());
        String stored = json.get("password").getAsString();
        // The stored value is not the typed password but decrypts back to it with the
        // "AmazePlayer" key.
        assertNotEquals("secret", stored);
        assertEquals("secret", KeyStoreHelper.INSTANCE.decrypt("AmazePlayer", stored));
        // saved servers come before discovered ones
        assertEquals("Home", names(tab).get(0));
        assertTrue(names(tab).contains("127.0.0.1"));
        View saved = row(tab, "Home");
        assertEquals(R.drawable.ic_share_device_smb,
                shadowOf(((ImageView) saved.findViewById(android.R.id.icon)).getDrawable()).getCreatedFromResId());
        // its root is the typed path: the videos share
        saved.performClick();
        // clip.mp4 is not created in this class, so it comes from TestMedia.shareFolder; seeing it
        // proves the row opens the videos share directly.
        waitIdle(main, () -> row(tab, "clip.mp4") != null);
    }

    @Test
    public void savedServerListsSharesAndFoldersAndPlaysAVideoFromSmbd() throws Exception {
        savedServer("secret");
        NetworkFragment tab = screen.networkTab();
        Activity main = tab.getActivity();
        waitIdle(main, () -> row(tab, "127.0.0.1") != null);
        // Logs in with the saved credentials and lists the host's shares.
        row(tab, "127.0.0.1").performClick();
        waitIdle(main, () -> row(tab, "videos") != null);
        // IPC$ and other admin shares are left out
        assertEquals(List.of("empty", "videos"), names(tab));
        row(tab, "videos").performClick();
        // folders and videos only
        waitIdle(main, () -> row(tab, "Rain Study.mp4") != null);
        // The folder comes first, then the videos; any other files shareFolder put in the share
        // are left out.
        assertEquals(List.of("more", "Rain Study.mp4", "clip.mp4"), names(tab));
        // a name with a space: its thumbnail is a frame read from the share, not the placeholder
        ImageView thumb = row(tab, "Rain Study.mp4").findViewById(android.R.id.icon);
        // Waits for a bitmap as wide as the icon's layout width.
        waitIdle(main, () -> thumb.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth() == thumb.getLayoutParams().width);
        row(tab, "Rain Study.mp4").performClick();
        Activity player = screen.next(main, VideoPlayerActivity.class);
        // The duration label ends in "/00:02", the length of the clip.
        waitIdle(player, () -> ((TextView) player.findViewById(ViewIds.playDurationLabel)).getText().toString().endsWith("/00:02"));
        // The cache file name comes from the encoded smb URL. Its first piece ("-0.dat") is as
        // long as the source file, so the whole small clip is cached in that one piece.
        String key = IdentifierEncoder.INSTANCE.encode("smb://127.0.0.1/videos/Rain Study.mp4");
        File piece = new File(AppConstants.INSTANCE.getCacheDirPath(), "online/" + key + "-0.dat");
        assertTrue(piece.isFile());
        assertEquals(new File(root, "videos/Rain Study.mp4").length(), piece.length());
    }

    @Test
    public void emptyRootOffersToAddAServer() throws Exception {
        NetworkFragment tab = screen.networkTab();
        Activity main = tab.getActivity();
        View empty = tab.getView().findViewById(ViewIds.viewEmpty);
        // Waits until the list has loaded, is empty, and the empty view is visible.
        waitIdle(main, () -> tab.getItems() != null && tab.getItems().isEmpty() && empty.getVisibility() == View.VISIBLE);
        // Tapping the empty view opens the protocol picker.
        empty.performClick();
        assertNotNull(screen.next(main, AgentActivity.class).findViewById(ViewIds.rvProtocols));
    }

    @Test
    public void emptyShareShowsTheEmptyHint() throws Exception {
        savedServer("secret");
        NetworkFragment tab = screen.networkTab();
        Activity main = tab.getActivity();
        waitIdle(main, () -> row(tab, "127.0.0.1") != null);
        row(tab, "127.0.0.1").performClick();
        waitIdle(main, () -> row(tab, "empty") != null);
        row(tab, "empty").performClick();
        waitIdle(main, () -> tab.getItems() != null && tab.getItems().isEmpty()
                && tab.getView().findViewById(ViewIds.viewEmpty).getVisibility() == View.VISIBLE);
        // The current folder is the share that was opened.
        assertEquals("empty", tab.getCurrentFolder().getDisplayName());
    }

    @Test
    public void wrongPasswordOpensTheSettingsWithTheLoginAlertAndDoneRetries() throws Exception {
        savedServer("wrong");
        NetworkFragment tab = screen.networkTab();
        Activity main = tab.getActivity();
        waitIdle(main, () -> row(tab, "127.0.0.1") != null);
        row(tab, "127.0.0.1").performClick();
        // smbd rejects the wrong password, and the tab then starts the settings form with the
        // auth-error extra set to true.
        waitIdle(main, () -> shadowOf(main).peekNextStartedActivity() != null);
        assertTrue(shadowOf(main).peekNextStartedActivity().getBooleanExtra(AppConstants.INSTANCE.getAuthErrorKey(), false));
        Activity form = screen.next(main, AgentActivity.class);
        assertEquals(form.getString(R.string.alert_login_failed_title), dialogText(androidx.appcompat.R.id.alertTitle));
        // In this mode the form hides its action row.
        assertNotEquals(View.VISIBLE, form.findViewById(R.id.itemActions).getVisibility());
        field(form, R.id.itemPassword, "secret");
        // Done with the corrected password finishes the form and retries the login, so the shares
        // appear.
        assertTrue(shadowOf(form).clickMenuItem(R.id.menuItemDone));
        assertTrue(form.isFinishing());
        waitIdle(main, () -> row(tab, "videos") != null);
    }

    @Test
    public void editShowsTheRememberedPasswordAndDeleteRemovesTheServer() throws Exception {
        SMBFileServer server = new SMBFileServer("127.0.0.1", null, null);
        server.setAlias("NAS");
        server.setUsername(USER);
        server.setPassword("secret");
        server.setRememberPassword(true);
        NetworkRoot.Companion.getShared().addDevice(server);
        NetworkFragment tab = screen.networkTab();
        Activity main = tab.getActivity();
        waitIdle(main, () -> row(tab, "NAS") != null);
        row(tab, "NAS").findViewById(R.id.btnFolderInfo).performClick();
        Activity form = screen.next(main, AgentActivity.class);
        // The password field's inner EditText shows the remembered password.
        assertEquals("secret", ((EditText) form.findViewById(R.id.itemPassword).findViewById(ViewIds.etValue)).getText().toString());
        assertTrue(form.findViewById(R.id.buttonRememberPwd).isSelected());
        form.findViewById(R.id.buttonDelete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button confirms the delete; the form finishes, the row goes and the servers
        // directory ends up empty.
        waitIdle(main, () -> form.isFinishing() && row(tab, "NAS") == null);
        assertEquals(0, ShareServer.Companion.getServersDirectory().list().length);
    }

    @Test
    public void serverJsonRoundTripRestoresTheClassAndDecryptsOnlyARememberedPassword() throws Exception {
        SMBFileServer smb = new SMBFileServer("10.0.0.5", "NAS", "WORKGROUP");
        smb.setAlias("Home");
        smb.setPath("movies");
        smb.setUsername("me");
        smb.setPassword("pa55");
        smb.setRememberPassword(true);
        smb.saveOnDisk();
        Thread.sleep(5);
        FTPServer ftp = new FTPServer("10.0.0.6", "2121", null);
        ftp.setPassword("forgotten");
        ftp.saveOnDisk();
        File ftpFile = new File(ShareServer.Companion.getServersDirectory(), ftp.getDiskCacheName());
        // The FTP server has no remember flag, so its file has no password key at all.
        assertFalse(new String(Files.readAllBytes(ftpFile.toPath())).contains("password"));

        List<ShareServer> servers = ShareServer.Companion.listServers();
        servers.sort(ShareServer.Companion.getComparator());
        // After sorting with the shared comparator, the SMB server is first.
        SMBFileServer back = (SMBFileServer) servers.get(0);
        assertEquals(smb, back);
        assertEquals("Home", back.getAlias());
        // A path saved without a leading slash reads back with one.
        assertEquals("/movies", back.getPath());
        assertEquals("me", back.getUsername());
        assertEquals("pa55", back.getPassword());
        assertEquals(smb.getDiskCacheName(), back.getDiskCacheName());
        // the remember flag comes back too, so saving the reloaded server (an edit) keeps the password
        assertTrue(back.getRememberPassword());
        back.saveOnDisk();
        assertEquals("pa55", ShareServer.Companion.listServers().stream()
                .filter(s -> s.getDiskCacheName().equals(smb.getDiskCacheName())).findFirst().get().getPassword());
        assertTrue(servers.get(1) instanceof FTPServer);
        assertEquals("2121", servers.get(1).getPort());
        // A password that was never stored reads back as an empty string, not null.
        assertEquals("", servers.get(1).getPassword());
        // text that is not this key's cipher text decrypts to nothing
        assertNull(KeyStoreHelper.INSTANCE.decrypt("AmazePlayer", "bm90IGVuY3J5cHRlZA=="));
        // Input that is not valid Base64 also gives null instead of throwing.
        assertNull(KeyStoreHelper.INSTANCE.decrypt("AmazePlayer", "%%%"));
        // the key's certificate ends with the key, 12 months on, so the check then renews the pair
        KeyStore keys = KeyStore.getInstance("AndroidKeyStore");
        // A KeyStore must be loaded before use; null means no input stream or password.
        keys.load(null);
        Calendar later = Calendar.getInstance();
        // Thirteen months is past the twelve-month end of the certificate, so checkValidity
        // throws.
        later.add(Calendar.MONTH, 13);
        assertThrows(CertificateExpiredException.class,
                () -> ((X509Certificate) keys.getCertificate("AmazePlayer")).checkValidity(later.getTime()));
    }
}
