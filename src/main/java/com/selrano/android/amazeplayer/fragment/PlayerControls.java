/*
 * Drives an on-screen player control bar. Button clicks and slider drags go to the player
 * fragment, the player's state refreshes the slider and time label, and the bar fades in and out,
 * hiding itself after five seconds without interaction. The delegate is held weakly. When it is a
 * VideoPlayerFragment, it also supplies the player, the fit mode and the activity. A Handler
 * message, posted by scheduleAutoHide and removed by cancelAutoHide, carries the pending hide, and
 * the delegate can still veto it in hideIfAllowed. From touch start to touch stop the seeking flag
 * is set, and updateProgress then reads the slider instead of the player.
 */
package com.selrano.android.amazeplayer.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.selrano.android.amazeplayer.R;
import com.selrano.android.amazeplayer.ViewIds;
import com.selrano.android.amazeplayer.util.ViewUtils;
import com.selrano.android.player.PlayerCore;

import common.utils.core.app.AppContextHolder;

import java.lang.ref.WeakReference;

import kotlin.NoWhenBranchMatchedException;

public final class PlayerControls implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

  /**
   * Message code for the delayed hide; ControlsHandler acts only on this code.
   */
  private static final int HIDE_AUTO = 257;
  private static final long AUTO_HIDE_DELAY_MS = 5000L;

  /**
   * True while the user drags the slider, so the label follows the thumb and not the playing
   * position.
   */
  private boolean seeking;
  private final View view;
  private final int playDrawable;
  private final int pauseDrawable;
  private final ControlsHandler handler;
  /**
   * Held weakly so the controls do not keep the delegate alive; every use checks for a cleared
   * reference.
   */
  private WeakReference<PlaybackCallbacks> delegate;

  /**
   * Runs the delayed hide and holds the controls weakly, so a queued message does not keep them
   * reachable.
   */
  private static final class ControlsHandler extends Handler {

    private final WeakReference<PlayerControls> controlsRef;

    public ControlsHandler(PlayerControls mc) {
      this.controlsRef = new WeakReference<>(mc);
    }

    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case HIDE_AUTO: {
          PlayerControls mc = controlsRef.get();
          if (mc != null) {
            mc.hideIfAllowed();
          }
          break;
        }
      }
    }
  }

  public PlayerControls(View view, PlaybackCallbacks delegate) {
    this.view = view;
    playDrawable = R.drawable.ic_play;
    pauseDrawable = R.drawable.ic_pause;
    handler = new ControlsHandler(this);
    this.delegate = new WeakReference<>(delegate);
    // set-up listeners
    ((ImageView) this.view.findViewById(ViewIds.playPrevButton)).setOnClickListener(this);
    ((ImageView) this.view.findViewById(ViewIds.playNextButton)).setOnClickListener(this);
    ((ImageView) this.view.findViewById(ViewIds.playButton)).setOnClickListener(this);
    ((ImageView) this.view.findViewById(ViewIds.btnPlaylist)).setOnClickListener(this);
    ((ImageView) this.view.findViewById(ViewIds.btnScaleMode)).setOnClickListener(this);
    ((AppCompatSeekBar) this.view.findViewById(ViewIds.mediaSlider)).setOnSeekBarChangeListener(this);

    // add listener
    this.view.setOnSystemUiVisibilityChangeListener(
        visibility -> {
          // sync with system UI visibility
          if (visibility == View.SYSTEM_UI_FLAG_VISIBLE && !ViewUtils.isHidden(PlayerControls.this.getView())) {
            // Brings the bar back when the system bars reappear while the controls view itself is
            // not hidden.
            show();
          }
        });
  }

  private void cancelAutoHide() {
    handler.removeMessages(HIDE_AUTO);
  }

  /**
   * Steps the fit mode to the next enum constant, wrapping from the last constant back to fit,
   * then updates the button icon and restarts the auto-hide. It does nothing when there is no
   * fragment or the duration is not positive.
   */
  private void cycleScaleMode() {
    final VideoPlayerFragment fragment = getPlayerFragment();
    if (fragment == null) {
      return;
    }
    final PlayerCore player = fragment.getPlayer();
    if ((player != null ? player.getDuration() : 0d) <= 0) {
      return;
    }
    fragment.setFitMode(
        fragment.getFitMode().ordinal() < VideoPlayerFragment.FitMode.values().length - 1
            ? VideoPlayerFragment.FitMode.values()[fragment.getFitMode().ordinal() + 1]
            : VideoPlayerFragment.FitMode.fit);
    ImageView scaleMode = view.findViewById(ViewIds.btnScaleMode);
    if (scaleMode != null) {
      scaleMode.setImageResource(
          getDrawableForMode(fragment.getFitMode()));
    }
    scheduleAutoHide();
  }

  /**
   * Maps each fit mode to its button icon; an unmatched value throws.
   */
  private static int getDrawableForMode(VideoPlayerFragment.FitMode mode) {
    switch (mode) {
      case fit:
        return R.drawable.ic_scale_mode_fit;
      case fill:
        return R.drawable.ic_scale_mode_fill;
      case aspect43:
        return R.drawable.ic_scale_mode_43;
      case aspect54:
        return R.drawable.ic_scale_mode_54;
      case aspect169:
        return R.drawable.ic_scale_mode_169;
      default:
        throw new NoWhenBranchMatchedException();
    }
  }

  private PlayerCore getPlayer() {
    VideoPlayerFragment fragment = getPlayerFragment();
    return fragment != null ? fragment.getPlayer() : null;
  }

  /**
   * Null when the delegate is gone or is not a VideoPlayerFragment; the navigation buttons then do
   * nothing.
   */
  private VideoPlayerFragment getPlayerFragment() {
    Object target = this.delegate.get();
    return target instanceof VideoPlayerFragment ? (VideoPlayerFragment) target : null;
  }

  private void skipToNext() {
    VideoPlayerFragment fragment = getPlayerFragment();
    if (fragment != null) {
      fragment.playNext();
    }
    scheduleAutoHide();
  }

  private void onPlayClicked() {
    scheduleAutoHide();
    togglePlayback();
  }

  private void skipToPrevious() {
    VideoPlayerFragment fragment = getPlayerFragment();
    if (fragment != null) {
      fragment.playPrevious();
    }
    scheduleAutoHide();
  }

  /**
   * Cancelling first keeps at most one hide pending, so each call restarts the full five-second
   * wait.
   */
  private void scheduleAutoHide() {
    cancelAutoHide();
    handler.sendEmptyMessageDelayed(HIDE_AUTO, AUTO_HIDE_DELAY_MS);
  }

  public View getView() {
    return view;
  }

  /**
   * The slider works in milliseconds: a 90.5 s duration sets max 90500. While seeking, the label
   * shows the slider's time. Otherwise only calls with fromPlayer true read the player's time and
   * move the slider; other calls update only max and the enabled state.
   */
  public void updateProgress(boolean fromPlayer) {
    PlayerCore player = getPlayer();
    if (player == null) {
      return;
    }

    double duration = player.getDuration();
    SeekBar mediaSlider = view.findViewById(ViewIds.mediaSlider);

    mediaSlider.setEnabled(duration > 0);
    // Written as a negated comparison so that a NaN duration also stops here.
    if (!(duration > 0)) {
      return;
    }

    mediaSlider.setMax((int) (duration * 1000));
    double time;
    if (seeking) {
      int value = ((SeekBar) this.view.findViewById(ViewIds.mediaSlider)).getProgress();
      time = value / 1000d;
    } else if (!fromPlayer) {
      return;
    } else {
      time = player.getTimePos();
      mediaSlider.setProgress((int) (time * 1000));
    }
    ((TextView) this.view.findViewById(ViewIds.playDurationLabel))
        .setText(TimeFormatter.formatTime(time) + "/" + TimeFormatter.formatTime(duration));
  }

  /**
   * The delegate may veto the hide; with no delegate, the bar hides.
   */
  public void hideIfAllowed() {
    PlaybackCallbacks callbacks = this.delegate.get();
    if (callbacks != null && !callbacks.isHideAllowed()) {
      return;
    }
    hide();
  }

  /**
   * Fades out over 250 ms and marks the view gone only when the fade ends. Fullscreen is applied
   * to the activity immediately.
   */
  public void hide() {
    this.view
        .animate()
        .alpha(0.0f)
        .setDuration(250)
        .setListener(
            new AnimatorListenerAdapter() {
              @Override
              public void onAnimationEnd(Animator anim) {
                AppContextHolder.gone(PlayerControls.this.getView());
              }
            })
        .start();

    VideoPlayerFragment fragment = this.getPlayerFragment();
    if (fragment != null) {
      FragmentActivity activity = fragment.getActivity();
      if (activity != null) {
        ViewUtils.setFullscreen(activity);
      }
    }
  }

  /**
   * setProgress reports fromUser as false, so onProgressChanged ignores it and the player is not
   * seeked.
   */
  public void seekToEnd() {
    SeekBar mediaSlider = view.findViewById(ViewIds.mediaSlider);
    mediaSlider.setProgress(mediaSlider.getMax());
  }

  /**
   * Restores the play icon and the placeholder label and enables the slider; its max and progress
   * are left unchanged.
   */
  public void resetUi() {
    ((ImageView) view.findViewById(ViewIds.playButton)).setImageResource(playDrawable);
    SeekBar mediaSlider = view.findViewById(ViewIds.mediaSlider);
    mediaSlider.setEnabled(true);
    ((TextView) view.findViewById(ViewIds.playDurationLabel)).setText("--:--/--:--");
  }

  /**
   * When the delegate forbids showing, this returns without restarting the timer. When the
   * controls are locked, the bar stays as it is, but the auto-hide is still rescheduled.
   */
  public void show() {
    PlaybackCallbacks callbacks = this.delegate.get();
    if (callbacks != null && !callbacks.isShowAllowed()) {
      return;
    }

    boolean controlsLocked = false;
    callbacks = this.delegate.get();
    if (callbacks != null) {
      controlsLocked = callbacks.isControlsLocked();
    }

    if (!controlsLocked) {
      // The view is made visible before the fade-in so the fade can be seen. setListener(null)
      // removes the gone-on-end listener that hide() installed, which would otherwise hide the
      // view when this fade finishes.
      AppContextHolder.show(this.view);
      this.view.animate().alpha(1.0f).setDuration(250).setListener(null).start();

      Fragment fragment = this.getPlayerFragment();
      if (fragment != null) {
        FragmentActivity activity = fragment.getActivity();
        if (activity != null) {
          ViewUtils.showSystemUi(activity);
        }
      }
    }
    scheduleAutoHide();
  }

  /**
   * The controls count as hidden only when this bar and the lock button in the fragment's view are
   * both fully transparent; in every other state a tap tries to hide them.
   */
  public void toggleControls() {
    VideoPlayerFragment playerFragment = this.getPlayerFragment();
    if (playerFragment == null || playerFragment.getView() == null) {
      return;
    }
    View playerView = playerFragment.getView();
    boolean lockButtonHidden = playerView.findViewById(ViewIds.btnPlayLock).getAlpha() == 0.0f;
    boolean controlsHidden = this.view.getAlpha() == 0.0f && lockButtonHidden;
    if (controlsHidden) {
      show();
    } else {
      hideIfAllowed();
    }
  }

  /**
   * Does nothing while the delegate reports play as locked; otherwise switches between pause and
   * play. updatePlayIcon changes the icon; this method does not.
   */
  public void togglePlayback() {
    boolean playLocked = false;
    PlaybackCallbacks callbacks = this.delegate.get();
    if (callbacks != null) {
      playLocked = callbacks.isPlayLocked();
    }
    if (playLocked) {
      return;
    }
    PlayerCore player = this.getPlayer();
    if (player != null) {
      if (player.isPlaying()) {
        player.pausePlayback();
      } else {
        player.play();
      }
    }
  }

  public void updatePlayIcon() {
    PlayerCore player = this.getPlayer();
    boolean playing = player != null && player.isPlaying();
    ((ImageView) this.view.findViewById(ViewIds.playButton))
        .setImageResource(playing ? pauseDrawable : playDrawable);
  }

  @Override
  public void onClick(View v) {
    // Play, previous and next restart the auto-hide timer. Scale mode restarts it only when it
    // actually changes the mode, and the playlist button never does.
    switch (v.getId()) {
      case R.id.playButton:
        onPlayClicked();
        break;
      case R.id.playPrevButton:
        skipToPrevious();
        break;
      case R.id.playNextButton:
        skipToNext();
        break;
      case R.id.btnScaleMode:
        cycleScaleMode();
        break;
      case R.id.btnPlaylist:
        VideoPlayerFragment fragment = getPlayerFragment();
        if (fragment != null) {
          fragment.openPlayList();
        }
        break;
      default:
        break;
    }
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    // Only user drags count. Progress is in milliseconds, so 12345 previews 12.345 s, and the
    // label then follows the slider because seeking is true.
    if (!fromUser) {
      return;
    }
    PlaybackCallbacks callbacks = this.delegate.get();
    if (callbacks != null) {
      callbacks.previewSeek(progress / 1000d);
    }
    this.updateProgress(true);
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
    // Cancelling the auto-hide keeps the bar on screen for the whole drag.
    this.cancelAutoHide();
    this.seeking = true;
    PlaybackCallbacks callbacks = this.delegate.get();
    if (callbacks != null) {
      callbacks.beginSeek();
    }
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
    // show() restarts the auto-hide first. The final slider position is then committed in seconds,
    // and seeking is cleared last.
    show();
    PlaybackCallbacks callbacks = this.delegate.get();
    if (callbacks != null) {
      callbacks.commitSeek(seekBar.getProgress() / 1000d);
    }
    this.seeking = false;
  }
}
