/*
 * Plays a generated video through VideoPlayerActivity with the player's logging switch off, then
 * checks that no log folder appears on external storage. setLogging waits for the app's
 * first-start flag before it writes the switch. play then launches the activity from a VIEW intent
 * and pumps the main looper until the duration label shows the clip's total. On each pass it calls
 * feedSurfaces to stand in for the rendering callbacks that Robolectric never makes. LoggingOnTest
 * reuses setLogging and play.
 */
package com.selrano.android.amazeplayer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selrano.android.amazeplayer.activity.VideoPlayerActivity;
import com.selrano.android.player.PlayerSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Logging off (the default): playing a video writes no log. See LoggingOnTest. */
@RunWith(RobolectricTestRunner.class)
public class LoggingOffTest {

    /** Sets the player's "enableLogging" once the app has stored its first-start defaults. */
    static void setLogging(boolean on) throws InterruptedException {
        PlayerSettings.PrefKey initialized = new PlayerSettings.PrefKey("playerDefaultSettingInitialized");
        // Polls for at most 200 × 25 ms, about 5 s; if the flag never appears the loop just ends
        // and the switch is written anyway, after whatever defaults have been stored.
        for (int i = 0; i < 200 && !PlayerSettings.INSTANCE.getBoolean(initialized, false); i++) {
            Thread.sleep(25);
        }
        PlayerSettings.INSTANCE.put(on, PlayerSettings.PrefKey.Companion.getEnableLogging());
    }

    /** Opens the video as another app does (a VIEW intent) and plays until it has loaded. */
    static void play(File video) throws InterruptedException {
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(video), "video/*")
                .setClass(org.robolectric.RuntimeEnvironment.getApplication(), VideoPlayerActivity.class);
        Activity activity = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        TextView label = activity.findViewById(ViewIds.playDurationLabel);
        // Each round runs queued main-thread work, re-feeds the texture views and sleeps 20 ms,
        // for at most 300 rounds (about 6 s of sleep); a total reading /00:01 is the sign that the
        // file has loaded.
        for (int i = 0; i < 300 && !label.getText().toString().endsWith("/00:01"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            feedSurfaces(activity.getWindow().getDecorView());
            Thread.sleep(20);
        }
        // The label text is the assertion message, so a timeout reports what the label last
        // showed.
        assertTrue(label.getText().toString(), label.getText().toString().endsWith("/00:01"));
    }

    /** Android hands each TextureView a SurfaceTexture once laid out; Robolectric draws nothing. */
    private static void feedSurfaces(View view) {
        if (view instanceof TextureView) {
            TextureView texture = (TextureView) view;
            // The tag marks a TextureView that already has a surface, so onSurfaceTextureAvailable
            // fires once per view at 640×480 and every later pass only reports a new frame; each
            // TextureView reached must already have a listener set.
            if (texture.getTag() == null) {
                texture.setTag(new SurfaceTexture(false));
                texture.getSurfaceTextureListener().onSurfaceTextureAvailable((SurfaceTexture) texture.getTag(), 640, 480);
            }
            texture.getSurfaceTextureListener().onSurfaceTextureUpdated((SurfaceTexture) texture.getTag());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) feedSurfaces(((ViewGroup) view).getChildAt(i));
        }
    }

    @Test
    public void playingAVideoWithLoggingOffWritesNothing() throws Exception {
        setLogging(false);
        File video = TestMedia.video(new File(Files.createTempDirectory("videos").toFile(), "clip.mp4"), 1, 32, 32);
        play(video);
        assertFalse(new File(Environment.getExternalStorageDirectory(), "ExampleCo/Logs").exists());
    }
}
