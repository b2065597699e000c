/*
 * Shows the hosting fragment's playlist in a RecyclerView and the fragment's loop mode as an icon
 * plus label. The adapter holds no data of its own: count and items are read from the fragment on
 * every call, and the row matching the fragment's current index is drawn selected. Tapping a row
 * asks the fragment to play that index and close its drawers; tapping the mode text or icon cycles
 * the fragment's loop mode and redraws it. Callers use refreshItems when the playing index moves
 * and refreshVideoList when the whole list or mode may have changed.
 */
package com.selrano.android.amazeplayer.overlay;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.text.StringsKt;

import com.selrano.android.amazeplayer.R;
import com.selrano.android.amazeplayer.ViewIds;
import com.selrano.android.amazeplayer.ui.viewholder.MediaItemViewHolder;
import com.selrano.android.amazeplayer.fragment.VideoPlayerFragment;
import com.selrano.android.amazeplayer.item.PlayableItem;
import com.selrano.android.amazeplayer.ui.SafeAreaRecyclerView;
import com.selrano.android.amazeplayer.util.ViewUtils;

import common.utils.core.app.AppContextHolder;

import java.lang.ref.WeakReference;
import java.util.List;

public final class VideoListPanel extends FragmentBoundPanel implements View.OnClickListener {

    /**
     * The mode label and its icon both use this panel as their click listener, so either tap
     * reaches the same handler.
     */
    public VideoListPanel(View view, VideoPlayerFragment playerFragment) {
        super(view, playerFragment);
        ((SafeAreaRecyclerView) view.findViewById(ViewIds.rvPlayList))
                .setLayoutManager(new LinearLayoutManager(AppContextHolder.getApp(this)));
        ((SafeAreaRecyclerView) view.findViewById(ViewIds.rvPlayList)).setAdapter(new VideoListAdapter());
        ((TextView) view.findViewById(ViewIds.videoListMode)).setOnClickListener(this);
        ((ImageView) view.findViewById(ViewIds.videoListModeImage)).setOnClickListener(this);
    }

    /**
     * Returns early when no fragment is reachable; loop modes other than the three handled leave
     * the icon and label as they were.
     */
    private void updateModeView() {
        WeakReference<VideoPlayerFragment> fragmentRef = getFragmentRef();
        if (fragmentRef == null) return;
        VideoPlayerFragment fragment = fragmentRef.get();
        if (fragment == null) return;
        switch (fragment.getLoopMode()) {
            case circle:
                ((ImageView) getView().findViewById(ViewIds.videoListModeImage))
                        .setImageResource(R.drawable.ic_loop_circle);
                ((TextView) getView().findViewById(ViewIds.videoListMode))
                        .setText(AppContextHolder.getApp(this).getText(R.string.circle_mode));
                break;
            case shuffle:
                ((ImageView) getView().findViewById(ViewIds.videoListModeImage))
                        .setImageResource(R.drawable.ic_loop_shuffle);
                ((TextView) getView().findViewById(ViewIds.videoListMode))
                        .setText(AppContextHolder.getApp(this).getString(R.string.shuffle_mode));
                break;
            case single:
                ((ImageView) getView().findViewById(ViewIds.videoListModeImage))
                        .setImageResource(R.drawable.ic_loop_single);
                ((TextView) getView().findViewById(ViewIds.videoListMode))
                        .setText(AppContextHolder.getApp(this).getString(R.string.single_mode));
                break;
            default:
                break;
        }
    }

