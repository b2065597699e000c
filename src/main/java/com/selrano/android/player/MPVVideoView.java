/*
 * A TextureView that hands its surface to an mpv instance reached through a weakly held
 * PlayerCore. The first available SurfaceTexture is wrapped in a Surface and attached natively,
 * and each available or size-changed callback reports the view size; the first available callback
 * that finds the core alive also makes it reopen. A destroyed texture is kept and put back when
 * the window is visible again. release detaches the surface, leaves the parent and frees both
 * objects.
 */
package com.selrano.android.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.lang.ref.WeakReference;

public final class MPVVideoView extends TextureView implements TextureView.SurfaceTextureListener {
    /**
     * The reference is weak so the view does not keep the core alive; each native call first
     * checks that the core and its mpv controller still exist.
     */
    private WeakReference<PlayerCore> playerCoreRef;
    private boolean initialized;
    private SurfaceTexture surfaceTexture;
    private Surface surface;
    /**
     * Set when the system destroys the texture this view keeps; reattachSurface clears it.
     */
    private boolean surfaceDestroyed;
    private boolean frameRendered;

    public MPVVideoView(Context context, PlayerCore playerCore) {
        super(context);
        playerCoreRef = new WeakReference<>(playerCore);
        setSurfaceTextureListener(this);
    }

    private void setSurfaceSize(int width, int height) {
        // The size is sent as text, so 1920 by 1080 becomes "1920x1080"; nothing is sent when
        // there is no mpv pointer.
        Long mpvPtr = getMpvPtr();
        if (mpvPtr != null)
            PlayerLib.set_property_string(mpvPtr, "android-surface-size", width + "x" + height);
    }

    private void reattachSurface() {
        if (!surfaceDestroyed)
            return;

        surfaceDestroyed = false;
        // Reuses the texture kept earlier, which onSurfaceTextureDestroyed told the view not to
        // release.
        if (surfaceTexture != null)
            setSurfaceTexture(surfaceTexture);
    }

    private Long getMpvPtr() {
        PlayerCore playerCore = playerCoreRef.get();
        if (playerCore != null) {
            MpvController mpv = playerCore.getMpv();
            if (mpv != null)
                return mpv.getPtr();
        }
        return null;
    }

    public final boolean getFrameRendered() {
        return frameRendered;
    }

    public final void setFrameRendered$MPVMediaPlayer_release(boolean frameRendered) {
        this.frameRendered = frameRendered;
    }

    public final void release() {
        Long mpvPtr = getMpvPtr();
        if (mpvPtr != null)
            PlayerLib.detach_surface(mpvPtr);
        ViewParent parent = getParent();
        if (!(parent instanceof ViewGroup))
            parent = null;
        ViewGroup viewGroup = (ViewGroup) parent;
        if (viewGroup != null)
            viewGroup.removeView(this);
        if (surfaceTexture != null)
            surfaceTexture.release();
        surfaceTexture = null;
        if (surface != null)
            surface.release();
        surface = null;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        PlayerCore player;
        Long mpvPtr;
        // Only the first texture is wrapped and attached; later callbacks keep the existing
        // Surface and just update the size.
        if (this.surfaceTexture == null) {
            this.surfaceTexture = surfaceTexture;
            surface = new Surface(surfaceTexture);
            mpvPtr = getMpvPtr();
            if (mpvPtr != null) {
                long ptr = mpvPtr;
                Surface surface = this.surface;
                PlayerLib.attach_surface(ptr, surface);
            }
        }
        setSurfaceSize(width, height);
        player = playerCoreRef.get();
        if (player == null)
            return;
        // reopen runs at most once per view.
        if (!initialized) {
            player.reopen();
            initialized = true;
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        surfaceDestroyed = true;
        // Returning false stops the TextureView from releasing the texture, so reattachSurface can
        // reuse it; release frees it instead.
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        setSurfaceSize(width, height);
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        boolean bool = true;
        PlayerCore playerCore = playerCoreRef.get();
        if (playerCore != null) {
            MpvController mpvController = playerCore.getMpv();
            // The flag is true only when the controller reports a frame ready; every other case,
            // including a collected core, clears it.
            if (mpvController != null && mpvController.isFrameReady()) {
                frameRendered = bool;
                return;
            }
        }
        bool = false;
        frameRendered = bool;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        if (visibility == VISIBLE)
            reattachSurface();
        super.onWindowVisibilityChanged(visibility);
    }
}
