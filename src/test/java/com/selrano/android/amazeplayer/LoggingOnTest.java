/*
 * Runs the same playback as LoggingOffTest with the logging switch on, then reads the log folder
 * under external storage. It expects exactly one session folder, named by a timestamp and a
 * six-character suffix, holding a player.log whose lines carry a time, a player tag and the [d]
 * level, an Opening line for the file and a File loaded line.
 */
package com.selrano.android.amazeplayer;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Logging on: Log reads the switch once per class loader, so this class runs in a
 * sandbox of its own (native graphics) and LoggingOffTest in the default one.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoggingOnTest {

    @Test
    public void playingAVideoWritesPlayerLogUnderTheLogFolder() throws Exception {
        LoggingOffTest.setLogging(true);
        File video = TestMedia.video(new File(Files.createTempDirectory("videos").toFile(), "clip.mp4"), 1, 32, 32);
        LoggingOffTest.play(video);
        File root = new File(Environment.getExternalStorageDirectory(), "ExampleCo/Logs/" + RuntimeEnvironment.getApplication().getPackageName());
        File[] sessions = root.listFiles();
        assertEquals(1, sessions.length);
        assertTrue(sessions[0].getName().matches("\\d{4}-\\d\\d-\\d\\d-\\d\\d-\\d\\d-\\d\\d_[0-9A-Za-z]{6}"));
        String log = new String(Files.readAllBytes(new File(sessions[0], "player.log").toPath()), StandardCharsets.UTF_8);
        // (?s) lets the trailing .* span every later line, so only the first line's shape is
        // pinned: hh:mm:ss.mmm, then [player] with optional digits, then [d].
        assertTrue(log, log.matches("(?s)\\d\\d:\\d\\d:\\d\\d\\.\\d{3} \\[player\\d*\\]\\[d\\] .*"));
        assertTrue(log, log.contains("[d] Opening " + video.getPath() + "\n"));
        assertTrue(log, log.contains("[d] File loaded\n"));
    }
}
