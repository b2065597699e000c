/*
 * Runs the video player screen in Robolectric. play() follows the Local tab's path: it lists a
 * folder through LocalFolderSource, keeps its videos, starts VideoPlayerActivity through its
 * launcher and waits until the player is ready. Each test then drives the UI with clicks, seek-bar
 * drags and synthetic touch streams sent to the player holder's parent. Results are read back from
 * mpv properties, the window's brightness, AudioManager's music volume and the stored settings.
 * Every helper idles the main looper after input, and idle() also draws the window every 16 ms so
 * that animated panels and the drawer advance.
 */
package com.selrano.android.amazeplayer;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.selrano.android.amazeplayer.activity.VideoPlayerActivity;
import com.selrano.android.amazeplayer.cache.LocalFolderSource;
import com.selrano.android.amazeplayer.fragment.TimeFormatter;
import com.selrano.android.amazeplayer.fragment.VideoPlayerFragment;
import com.selrano.android.amazeplayer.item.LocalFileItem;
import com.selrano.android.amazeplayer.item.MediaItem;
import com.selrano.android.amazeplayer.item.PlayableItem;
import com.selrano.android.amazeplayer.p.SettingsStore;
import com.selrano.android.amazeplayer.util.AppConstants;
import com.selrano.android.player.PlayerSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static com.selrano.android.amazeplayer.PlayerScreen.fragment;
import static com.selrano.android.amazeplayer.PlayerScreen.main;
import static com.selrano.android.amazeplayer.PlayerScreen.next;
import static com.selrano.android.amazeplayer.PlayerScreen.player;
import static com.selrano.android.amazeplayer.PlayerScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The player screen: controls, playlist panel, gestures, the options panel, audio tracks
 * and delay, subtitles. The player starts as the Local tab starts it, on videos made here.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerPanelsTest {
    /**
     * Application context, used for string resources, the content resolver and assets.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The music stream this service reports is the volume the swipes and the volume bar are
     * checked against.
     */
    private final AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);

    @Before
    public void device() {
        // what a device has: the system brightness setting and a mid volume
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
    }

    /** What the Local tab does: list the folder, keep its videos and play the tapped one. */
    private static Activity play(File dir, int index) throws Exception {
        // Folder item built from the directory alone; the other constructor arguments are null.
        LocalFileItem folder = new LocalFileItem(dir, null, null, null, null);
        // The fetch is asynchronous; the loop below polls every 20 ms, up to 200 times (about four
        // seconds), until the sub-items are set.
        LocalFolderSource.sharedHolder.getInstance().fetchSubItems(folder);
        for (int i = 0; i < 200 && folder.getSubItems() == null; i++) Thread.sleep(20);
        List<PlayableItem> videos = new ArrayList<>();
        // Subtitle files and folders are dropped, so index counts videos only.
        for (MediaItem item : folder.getSubItems()) if (item.isVideo()) videos.add((PlayableItem) item);
        Activity main = main();
        VideoPlayerActivity.launcher.start(main, videos, index);
        // The activity the launcher started from main.
        Activity activity = next(main);
        // Waits until the player exists, has a video ready and knows its duration, so tests can
        // seek and read times right away.
        waitFor(activity, () -> player(activity) != null && player(activity).isVideoReady() && player(activity).getDuration() > 0);
        View guide = activity.findViewById(ViewIds.viewPlayerGuide);
        // A guide overlay is dismissed with a click, and 300 ms of frames let it go before other
        // touches reach the player.
        if (guide != null) {
            guide.performClick();
            idle(activity, 300);
        }
        return activity;
    }

    /** Time passes with the screen drawn every frame (drawing runs the drawer's slide), as on a device. */
    private static void idle(Activity activity, long ms) {
        // A 1×1 canvas is enough, because the drawing is only done for its side effects.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // 16 ms steps are about 60 frames per second; for ms = 500 this runs 32 frames (t = 0 to
        // 496).
        for (long t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    private static void click(Activity activity, int id) {
        // performClick returns true only when a click listener handled it, so a missing or
        // disabled button fails here.
        assertTrue(activity.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A drag of the bar's thumb to the given progress, as a finger gives it. */
    private static void drag(SeekBar bar, int progress, Runnable beforeUp) {
        // Robolectric's shadow exposes the listener the screen set, so the start and stop of
        // tracking can be called in the same order a finger gives.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        // ProgressBar's private setProgressInternal(progress, fromUser = true, animate = false)
        // reports the change as user-made, as a drag does; plain setProgress reports fromUser =
        // false.
        ReflectionHelpers.callInstanceMethod(ProgressBar.class, bar, "setProgressInternal", ClassParameter.from(int.class, progress),
                ClassParameter.from(boolean.class, true), ClassParameter.from(boolean.class, false));
        // Runs while tracking is still on, so the caller can check the seek label while the finger
        // is down.
        if (beforeUp != null) beforeUp.run();
        listener.onStopTrackingTouch(bar);
        // Lets the seek or setting queued on release run before the caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger down at (x0, y0) of the player holder, moved by (dx, dy) per step and lifted; the layout routes the events. */
    private static void swipe(View holder, float x0, float y0, float dx, float dy, int steps, Runnable beforeUp) {
        // Events go to the holder's parent so the layout, not the test, decides which view handles
        // the gesture.
        View view = (View) holder.getParent();
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= steps; i++) {
            // Each move comes 10 ms after the last and adds (dx, dy); with dx = 10 and 4 steps,
            // the finger ends 40 px right at t + 40 and lifts at t + 50.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x0 + dx * i, y0 + dy * i, 0));
        }
        // Runs before the lift, while the gesture's feedback is still shown.
        if (beforeUp != null) beforeUp.run();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * steps + 10, MotionEvent.ACTION_UP, x0 + dx * steps, y0 + dy * steps, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A 50 ms tap at a caller-given time; two taps 150 ms apart make a double tap.
     */
    private static void tap(View holder, long at, float x, float y) {
        View view = (View) holder.getParent();
        view.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Gives the resource id the ImageView's drawable was created from, so icon swaps can be
     * compared by id.
     */
    private static int resource(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Reads a property from the player's mpv instance as a double.
     */
    private static double mpv(Activity activity, String property) {
        return player(activity).getMpv().getDouble(property);
    }

    private static boolean shown(View view) {
        // A view faded to alpha 0 while still VISIBLE counts as hidden.
        return view.getVisibility() == View.VISIBLE && view.getAlpha() > 0;
    }

    /** The track buttons of a panel's list, as shown, "*" marking the selected one. */
    private static List<String> streams(View panel) {
        // Each child of streamsContainer is a TextView button, in the order shown.
        ViewGroup container = panel.findViewById(R.id.streamsContainer);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            TextView button = (TextView) container.getChildAt(i);
            names.add((button.isSelected() ? "*" : "") + button.getText());
        }
        return names;
    }

    private static View stream(View panel, int index) {
        return ((ViewGroup) panel.findViewById(R.id.streamsContainer)).getChildAt(index);
    }

    private static void openOptions(Activity activity) {
        // Opens the options drawer through its menu item; 500 ms of frames let it slide fully in
        // before the checks.
        shadowOf(activity).clickMenuItem(R.id.play_drawer);
        idle(activity, 500);
        assertTrue(shown(activity.findViewById(ViewIds.playerSettingView)));
        assertTrue(((DrawerLayout) activity.findViewById(ViewIds.playDrawerLayout)).isDrawerOpen(android.view.Gravity.RIGHT));
    }

    @Test
    public void controlsPlaySkipSeekScaleLockAutoHideAndThePlaylistPanel() throws Exception {
        // Two three-second videos, so next and previous have somewhere to go.
        File dir = Files.createTempDirectory("videos").toFile();
        TestMedia.video(new File(dir, "a.mp4"), 3, 64, 48);
        TestMedia.video(new File(dir, "b.mp4"), 3, 48, 48);
        Activity activity = play(dir, 0);
        VideoPlayerFragment fragment = fragment(activity);
        View bar = activity.findViewById(ViewIds.movieControlBar);

        // The play button toggles: the first press pauses and the second resumes.
        click(activity, ViewIds.playButton);
        waitFor(activity, () -> !player(activity).isPlaying());
        click(activity, ViewIds.playButton);
        waitFor(activity, () -> player(activity).isPlaying());
        click(activity, ViewIds.playNextButton);
        waitFor(activity, () -> player(activity).getUri().getPath().endsWith("b.mp4") && player(activity).isVideoReady());
        click(activity, ViewIds.playPrevButton);
        waitFor(activity, () -> player(activity).getUri().getPath().endsWith("a.mp4") && player(activity).isVideoReady());

        // seek bar drag: the seek label follows the thumb, the release seeks there
        drag(activity.findViewById(ViewIds.mediaSlider), 2000, () -> {
            // Checked while the thumb is held: progress 2000 shows as 00:02 of 00:03, so the bar
            // counts milliseconds.
            assertTrue(shown(activity.findViewById(ViewIds.viewSeekLabel)));
            assertEquals("00:02 / 00:03", text(activity, ViewIds.tvSeekLabel));
        });
        // After the release the position is within 0.3 s of the two seconds dragged to.
        waitFor(activity, () -> Math.abs(player(activity).getTimePos() - 2.0) < 0.3);

        // scale mode: fit -> fill stretches the picture over the holder
        click(activity, ViewIds.btnScaleMode);
        assertEquals(VideoPlayerFragment.FitMode.fill, fragment.getFitMode());
        // 50 ms of frames let the new layout size apply.
        idle(activity, 50);
        // In fill mode the picture is as wide as the holder.
        assertEquals(((View) player(activity).getView().getParent()).getWidth(), player(activity).getView().getLayoutParams().width);
        assertEquals(R.drawable.ic_scale_mode_fill, resource(activity, ViewIds.btnScaleMode));

        // lock hides the controls and keeps them hidden on a tap, unlock shows them
        View holder = activity.findViewById(ViewIds.playerHoldView);
        // Lock hides the bar, and a tap while locked does not bring it back.
        click(activity, ViewIds.btnPlayLock);
        idle(activity, 400);
        assertFalse(shown(bar));
        tap(holder, SystemClock.uptimeMillis(), 160, 200);
        idle(activity, 400);
        assertFalse(shown(bar));
        click(activity, ViewIds.btnPlayLock);
        idle(activity, 400);
        assertTrue(shown(bar));

        // the controls hide after five seconds and a tap shows them again
        idle(activity, 5500);
        assertFalse(shown(bar));
        tap(holder, SystemClock.uptimeMillis(), 160, 200);
        idle(activity, 400);
        assertTrue(shown(bar));

        // the playlist panel lists the videos, plays the one tapped and cycles the loop mode
        click(activity, ViewIds.btnPlaylist);
        idle(activity, 500);
        View panel = activity.findViewById(ViewIds.videoPlayList);
        assertTrue(shown(panel));
        RecyclerView list = activity.findViewById(ViewIds.rvPlayList);
        // One row per video in the playlist.
        assertEquals(2, list.getChildCount());
        // Circle mode is the starting mode; one press moves it to single and changes the label and
        // icon.
        assertEquals(app.getString(R.string.circle_mode), text(activity, ViewIds.videoListMode));
        click(activity, ViewIds.videoListMode);
        assertEquals(VideoPlayerFragment.LoopMode.single, fragment.getLoopMode());
        assertEquals(app.getString(R.string.single_mode), text(activity, ViewIds.videoListMode));
        assertEquals(R.drawable.ic_loop_single, resource(activity, ViewIds.videoListModeImage));
        // Tapping the second row switches the current index and the playing file to b.mp4.
        list.getChildAt(1).performClick();
        waitFor(activity, () -> fragment.getCurrentIndex() == 1 && player(activity).getUri().getPath().endsWith("b.mp4"));
    }

    @Test
    public void loopModeCyclesCircleSingleShuffleAndIsKept() throws Exception {
        File dir = Files.createTempDirectory("videos").toFile();
        TestMedia.video(new File(dir, "a.mp4"), 2, 32, 32);
        Activity activity = play(dir, 0);
        click(activity, ViewIds.btnPlaylist);
        // From circle, each press gives the next mode in order: single, shuffle, then circle
        // again.
        String[] labels = {app.getString(R.string.single_mode), app.getString(R.string.shuffle_mode), app.getString(R.string.circle_mode)};
        for (String label : labels) {
            click(activity, ViewIds.videoListModeImage);
            assertEquals(label, text(activity, ViewIds.videoListMode));
        }
        click(activity, ViewIds.videoListModeImage);
        // A fourth press lands on single, and its value is stored; the default of -1 makes a
        // missing key fail.
        assertEquals(VideoPlayerFragment.LoopMode.single.getValue(), SettingsStore.INSTANCE.getInt("moviePlayer.loopMode", -1));
    }

    @Test
    public void swipesSeekWithAFramePreviewChangeVolumeAndBrightnessAndDoubleTapToggles() throws Exception {
        File dir = Files.createTempDirectory("videos").toFile();
        // An eight-second video, long enough for a seek of several seconds.
        TestMedia.video(new File(dir, "g.mp4"), 8, 64, 48);
        Activity activity = play(dir, 0);
        click(activity, ViewIds.playButton); // paused, so the seek target is exact
        waitFor(activity, () -> !player(activity).isPlaying());
        double start = player(activity).getTimePos();
        // Playback has only just started, so the position is still near zero.
        assertTrue(start < 1.5);
        View holder = activity.findViewById(ViewIds.playerHoldView);
        int w = holder.getWidth(), h = holder.getHeight();

        // a swipe to the right: one second per step, with the time and a frame of that time
        ImageView preview = activity.findViewById(ViewIds.ivSeekLabel);
        String[] label = new String[1];
        // Starts in the left-middle area at 30% of the height and moves right 10 px per step for 4
        // steps; while the finger is down, the label must be 3 to 5 s of 8.
        swipe(holder, w * 0.3f, h * 0.3f, 10, 0, 4, () -> {
            assertTrue(shown(activity.findViewById(ViewIds.viewSeekLabel)));
            label[0] = text(activity, ViewIds.tvSeekLabel);
            assertTrue(label[0], label[0].matches("00:0[3-5] / 00:08"));
        });
        // A frame of the target time is shown in the preview.
        waitFor(activity, () -> preview.getDrawable() != null);
        // After the release, the position matches the time the label last showed, and it moved
        // more than two seconds.
        waitFor(activity, () -> label[0].startsWith(TimeFormatter.formatTime(player(activity).getTimePos())));
        assertTrue(player(activity).getTimePos() - start > 2);

        // right side up: volume, shown in the bar with the volume icons
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Starts at 90% of the width and moves 8 px up per step for 12 steps (96 px); the volume
        // must rise above the 5 set in device().
        swipe(holder, w * 0.9f, h * 0.6f, 0, -8, 12, null);
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > volume);
        ProgressBar level = activity.findViewById(ViewIds.pbBrightness);
        // The shared level bar shows the volume in percent, above the starting percentage.
        assertTrue(level.getProgress() > 100 * volume / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        assertEquals(R.drawable.ic_volume_on, resource(activity, ViewIds.ivBrightHigh));
        // right side down: the volume goes down again
        int raised = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        // The same stroke downward on the right lowers the volume again.
        swipe(holder, w * 0.9f, h * 0.3f, 0, 8, 12, null);
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) < raised);

        // left side down: brightness of the window
        swipe(holder, w * 0.1f, h * 0.3f, 0, 8, 12, null);
        float brightness = activity.getWindow().getAttributes().screenBrightness;
        assertTrue(brightness > 0 && brightness < 128 / 255f);
        assertEquals(Math.round(brightness * 100), level.getProgress());

        // double tap: play, and again: pause
        long t = SystemClock.uptimeMillis();
        // Playback was paused earlier, so two taps 150 ms apart in the centre start it again.
        tap(holder, t, w / 2f, h * 0.35f);
        tap(holder, t + 150, w / 2f, h * 0.35f);
        waitFor(activity, () -> player(activity).isPlaying());
    }

    @Test
    public void swipeZonesEdgesAndTheLockDecideWhatASwipeChanges() throws Exception {
        File dir = Files.createTempDirectory("videos").toFile();
        TestMedia.video(new File(dir, "z.mp4"), 4, 32, 32);
        Activity activity = play(dir, 0);
        View holder = activity.findViewById(ViewIds.playerHoldView);
        int w = holder.getWidth(), h = holder.getHeight();
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        float brightness = activity.getWindow().getAttributes().screenBrightness;
        // A vertical swipe in the middle band changes neither volume nor brightness.
        swipe(holder, w * 0.5f, h * 0.6f, 0, -8, 12, null); // middle band
        // A swipe starting 2 px from the left edge does not change brightness either.
        swipe(holder, 2, h * 0.6f, 0, -8, 12, null);        // from the left edge
        assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(brightness, activity.getWindow().getAttributes().screenBrightness, 0);
        // With the lock on, volume, brightness and seek swipes all have no effect.
        click(activity, ViewIds.btnPlayLock);
        swipe(holder, w * 0.9f, h * 0.6f, 0, -8, 12, null);
        swipe(holder, w * 0.1f, h * 0.3f, 0, 8, 12, null);
        double pos = player(activity).getTimePos();
        swipe(holder, w * 0.3f, h * 0.3f, 10, 0, 4, null);
        assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(brightness, activity.getWindow().getAttributes().screenBrightness, 0);
        assertFalse(shown(activity.findViewById(ViewIds.viewSeekLabel)));
        // Playback goes on, but less than a second passed, so the four-step seek swipe did not
        // move the position.
        assertTrue(player(activity).getTimePos() < pos + 1);
    }

    @Test
    public void optionsPanelSetsSpeedBrightnessVolumeRotationFlipSharesAndOpensPanels() throws Exception {
        File dir = Files.createTempDirectory("videos").toFile();
        File file = TestMedia.video(new File(dir, "o.mp4"), 4, 64, 48);
        Activity activity = play(dir, 0);
        openOptions(activity);

        // Progress 350 gives speed 1.5, shown as "x1.50".
        drag(activity.findViewById(ViewIds.playSpeedSeekBar), 350, null);
        assertEquals("x1.50", text(activity, ViewIds.setMultiTex));
        assertEquals(1.5, mpv(activity, "speed"), 1e-9);
        // Progress 30 on the brightness bar sets the window brightness to 0.3.
        drag(activity.findViewById(ViewIds.brightnessSeekBar), 30, null);
        assertEquals(0.3f, activity.getWindow().getAttributes().screenBrightness, 1e-6);
        drag(activity.findViewById(ViewIds.volumeSeekBar), 60, null);
        // The percentage is turned into volume steps rounded up; with a maximum of 10, progress 60
        // would give step 6.
        assertEquals((int) Math.ceil(60 / (100.0 / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC))), audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Rotation goes to mpv's video-rotate, and the button is marked selected.
        click(activity, ViewIds.rotate90);
        assertEquals(90, mpv(activity, "video-rotate"), 0);
        assertTrue(activity.findViewById(ViewIds.rotate90).isSelected());
        // The flips mirror the video view by setting its scale to -1 on each axis.
        click(activity, ViewIds.setFlipX);
        click(activity, ViewIds.setFlipY);
        assertEquals(-1f, player(activity).getView().getScaleX(), 0);
        assertEquals(-1f, player(activity).getView().getScaleY(), 0);

        // Share starts a chooser that wraps an ACTION_SEND whose stream points at the playing
        // file.
        click(activity, ViewIds.moreShare);
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith(file.getName()));

        click(activity, ViewIds.moreAudio);
        assertTrue(shown(activity.findViewById(ViewIds.audioTrackView)));
        // The back button closes the audio panel before the subtitle panel is opened.
        activity.findViewById(ViewIds.audioTrackView).findViewById(ViewIds.buttonBack).performClick();
        click(activity, ViewIds.moreSubtitle);
        assertTrue(shown(activity.findViewById(ViewIds.subtitleTrackView)));
    }

    @Test
    public void audioPanelListsAndSelectsTracksAndStepsTheDelay() throws Exception {
        File dir = Files.createTempDirectory("videos").toFile();
        TestMedia.video(new File(dir, "two.mp4"), 4, 64, 48, 2);
        Activity activity = play(dir, 0);
        openOptions(activity);
        click(activity, ViewIds.moreAudio);
        View panel = activity.findViewById(ViewIds.audioTrackView);
        // Three buttons, with the second selected at the start.
        List<String> names = streams(panel);
        assertEquals(names.toString(), 3, names.size());
        assertTrue(names.toString(), names.get(1).startsWith("*"));
        // Pressing the third button selects audio track id 2 and stores "2" as the item's audio
        // track.
        stream(panel, 2).performClick();
        waitFor(activity, () -> player(activity).getMpv().getLong("aid") == 2 && streams(panel).get(2).startsWith("*"));
        assertEquals("2", fragment(activity).getCurrentItem().getMeta().getAudioTrack());

        // Each step is 0.5 s: up, up, down gives 0.5 s.
        click(activity, ViewIds.audioDelayPlus);
        click(activity, ViewIds.audioDelayPlus);
        click(activity, ViewIds.audioDelayMinus);
        assertEquals("0.5s", text(activity, ViewIds.audioDelayTime));
        assertEquals(0.5, mpv(activity, "audio-delay"), 1e-9);
    }

    /** Under a locale that writes a decimal comma, so the labels must still parse back on each press. */
    @Test
    public void delaysStayWithinFifteenSecondsInHalfSecondSteps() throws Exception {
        Locale before = Locale.getDefault();
        // The German locale writes decimals with a comma; the default is restored in finally, so
        // later tests keep their locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            File dir = Files.createTempDirectory("videos").toFile();
            TestMedia.video(new File(dir, "d.mp4"), 2, 32, 32);
            Activity activity = play(dir, 0);
            // 32 steps of 0.5 s would be 16 s, but the delay stops at 15; the label still uses a
            // dot.
            for (int i = 0; i < 32; i++) click(activity, ViewIds.audioDelayPlus);
            assertEquals("15.0s", text(activity, ViewIds.audioDelayTime));
            assertEquals(15.0, mpv(activity, "audio-delay"), 1e-9);
            // 62 steps down would be -31 s, but the delay stops at -15.
            for (int i = 0; i < 62; i++) click(activity, ViewIds.subDelayMinus);
            assertEquals("-15.0s", text(activity, ViewIds.subDelayTime));
            assertEquals(-15.0, mpv(activity, "sub-delay"), 1e-9);
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void subtitlesAutoLoadSelectDelaySizePositionAndAddFromStorage() throws Exception {
        File dir = Files.createTempDirectory("videos").toFile();
        TestMedia.video(new File(dir, "film.mp4"), 4, 64, 48, 2);
        // The .srt shares the video's base name; other.ass and the hidden .srt do not.
        Files.write(new File(dir, "film.srt").toPath(), "1\n00:00:00,000 --> 00:00:03,000\nHello\n".getBytes());
        Files.write(new File(dir, "other.ass").toPath(), "[Script Info]\n".getBytes());
        Files.write(new File(dir, ".hidden.srt").toPath(), "1\n".getBytes());
        new File(dir, "more").mkdir();
        Activity activity = play(dir, 0);
        View panel = activity.findViewById(ViewIds.subtitleTrackView);
        // the subtitle beside the video is loaded, not selected
        waitFor(activity, () -> player(activity).getSubtitleTracks().size() == 1);
        assertEquals(new File(dir, "film.srt").getPath(), player(activity).getSubtitleTracks().get(0).getExternalFilename());
        // The subtitle font is copied from assets into the config directory; the lengths are
        // compared through available() on the asset stream.
        File font = new File(AppConstants.INSTANCE.getConfigDir(), "subfont.ttf");
        assertEquals(app.getAssets().open("font.ttf").available(), font.length());

        openOptions(activity);
        click(activity, ViewIds.moreSubtitle);
        List<String> names = streams(panel);
        // Two buttons: the first selected at the start, and the second for film.srt, which is
        // loaded but not selected.
        assertEquals(names.toString(), 2, names.size());
        assertTrue(names.toString(), names.get(0).startsWith("*"));
        stream(panel, 1).performClick();
        // Pressing the second button sets sid to 1 and stores the .srt path as the item's subtitle
        // track.
        waitFor(activity, () -> player(activity).getMpv().getLong("sid") == 1 && streams(panel).get(1).startsWith("*"));
        assertEquals(new File(dir, "film.srt").getPath(), fragment(activity).getCurrentItem().getMeta().getSubtitleTrack());

        click(activity, ViewIds.subDelayPlus);
        assertEquals("0.5s", text(activity, ViewIds.subDelayTime));
        assertEquals(0.5, mpv(activity, "sub-delay"), 1e-9);

        // size and position start from the player settings and are kept there
        SeekBar size = activity.findViewById(ViewIds.fontSizeSeek);
        SeekBar position = activity.findViewById(ViewIds.subPosSeek);
        // The sliders start at 55 and 0, taken from the player settings.
        assertEquals(55, size.getProgress());
        assertEquals(0, position.getProgress());
        drag(size, 40, null);
        // Position 20 becomes sub-pos 80, while the size value is passed on unchanged; both are
        // also saved in PlayerSettings.
        drag(position, 20, null);
        assertEquals(40, mpv(activity, "options/sub-font-size"), 0);
        assertEquals(80, mpv(activity, "sub-pos"), 0);
        assertEquals(40, PlayerSettings.INSTANCE.getInt(PlayerSettings.PrefKey.Companion.getSubTextSize(), 0));
        assertEquals(80, PlayerSettings.INSTANCE.getInt(PlayerSettings.PrefKey.Companion.getSubPos(), 0));

        // add subtitle: storage permission first, then the picker of the video's folder
        click(activity, ViewIds.btnAddSubtitle);
        // The first press only asks for storage permission; the grant is then delivered by hand
        // with request code 257.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(257, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
        idle(activity, 100);
        DialogFragment picker = (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("subPicker");
        assertNotNull(picker);
        RecyclerView files = picker.requireView().findViewById(ViewIds.rvFiles);
        // Three entries: the other subtitle files and the folder; the hidden file and the video
        // are left out.
        waitFor(activity, () -> files.getAdapter() != null && files.getAdapter().getItemCount() == 3 && files.getChildCount() == 3);
        List<String> listed = new ArrayList<>();
        View other = null;
        for (int i = 0; i < files.getChildCount(); i++) {
            listed.add(((TextView) files.getChildAt(i).findViewById(android.R.id.title)).getText().toString());
            if (listed.get(i).equals("other.ass")) other = files.getChildAt(i);
        }
        // Sorted because the test does not check the picker's own order.
        listed.sort(null);
        assertEquals(List.of("film.srt", "more", "other.ass"), listed);
        other.performClick();
        // Picking other.ass adds a second track, selects it as sid 2 and closes the picker.
        waitFor(activity, () -> player(activity).getSubtitleTracks().size() == 2 && player(activity).getMpv().getLong("sid") == 2);
        assertFalse(picker.isAdded());

        // the next player starts with the stored size and position
        Activity next = play(dir, 0);
        assertEquals(40, mpv(next, "sub-font-size"), 0);
        assertEquals(80, mpv(next, "sub-pos"), 0);
    }
}
