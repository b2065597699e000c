/*
 * Turns touch gestures on a player view into taps, one-step seek moves and one-step volume or
 * brightness changes, all delivered through SwipeCallback. The detector passes each event to
 * SwipeGestureListener, whose mode and accumulated offset carry over between the callbacks of one
 * gesture. onDown clears them, the first onScroll that moves past the touch slop picks a mode, and
 * later scrolls send a step of 1 or -1 each time the summed movement passes the threshold. Taps
 * are passed straight on, and isHorizontalMode lets the owner ask whether a seek drag is in
 * progress.
 */
package com.selrano.android.amazeplayer.gesture;

import android.content.Context;
import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import kotlin.ranges.IntRange;
import kotlin.jvm.internal.Intrinsics;

import common.utils.core.app.AppContextHolder;

/**
 * @description 手势控制，更改进度、音量、亮度
 */

public final class SwipeGestureDetector extends GestureDetector {

    /**
     * As called by the listener below, the seek, volume and brightness methods get only a
     * direction of 1 or -1, never a distance.
     */
    public interface SwipeCallback {
        void onSingleTap();

        void onDoubleTap();

        void onSeek(double amount);

        void onSeekStart();

        void onVolumeChange(float percent);

        void onBrightnessChange(float percent);
    }

    /**
     * Set by the constructor and kept so isHorizontalMode can read the listener's current mode.
     */
    private SwipeGestureListener gestureListener;

    public boolean isHorizontalMode() {
        return gestureListener.isHorizontalMode();
    }

    public static final class SwipeGestureListener extends SimpleOnGestureListener {
        private final View view;
        private SwipeCallback callback;
        /**
         * Mode codes 1 to 3. modeNone is never assigned, so it is 0 and differs from all three.
         */
        private final int modeHorizontal = 1;
        private final int modeVolume = 2;
        private final int modeBrightness = 3;
        /**
         * Touches that start within this inset of any view edge make onDown return false.
         */
        private final int edgeMargin = AppContextHolder.dpToPx(16);
        /**
         * Summed movement must exceed this before a step is sent; if 1 dp is 3 px, a drag needs
         * more than 3 px per step.
         */
        private final int seekThreshold = AppContextHolder.dpToPx(1); // 捕获灵敏度
        private final int touchSlop;
        private int modeNone;
        private int mode;
        /**
         * Scroll distance summed since the last step sent: x for seeking, y for volume and
         * brightness.
         */
        private PointF accumulated;

        /**
         * Called on each onDown, so a new gesture starts with no leftover movement and no mode.
         */
        private final void resetAccumulated() {
            this.accumulated.set(0.0F, 0.0F);
            this.mode = this.modeNone;
        }

        public final boolean isHorizontalMode() {
            return this.mode == this.modeHorizontal;
        }

        public void setCallback(SwipeCallback callback) {
            this.callback = callback;
        }

        public SwipeGestureListener(View view) {
            Intrinsics.checkNotNullParameter(view, "view");
            this.view = view;
            // The platform touch slop decides when a scroll counts as a drag, so small jitters
            // never choose a mode.
            ViewConfiguration configuration = ViewConfiguration.get(AppContextHolder.getApp(this));
            Intrinsics.checkNotNullExpressionValue(configuration, "ViewConfiguration.get(app)");
            this.touchSlop = configuration.getScaledTouchSlop();
            this.mode = this.modeNone;
            this.accumulated = new PointF();
        }

