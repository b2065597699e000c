/*
 * Base for overlay panels that keep their root view and a weak reference to the hosting player
 * fragment, so a panel does not keep the fragment alive. Setting the reference also drives the
 * panel's RxBus registration: a non-null reference registers, null unregisters, and the
 * constructor registers right away. The fragment and player accessors return null once the
 * reference is cleared or the fragment has been collected.
 */
package com.selrano.android.amazeplayer.overlay;

import android.view.View;

import com.selrano.android.amazeplayer.fragment.VideoPlayerFragment;
import com.selrano.android.player.PlayerCore;
import com.hwangjr.rxbus.RxBus;

import java.lang.ref.WeakReference;

public class FragmentBoundPanel {

    private WeakReference<VideoPlayerFragment> fragmentRef;
    private final View rootView;

    public FragmentBoundPanel(View view, VideoPlayerFragment playerFragment) {
        this.rootView = view;
        this.setFragmentRef(new WeakReference<>(playerFragment));
    }

    public final VideoPlayerFragment getFragment() {
        WeakReference<VideoPlayerFragment> fragmentRef = this.fragmentRef;
        if (fragmentRef != null) {
            return fragmentRef.get();
        }
        return null;
    }

    public final void setFragmentRef(WeakReference<VideoPlayerFragment> fragmentRef) {
        this.fragmentRef = fragmentRef;
        if (fragmentRef == null) {
            RxBus.get().unregister(this);
        } else {
            RxBus.get().register(this);
        }
    }

    public final WeakReference<VideoPlayerFragment> getFragmentRef() {
        return this.fragmentRef;
    }

    /**
     * Null when the reference is null or the fragment was collected; otherwise whatever the
     * fragment reports.
     */
    public final PlayerCore getPlayer() {
        WeakReference<VideoPlayerFragment> fragmentRef = this.fragmentRef;
        if (fragmentRef != null) {
            VideoPlayerFragment fragment = fragmentRef.get();
            if (fragment != null) {
                return fragment.getPlayer();
            }
        }
        return null;
    }

    public final View getView() {
        return this.rootView;
    }

    /**
     * Empty default; panels that show tracks override it.
     */
    public void updateTracks(PlayerCore player) {

    }
}
