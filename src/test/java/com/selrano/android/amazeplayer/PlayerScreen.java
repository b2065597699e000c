package com.selrano.android.amazeplayer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.selrano.android.amazeplayer.activity.VideoPlayerActivity;
import com.selrano.android.amazeplayer.fragment.VideoPlayerFragment;
import com.selrano.android.player.PlayerCore;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Test host for the app's screens: starts the player as the app does and runs the looper and other threads as a device would. */
final class PlayerScreen {
    private PlayerScreen() {
    }

    /** Runs the main looper, its clock going on, and the player threads until done, as the device would. */
    static void waitFor(Activity activity, BooleanSupplier done) throws InterruptedException {
        await(activity, done, true);
    }

    /** Idles the main looper, its clock held, until the work of other threads and servers is done. */
    static void waitIdle(Activity activity, BooleanSupplier done) throws InterruptedException {
        await(activity, done, false);
    }

    private static void await(Activity activity, BooleanSupplier done, boolean clock) throws InterruptedException {
        // real servers answer in their own time: a slow machine gets 30 s, whatever the looper does meanwhile
        for (long end = System.currentTimeMillis() + 30_000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            // With the clock on, 20 ms of looper time passes each round so delayed posts fire;
            // otherwise only work already due runs.
            if (clock) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            else shadowOf(Looper.getMainLooper()).idle();
            // Surfaces are fed each round so the player keeps getting frames.
            if (activity != null) feedSurfaces(activity.getWindow().getDecorView());
            Thread.sleep(20);
        }
        // One more idle runs what the last check posted before returning or failing.
        shadowOf(Looper.getMainLooper()).idle();
        if (done.getAsBoolean()) return;
        // The failure message shows the player's state when the screen has a player fragment.
        VideoPlayerFragment f = activity instanceof FragmentActivity ? fragment(activity) : null;
        PlayerCore p = f == null ? null : f.getPlayer();
        fail("timed out" + (p == null ? "" : ": " + p.getUri() + " " + p.getTimePos() + "/" + p.getDuration() + " playing " + p.isPlaying()));
    }

    /**
     * Android hands each TextureView a SurfaceTexture once it is attached and laid out, and calls
     * onSurfaceTextureUpdated for every frame; Robolectric draws nothing, so this does it.
     */
    static void feedSurfaces(View view) {
        if (view instanceof TextureView && ((TextureView) view).getSurfaceTextureListener() != null) {
            TextureView texture = (TextureView) view;
            TextureView.SurfaceTextureListener listener = texture.getSurfaceTextureListener();
            // The tag marks a view that already got its surface, so onSurfaceTextureAvailable is
            // called once per view.
            if (texture.getTag() == null) {
                SurfaceTexture surface = new SurfaceTexture(false);
                texture.setTag(surface);
                texture.setSurfaceTexture(surface);
                listener.onSurfaceTextureAvailable(surface, 640, 480);
            }
            // Every round counts as a drawn frame.
            listener.onSurfaceTextureUpdated((SurfaceTexture) texture.getTag());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) feedSurfaces(((ViewGroup) view).getChildAt(i));
        }
    }

    static VideoPlayerFragment fragment(Activity activity) {
        return (VideoPlayerFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.videoPlayerFragment);
    }

    static PlayerCore player(Activity activity) {
        return fragment(activity).getPlayer();
    }

    /** The screen that starts the player (the Local tab or the main menu's Open URL). */
    static Activity main() {
        // A plain Activity serves as the starter, so next() can read the intent it asked to start.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Starts the activity that the given activity asked Android to start. */
    static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        // setup() runs the activity through create, start and resume.
        return Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
    }
}
