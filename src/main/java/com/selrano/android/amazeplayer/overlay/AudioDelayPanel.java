/*
 * Lets the user shift audio timing in fixed half-second steps and pick an audio track for the
 * player held by the hosting fragment. The plus and minus buttons read the current value back from
 * the on-screen label, change it, write the new text and send the same value to the player, so the
 * label is the only place the delay is kept. Track lists arrive over RxBus on the main thread and
 * are handed to the parent panel with a leading none entry.
 */
package com.selrano.android.amazeplayer.overlay;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import com.selrano.android.amazeplayer.R;
import com.selrano.android.amazeplayer.ViewIds;
import com.selrano.android.amazeplayer.fragment.VideoPlayerFragment;
import com.selrano.android.amazeplayer.ui.SafeAreaConstraintLayout;
import com.selrano.android.amazeplayer.util.ViewUtils;
import com.selrano.android.player.PlayerCore;
import com.selrano.android.player.TrackInfo;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;

import java.util.List;
import java.util.Locale;

public final class AudioDelayPanel extends StreamListPanel {

    private final TextView delayTimeView;

    /**
     * Amount each press adds to or removes from the shown delay.
     */
    private final double delayStep = 0.5;

    /**
     * Bound in both directions: results below -15.0 or above 15.0 are rejected, while exactly
     * -15.0 and 15.0 are allowed.
     */
    private final double maxDelay = 15.0;

    public AudioDelayPanel(View view, VideoPlayerFragment playerFragment) {
        super(view, playerFragment);

        delayTimeView = getView().findViewById(ViewIds.audioDelayTime);

        ((SafeAreaConstraintLayout) getView().findViewById(ViewIds.buttonBack)).setOnClickListener(
                view1 -> onBackClicked(AudioDelayPanel.this)
        );

        ((ImageView) getView().findViewById(ViewIds.audioDelayPlus)).setOnClickListener(
                view1 -> onDelayButtonClicked(AudioDelayPanel.this, view1)
        );

        ((ImageView) getView().findViewById(ViewIds.audioDelayMinus)).setOnClickListener(
                view1 -> onDelayButtonClicked(AudioDelayPanel.this, view1)
        );
    }

    private void adjustDelay(View button) {
        // The label is passed through ViewUtils.stripNonNumeric and parsed; if parsing fails the
        // press does nothing.
        Double delay = StringsKt.toDoubleOrNull(ViewUtils.stripNonNumeric(delayTimeView.getText().toString()));
        if (delay == null) return;
        double percept = delay;
        switch (button.getId()) {
            case R.id.audioDelayMinus: {
                percept -= delayStep;
                if (percept < -maxDelay) return;
            } break;
            case R.id.audioDelayPlus: {
                percept += delayStep;
                // At 14.5 a plus press gives 15.0, which is kept; at 15.0 it gives 15.5, so the
                // method returns before touching the label or the player.
                if (percept > maxDelay) return;
            } break;
            // Any other view id leaves the label and the player unchanged.
            default: return;
        }
        // Locale.US keeps the decimal separator a dot whatever the device locale, since the next
        // press parses this text back.
        delayTimeView.setText(String.format(Locale.US, "%.1fs", percept));
        PlayerCore player = getPlayer();
        if (player != null) {
            player.setAudioDelay(percept);
        }
    }

    public static void onBackClicked(AudioDelayPanel panel) {
        panel.goBack();
    }

    public static void onDelayButtonClicked(AudioDelayPanel panel, View delayButton) {
        panel.adjustDelay(delayButton);
    }

    private void goBack() {
        VideoPlayerFragment fragment = getFragment();
        if (fragment != null) {
            fragment.showPanel(PlaybackOptionsPanel.class);
        }
    }

    /**
     * Only the label is reset to zero; the player's delay is not changed here.
     */
    public final void resetDelayText() {
        delayTimeView.setText("0s");
    }

    @Override
    public TrackInfo currentStream() {
        // Null when no player is reachable through the fragment.
        PlayerCore player = getPlayer();
        return player != null ? player.getTrack(TrackInfo.TrackType.audio) : null;
    }

    @Override
    @Subscribe(
            tags = {
                    @Tag("com.selrano.android.player.apTracklistChanged")
            },
            thread = EventThread.MAIN_THREAD
    )
    public void updateTracks(PlayerCore player) {
        // Events for any other player instance are ignored.
        if (!player.equals(this.getPlayer())) return;
        // The none track goes first, so position 0 of the stream list is always that entry and the
        // real audio tracks follow it.
        List<TrackInfo> list = CollectionsKt.mutableListOf(new TrackInfo[]{TrackInfo.Companion.createNoneAudioTrack()});
        list.addAll(player.getAudioTracks());
        setStreams(list);
    }
}
