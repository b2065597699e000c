package com.selrano.android.amazeplayer;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;

/** Starts the real servers the tests talk to (as root, as CI runs) and waits for them. */
final class TestServers {
    private TestServers() {
    }

    static void sh(String script) throws Exception {
        // The script's output shows in the test log; a non-zero exit fails with the script as the
        // message.
        Process p = new ProcessBuilder("sh", "-c", script).inheritIO().start();
        assertEquals(script, 0, p.waitFor());
    }

    /** Waits until something accepts connections on host:port. */
    static void await(String host, int port) throws Exception {
        // 200 tries 50 ms apart: about 10 s before giving up.
        for (int i = 0; i < 200; i++) {
            try (Socket s = new Socket(host, port)) {
                return;
            } catch (IOException e) {
                Thread.sleep(50);
            }
        }
        throw new IllegalStateException("no server on " + host + ":" + port);
    }

    static int freePort() throws IOException {
        // Port 0 lets the system pick a free port; the socket is closed so the server can bind it.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Debian's lighttpd serving the folder on 127.0.0.1:port (.mp4 as video/mp4, .html as text/html). */
    static Process lighttpd(File www, int port) throws Exception {
        // Written beside the folder, not in it, so the server does not serve its own config.
        File conf = new File(www.getParentFile(), www.getName() + ".conf");
        Files.write(conf.toPath(), ("server.document-root = \"" + www + "\"\nserver.port = " + port
                + "\nserver.bind = \"127.0.0.1\"\nmimetype.assign = (\".mp4\" => \"video/mp4\", \".html\" => \"text/html\")\n").getBytes());
        // -D keeps lighttpd in the foreground, so this Process is the server and destroy() stops
        // it.
        Process server = new ProcessBuilder("/usr/sbin/lighttpd", "-D", "-f", conf.getPath()).inheritIO().start();
        await("127.0.0.1", port);
        return server;
    }
}
