package com.selrano.android.amazeplayer.fragment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import com.selrano.android.amazeplayer.item.PlayableItem
import com.selrano.android.amazeplayer.item.VideoMeta
import com.selrano.android.amazeplayer.p.SettingsStore
import com.selrano.android.player.PlayerCore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class VideoPlayerFragment {

    var playableList: MutableList<PlayableItem>? = null
    var player: PlayerCore? = null

    // 播放控制栏
    private var controlBar: PlayerControls? = null

    private inner class LayoutChangeWaiter constructor(val guideRoot: View) : View.OnLayoutChangeListener {

        inner class PostLayoutTask constructor(val guideRoot: View) : Runnable {
            /**
             * Does nothing once a player exists, so a late layout pass cannot reload media over an
             * already created player.
             */
            override fun run() {
                // 播放器尚未创建时，先显示控制栏或引导，再加载当前媒体
                if (player == null) {
                    if (SettingsStore.fadeGuide) {
                        controlBar?.show()
                    } else {
                        showPlayerGuide(guideRoot)
                    }
                    loadCurrentMedia()
                }
            }
        }

        override fun onLayoutChange(
            v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
        ) {
            // Detaches itself before posting so the post-layout task is queued on the first layout
            // change only; later layouts would otherwise post it again.
            v.removeOnLayoutChangeListener(this)
            v.post(PostLayoutTask(guideRoot))
        }
    }

    private class FadeInAnimatorListener constructor(val fadeIn: Boolean, val guideRoot: View) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            // Runs only when the animation ended a fade-out; a fade-in leaves guideRoot as it is.
            if (!fadeIn) {
                a.a.a.b.a.a(guideRoot)
            }
        }
    }

    class RestoreLayoutParamsTask constructor(
        private val player: PlayerCore,
        private val layoutParams: ViewGroup.LayoutParams?
    ) : Runnable {
        override fun run() {
            // A null layoutParams is assigned as given, replacing the current params of the player
            // view.
            player.view.layoutParams = layoutParams
        }
    }

    fun loadCurrentMedia() {
    }

    class VideoSizeValuesFiller constructor(private val meta: VideoMeta) : (ContentValues) -> Unit {
        override fun invoke(values: ContentValues) {
            // Writes the width and height from meta under the keys "v_width" and "v_height".
            values.put("v_width", meta.width)
            values.put("v_height", meta.height)
        }
    }

    private class CoverArtUpdater constructor(
        private val playable: PlayableItem, private val artwork: Bitmap
    ) : () -> Unit {
        override fun invoke() {
            // extractMediaUri runs before the artwork is handed to a.a.a.b.a.a.
            extractMediaUri(playable)
            a.a.a.b.a.a(artwork)
        }
    }

    private fun showPlayerGuide(guideRoot: View) {}

    private fun initPlayer() {
    }

    private fun setPlayableList(playableItems: MutableList<PlayableItem>) {
        playableList = playableItems
    }

    private fun resolveIntentData(intent: Intent): MutableList<PlayableItem>? {
        return null
    }

    private suspend fun loadPlayableData(lifecycleScope: f.b.a.a.a.a<VideoPlayerFragment>, intent: Intent) {
        // 从 Intent 解析播放列表，然后在主线程初始化播放器
        val playableItems = lifecycleScope.a().resolveIntentData(intent)
        playableItems?.let { lifecycleScope.a().setPlayableList(it) }
        // Items are resolved and stored on the calling coroutine's dispatcher; only player
        // creation is switched to the main thread. A null resolution keeps the current
        // playableList.
        withContext(Dispatchers.Main) {
            lifecycleScope.a().initPlayer()
        }
    }

    private suspend fun adjustFrameByVideoSize(lifecycleScope: f.b.a.a.a.a<VideoPlayerFragment>) {
        // Waits 300 ms before making the player view fully opaque, on the main thread.
        delay(300)
        withContext(Dispatchers.Main) {
            lifecycleScope.a().player?.view?.alpha = 1f
        }
    }

    companion object {
        private fun extractMediaUri(playable: PlayableItem) {}
    }
}
