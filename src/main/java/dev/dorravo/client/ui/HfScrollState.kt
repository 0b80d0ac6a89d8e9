package dev.dorravo.client.ui

import dev.dorravo.client.hud.HfUiAnim
import dev.dorravo.client.ui.obsidian.ObsidianViewport
import kotlin.math.roundToInt

/**
 * Bounded, frame-rate independent HFUI scroll model.
 *
 * `offset` is the single integer every renderer reads. [wheel] only moves the
 * clamped target; [approach] then eases the visible `shown` value toward it.
 * `dragTo`, `reveal` and `snap` land exactly, while `clamp` and `reset` bound
 * or clear the whole state.
 */
class HfScrollState {
    /** The single authoritative offset every renderer reads. Always a whole,
     * non-negative pixel count. */
    var offset = 0
        private set

    var max = 0
        private set

    // The destination that wheel travel and snaps set.
    private var target = 0.0f

    // The eased animation cursor; `offset` is its rounded, clamped display.
    private var shown = 0.0f
    private var lastNs = 0L

    val destination: Int get() = target.roundToInt().coerceAtLeast(0)

    fun update(contentHeight: Int, viewportHeight: Int) {
        clamp((contentHeight - viewportHeight).coerceAtLeast(0))
    }

    /** Queue wheel travel: the eased cursor keeps its current visible position
     * and chases the new clamped target from there, so one notch - or a fast
     * burst of them - animates smoothly instead of jumping. */
    fun wheel(vertical: Double, step: Int = 42): Boolean {
        // Rejects NaN or infinite deltas, zero travel, and content that has nothing to scroll.
        if (!vertical.isFinite() || vertical == 0.0 || max <= 0 || step <= 0) {
            return false
        }

        // Positive wheel input moves toward the top. A burst is capped at 4 notches, so vertical
        // 1.0 with step 42 lowers the target by 42 px.
        target = (target - vertical.coerceIn(-4.0, 4.0).toFloat() * step)
            .coerceIn(0.0f, max.toFloat())
        return true
    }

    /** Exactly map an overlay thumb's center to the matching content offset. */
    fun dragTo(mouseY: Double, layout: ScrollbarLayout) {
        if (max <= 0) {
            return
        }

        // At least 1 avoids dividing by zero when the thumb fills the track.
        val travel = (layout.innerH - layout.thumbH).coerceAtLeast(1)
        // Subtracting half the thumb maps its center, not its top, onto the track.
        val fraction = ((mouseY - layout.trackTop - layout.thumbH / 2.0) / travel).coerceIn(0.0, 1.0)
        snap((fraction * max).roundToInt())
    }

    /** Minimal fixed-viewport reveal shared with the Obsidian policy. */
    fun reveal(start: Int, end: Int, viewport: Int) {
        snap(ObsidianViewport.reveal(offset, start, end, viewport, max))
    }

    fun snap(value: Int) {
        // Only the lower bound is enforced here; clamp or update bounds it by max.
        val next = value.coerceAtLeast(0)
        target = next.toFloat()
        // Moving the cursor too makes the jump land without easing.
        shown = target
        offset = next
    }

    fun clamp(limit: Int) {
        max = limit.coerceAtLeast(0)
        target = target.coerceIn(0.0f, max.toFloat())
        shown = shown.coerceIn(0.0f, max.toFloat())
        offset = shown.roundToInt().coerceIn(0, max)
    }

    fun approach(dtSeconds: Float) {
        shown = HfUiAnim.approachDt(shown, target, 14.0f, dtSeconds)
        offset = shown.roundToInt().coerceIn(0, max)
    }

    fun approachFrame() {
        val now = System.nanoTime()
        // The first frame assumes 16 ms. Later steps are held to 1-50 ms, so a stall cannot leap
        // the glide.
        val dt = if (lastNs == 0L) 0.016f else ((now - lastNs) / 1_000_000_000f).coerceIn(0.001f, 0.05f)
        lastNs = now
        approach(dt)
    }

    fun settle() {
        // Complete a live wheel glide exactly at its already-clamped destination;
        // the eased cursor jumps straight there.
        shown = target
        offset = shown.roundToInt().coerceIn(0, max)
    }

    fun reset() {
        offset = 0
        max = 0
        target = 0.0f
        shown = 0.0f
        lastNs = 0L
    }
}