        @Override
        public boolean onDown(MotionEvent e) { // 手指按下屏幕
            Intrinsics.checkNotNullParameter(e, "e");
            this.resetAccumulated();

            // Both ranges are inclusive and the coordinates are truncated to int. With a 1080 px
            // wide view and a 48 px margin, x from 48 to 1032 passes.
            if ((new IntRange(this.edgeMargin, this.view.getWidth() - this.edgeMargin)).contains((int)e.getX())) {
                if ((new IntRange(this.edgeMargin, this.view.getHeight() - this.edgeMargin)).contains((int)e.getY())) {
                    return true;
                }
            }

            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) { // 双击回调
            SwipeCallback callback = this.callback;
            if (callback != null) {
                callback.onDoubleTap();
            }
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) { // 单击，触发一次
            SwipeCallback callback = this.callback;
            if (callback != null) {
                callback.onSingleTap();
            }
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            Intrinsics.checkNotNullParameter(e1, "e1");
            Intrinsics.checkNotNullParameter(e2, "e2");
            // The mode is chosen once per gesture. Until it is chosen, each scroll tests the total
            // offset from the down event, not the distance of that one event.
            if (this.mode == this.modeNone) {
                float dx = Math.abs(e2.getX() - e1.getX());
                float dy = Math.abs(e2.getY() - e1.getY());
                // When dx equals dy, or neither passes the slop, no mode is chosen yet.
                if (dx > dy && dx > (float)this.touchSlop) {
                    this.mode = this.modeHorizontal;
                    SwipeCallback callback = this.callback;
                    if (callback != null) {
                        // onSeekStart fires only once per gesture, at the moment the mode becomes
                        // horizontal.
                        callback.onSeekStart();
                    }
                } else if (dy > dx && dy > (float)this.touchSlop) {
                    // Only vertical drags that start in the right 35% of the width set volume, and
                    // in the left 35% brightness. With width 1000, a start x of 700 gives volume,
                    // 200 gives brightness, and 500 gives neither, so that gesture stays in mode
                    // none.
                    if (e1.getX() > (float)this.view.getWidth() * 0.65D) {
                        this.mode = this.modeVolume;
                    } else if (e1.getX() < (float)this.view.getWidth() * 0.35D) {
                        this.mode = this.modeBrightness;
                    }
                }
            }

            if (this.mode == this.modeHorizontal) {
                PointF point = this.accumulated;
                point.x += distanceX;
                if (!(Math.abs(this.accumulated.x) > (float)this.seekThreshold)) {
                    return false;
                }

                // distanceX is the previous x minus the current x, so a positive sum means the
                // finger moved left and maps to -1. With a 3 px threshold, a distanceX of -5 sums
                // to -5 and sends onSeek(1.0).
                int direction = this.accumulated.x > (float)0 ? -1 : 1;
                SwipeCallback callback = this.callback;
                if (callback != null) {
                    callback.onSeek((double)direction);
                }
            } else {
                PointF point = this.accumulated;
                point.y += distanceY;
                if (!(Math.abs(this.accumulated.y) > (float)this.seekThreshold)) {
                    return false;
                }

                // distanceY is positive when the finger moves up, so upward drags send +1.
                float step = this.accumulated.y > (float)0 ? 1.0F : -1.0F;
                if (this.mode == this.modeVolume) {
                    SwipeCallback callback = this.callback;
                    if (callback != null) {
                        callback.onVolumeChange(step);
                    }
                } else if (this.mode == this.modeBrightness) {
                    SwipeCallback callback = this.callback;
                    if (callback != null) {
                        callback.onBrightnessChange(step);
                    }
                }
            }

            // Clearing after each step means one event sends at most one step, however large its
            // distance.
            this.accumulated.set(0.0F, 0.0F);
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) { // 按下后滑动然后松开屏幕
            return false;
        }
    }

    /**
     * The callback goes into the listener before any event can arrive, and the listener is kept
     * for isHorizontalMode.
     */
    public SwipeGestureDetector(Context context, SwipeGestureListener listener, SwipeCallback callback) {
        super(context, listener);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(listener, "listener");

        listener.setCallback(callback);
        this.gestureListener = listener;
    }

    public SwipeGestureDetector(Context context, View view, SwipeCallback callback) {
        // The new listener is bound to view, whose size sets the edge inset and the volume and
        // brightness zones.
        this(context, new SwipeGestureListener(view), callback);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(view, "view");
    }
}