    /**
     * Rows get this adapter as their click listener, and each bound row carries its position as
     * its tag, which onClick reads back.
     */
    public final class VideoListAdapter extends RecyclerView.Adapter<MediaItemViewHolder>
            implements View.OnClickListener {

        @Override
        public MediaItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_list, parent, false);
            MediaItemViewHolder holder = new MediaItemViewHolder(view);
            holder.itemView.setOnClickListener(this);
            holder.setPlaceholderTint(Color.parseColor("#353535"));
            TextView titleView = holder.getTitleView();
            if (titleView != null) {
                titleView.setTextColor(ContextCompat.getColorStateList(
                        view.getContext(), R.color.track_button_text_color));
            }
            ImageView iconView = holder.getIconView();
            if (iconView != null) {
                iconView.setBackgroundResource(R.drawable.item_video_thumb_background_dark);
            }
            return holder;
        }

        @Override
        public int getItemCount() {
            // Zero when the fragment is gone or has no playlist, so the list is then empty.
            VideoPlayerFragment fragment = VideoListPanel.this.getFragment();
            if (fragment != null) {
                List<PlayableItem> playlist = fragment.getPlaylist();
                if (playlist != null) {
                    return playlist.size();
                }
            }
            return 0;
        }

        @Override
        public void onBindViewHolder(MediaItemViewHolder holder, int position) {
            VideoPlayerFragment fragment = VideoListPanel.this.getFragment();
            List<PlayableItem> playlist = fragment != null ? fragment.getPlaylist() : null;
            // The item stays null when the fragment or its playlist is unavailable, and that null
            // is passed to bind.
            PlayableItem item = playlist != null ? playlist.get(position) : null;
            WeakReference<VideoPlayerFragment> fragmentRef = VideoListPanel.this.getFragmentRef();
            VideoPlayerFragment current = fragmentRef != null ? fragmentRef.get() : null;
            // Only the row whose position equals the fragment's current index is marked selected,
            // which sets the title's selected state for the color state list applied in
            // onCreateViewHolder.
            boolean selected = current != null && position == current.getCurrentIndex();
            TextView titleView = holder.getTitleView();
            if (titleView != null) {
                titleView.setSelected(selected);
            }
            holder.bind(item);
            // Position is stored as an Integer tag; onClick parses it back through toString.
            holder.itemView.setTag(Integer.valueOf(position));
        }

        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag == null) return;
            // A tag that does not parse as an integer ends the click with no effect.
            Integer parsed = StringsKt.toIntOrNull(tag.toString());
            if (parsed == null) return;
            int index = parsed;
            VideoPlayerFragment fragment = VideoListPanel.this.getFragment();
            // Tapping the row already at the current index does nothing, so playIndex is not
            // called for it and the drawers stay open.
            if (fragment != null && fragment.getCurrentIndex() == index) return;
            VideoPlayerFragment target = VideoListPanel.this.getFragment();
            if (target != null) {
                // Playback is requested before the drawers close; each step fetches the fragment
                // again and is skipped if it is gone.
                target.playIndex(index);
            }
            VideoPlayerFragment owner = VideoListPanel.this.getFragment();
            if (owner != null) {
                owner.closeDrawers();
            }
        }
    }

    public final void refreshItems(int oldIndex, int newIndex) {
        // Skipped while the panel's view is hidden or when the index did not move; a move from 2
        // to 5 rebinds only rows 2 and 5, clearing the old highlight and drawing the new one.
        if (!ViewUtils.isHidden(getView()) && oldIndex != newIndex) {
            RecyclerView.Adapter adapter = ((SafeAreaRecyclerView) getView().findViewById(ViewIds.rvPlayList)).getAdapter();
            if (adapter != null) {
                adapter.notifyItemChanged(oldIndex);
            }
            RecyclerView.Adapter adapter1 = ((SafeAreaRecyclerView) getView().findViewById(ViewIds.rvPlayList)).getAdapter();
            if (adapter1 != null) {
                adapter1.notifyItemChanged(newIndex);
            }
        }
    }

    public final void refreshVideoList() {
        updateModeView();
        // Full rebind for when the playlist itself may have changed; the mode view is refreshed
        // first.
        RecyclerView.Adapter adapter = ((SafeAreaRecyclerView) getView().findViewById(ViewIds.rvPlayList)).getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.videoListMode:
            case R.id.videoListModeImage: {
                WeakReference<VideoPlayerFragment> fragmentRef = getFragmentRef();
                if (fragmentRef != null) {
                    VideoPlayerFragment fragment = fragmentRef.get();
                    if (fragment != null) {
                        // The fragment owns the loop mode; this panel only cycles it and then
                        // reads it back in updateModeView.
                        fragment.cycleLoopMode();
                    }
                }
                // Runs even if the fragment is gone, in which case updateModeView returns at once.
                updateModeView();
                break;
            }
            default:
                break;
        }
    }
}
