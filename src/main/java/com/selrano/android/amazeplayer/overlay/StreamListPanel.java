/*
 * Lists a player's tracks as a column of selectable text buttons and switches to the one the user
 * taps. Subclasses supply the current track through currentStream and can veto switching through
 * isSwitchAllowed. setStreams stores the list and rebuilds the buttons, each tagged with its
 * TrackInfo. A click marks that button selected and starts a worker thread, which sets the track
 * on the player core and saves the choice in the current item's meta and, through
 * PlayerDao.updateVideo with a TrackPreferenceWriter, under the item's cache key.
 */
package com.selrano.android.amazeplayer.overlay;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import kotlin.Unit;
import kotlin.concurrent.ThreadsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.ranges.RangesKt;

import com.selrano.android.amazeplayer.R;
import com.selrano.android.amazeplayer.database.PlayerDao;
import com.selrano.android.amazeplayer.fragment.VideoPlayerFragment;
import com.selrano.android.amazeplayer.item.PlayableItem;
import com.selrano.android.amazeplayer.item.VideoMeta;
import com.selrano.android.player.PlayerCore;
import com.selrano.android.player.TrackInfo;
import common.utils.core.app.AppContextHolder;

import org.jetbrains.annotations.NotNull;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class StreamListPanel extends FragmentBoundPanel implements View.OnClickListener {
    /**
     * Holds only buttons made by createStreamButton, so onClick can treat every child as a
     * selectable button.
     */
    private final ViewGroup container;

    /**
     * Null until setStreams is called; a null list leaves the container empty.
     */
    private List<TrackInfo> streams;

    public abstract TrackInfo currentStream();

    /**
     * Checked twice per switch: on the UI thread before the selection changes, and again on the
     * worker thread before the player is touched.
     */
    public boolean isSwitchAllowed() {
        return true;
    }

    private final void selectTrack(String value, TrackInfo.TrackType trackType) {
        // Runs on the worker thread and stops silently if the fragment is gone or the current item
        // has no meta. Audio choices go to the meta's audio track and subtitle choices to its
        // subtitle track. The stored key is v_audio for audio and v_sub for every other type.
        WeakReference<VideoPlayerFragment> fragmentRef = getFragmentRef();
        if (fragmentRef != null) {
            VideoPlayerFragment fragment = fragmentRef.get();
            if (fragment != null) {
                Intrinsics.checkExpressionValueIsNotNull(fragment, "this.moviePlayer?.get() ?: return");
                PlayableItem item = fragment.getCurrentItem();
                if ((item != null ? item.getMeta() : null) != null) {
                    if (trackType == TrackInfo.TrackType.audio) {
                        VideoMeta meta = item.getMeta();
                        if (meta != null) {
                            meta.setAudioTrack(value);
                        }
                    }
                    if (trackType == TrackInfo.TrackType.sub) {
                        VideoMeta meta2 = item.getMeta();
                        if (meta2 != null) {
                            meta2.setSubtitleTrack(value);
                        }
                    }
                    PlayerDao.instance.updateVideo(item.asInfo().getCacheKey(), new TrackPreferenceWriter(trackType == TrackInfo.TrackType.audio ? "v_audio" : "v_sub", value));
                }
            }
        }
    }

    private final TextView createStreamButton() {
        // Width is match_parent (-1) and height wrap_content (-2); text is 15sp (unit 2) and
        // centered (gravity 17), with 10dp vertical padding and at most two lines. Clicks route to
        // this panel's onClick.
        TextView button = new TextView(getView().getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
        button.setTextColor(ContextCompat.getColorStateList(getView().getContext(), R.color.track_button_text_color));
        button.setPadding(0, AppContextHolder.dpToPx(10), 0, AppContextHolder.dpToPx(10));
        button.setTextSize(2, 15.0f);
        button.setLayoutParams(layoutParams);
        button.setGravity(17);
        button.setOnClickListener(this);
        button.setMaxLines(2);
        return button;
    }

    private void rebuildButtons() {
        // Clearing first keeps repeated setStreams calls from stacking buttons. A button is
        // selected when its track id equals the current track's id. With no current track, the
        // comparison is against 0, so a track with id 0 would show as selected.
        this.container.removeAllViews();
        List<TrackInfo> item = this.streams;
        if (item != null) {
            TrackInfo current = currentStream();
            for (int i : RangesKt.until(0, item.size())) {
                TrackInfo item2 = item.get(i);
                TextView button = createStreamButton();
                this.container.addView(button);
                button.setSelected(item2.getId() == (current != null ? current.getId() : 0));
                button.setText(item2.getSummary());
                button.setTag(item2);
            }
        }
    }

    /**
     * Replaces the list and rebuilds the buttons at once; because rebuilding touches views, this
     * must run on the thread that owns them.
     */
    public final void setStreams(List<TrackInfo> list) {
        this.streams = list;
        rebuildButtons();
    }

    public StreamListPanel(@NotNull View view, @NotNull VideoPlayerFragment videoPlayerFragment) {
        super(view, videoPlayerFragment);
        Intrinsics.checkParameterIsNotNull(view, "view");
        Intrinsics.checkParameterIsNotNull(videoPlayerFragment, "playerFragment");
        View findViewById = view.findViewById(R.id.streamsContainer);
        Intrinsics.checkExpressionValueIsNotNull(findViewById, "view.findViewById(R.id.streamsContainer)");
        this.container = (ViewGroup) findViewById;
    }

    public void onClick(@NotNull View btn) {
        Intrinsics.checkParameterIsNotNull(btn, "btn");
        // Clicking the button that is already selected, or any button while switching is not
        // allowed, does nothing.
        if (!btn.isSelected() && isSwitchAllowed()) {
            // Radio-style selection: the tapped button becomes the only selected child.
            for (int i : RangesKt.until(0, this.container.getChildCount())) {
                View child = this.container.getChildAt(i);
                Intrinsics.checkExpressionValueIsNotNull(child, "child");
                child.setSelected(Intrinsics.areEqual(child, btn));
            }
            Object tag = btn.getTag();
            // A tag that is not a TrackInfo still moves the selection but starts no switch.
            Object asTrackInfo = tag instanceof TrackInfo ? tag : null;
            final TrackInfo track = (TrackInfo) asTrackInfo;
            if (asTrackInfo != null) {
                // The task runs on a new thread that is started at once, is non-daemon and keeps
                // the default priority (-1 leaves it unchanged), so the player call and the
                // database write stay off the UI thread.
                final class SwitchTrackTask extends Lambda implements Function0 {
                    SwitchTrackTask() {
                        super(0);
                    }

                    @Override
                    public Object invoke() {
                        switchTrack();
                        return Unit.INSTANCE;
                    }

                    public final void switchTrack() {
                        // isSwitchAllowed is checked again on the worker thread, when the task
                        // runs.
                        if (!StreamListPanel.this.isSwitchAllowed()) {
                            return;
                        }
                        PlayerCore player = StreamListPanel.this.getPlayer();
                        if (player != null) {
                            player.setTrackId(track.getId(), track.getType());
                        }
                        // The saved value is the track's external filename when present, otherwise
                        // its id as text; for example, id 3 with no external file saves "3".
                        String id = String.valueOf(track.getId());
                        String externalPath = track.getExternalFilename();
                        String value = externalPath != null ? externalPath : id;
                        StreamListPanel.this.selectTrack(value, track.getType());
                    }
                }
                // Switch the track on a background thread
                ThreadsKt.thread(true, false, null, null, -1, new SwitchTrackTask());
            }
        }
    }
}
