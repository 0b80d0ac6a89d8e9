/*
 * Shared animation helpers for the HUD widgets: stepwise and time-based easing toward a target,
 * easing curves, float and per-channel ARGB blending, alpha replacement and a wall-clock sine
 * pulse. Motion holds a widget's hover, press and flash values; widgets tick it once per draw and
 * punch it on activation. Because approach moves a fixed fraction per call, those values animate
 * per frame, not per second. Turning enabled off makes approach, approachDt and easeOutCubic jump
 * to their end values and holds breath at 0.
 */
package dev.dorravo.client.hud

import kotlin.math.abs
import kotlin.math.sin

object HfUiAnim {
    /** Can be toggled at runtime. */
    var enabled: Boolean = true

    /**
     * Moves a fixed fraction of the remaining gap per call, with speed clamped to 0.01..1, and
     * snaps gaps under 0.002 so values settle exactly; from 0 toward 1 at 0.35 gives 0.35, then
     * 0.5775.
     */
    fun approach(current: Float, target: Float, speed: Float): Float {
        if (!enabled) {
            return target
        }
        val d = target - current
        return if (abs(d) < 0.002f) {
            target
        } else {
            current + d * speed.coerceIn(0.01f, 1f)
        }
    }

    /**
     * Frame-rate independent smoothing (exponential).
     * @param rate higher = snappier.
     */
    fun approachDt(current: Float, target: Float, rate: Float, dtSeconds: Float): Float {
        if (!enabled) {
            return target
        }
        // Caps dt at 50 ms so a stalled frame can't jump far, and leaves zero or negative dt
        // unchanged; rate 10 with dt 0.05 gives t = 1 - e^-0.5 ≈ 0.39.
        val dt = dtSeconds.coerceIn(0f, 0.05f)
        if (dt <= 0f) {
            return current
        }
        val t = 1.0 - kotlin.math.exp((-rate * dt).toDouble())
        val next = current + (target - current) * t.toFloat()
        return if (abs(target - next) < 0.0015f) target else next
    }

    fun smoothstep(t: Float): Float {
        val x = t.coerceIn(0f, 1f)
        return x * x * (3f - 2f * x)
    }

    /** 0..1 progress, ease-out cubic. */
    fun easeOutCubic(t: Float): Float {
        if (!enabled) {
            return 1f
        }
        // Inverts progress, cubes it and flips back: t 0.5 gives x 0.5 and returns 0.875.
        val x = 1f - t.coerceIn(0f, 1f)
        return 1f - x * x * x
    }

    fun lerp(a: Float, b: Float, t: Float): Float = a + (b - a) * t.coerceIn(0f, 1f)

    fun lerpArgb(from: Int, to: Int, t: Float): Int {
        val u = t.coerceIn(0f, 1f)
        // ushr unpacks each 8-bit channel without sign extension, so opaque colours with the top
        // bit set still give alpha 255.
        val a0 = from ushr 24 and 0xFF
        val r0 = from ushr 16 and 0xFF
        val g0 = from ushr 8 and 0xFF
        val b0 = from and 0xFF
        val a1 = to ushr 24 and 0xFF
        val r1 = to ushr 16 and 0xFF
        val g1 = to ushr 8 and 0xFF
        val b1 = to and 0xFF
        // Each channel, alpha included, is blended on its own and truncated; 0xFF000000 to
        // 0xFFFFFFFF at 0.5 gives 127 in each colour channel.
        val a = (a0 + (a1 - a0) * u).toInt().coerceIn(0, 255)
        val r = (r0 + (r1 - r0) * u).toInt().coerceIn(0, 255)
        val g = (g0 + (g1 - g0) * u).toInt().coerceIn(0, 255)
        val b = (b0 + (b1 - b0) * u).toInt().coerceIn(0, 255)
        return (a shl 24) or (r shl 16) or (g shl 8) or b
    }

    fun withAlpha(argb: Int, alpha01: Float): Int {
        val a = (alpha01.coerceIn(0f, 1f) * 255f).toInt()
        // Keeps the RGB bits and replaces only the alpha byte; alpha01 0.5 gives 127.
        return (argb and 0x00FFFFFF) or (a shl 24)
    }

    /** Subtle pulse 0..1 for idle emphasis. */
    fun breath(periodMs: Long = 2200L, phase: Float = 0f): Float {
        if (!enabled) {
            return 0f
        }
        // Phase comes from the wall clock modulo the period, so callers with the same period and
        // phase pulse together whatever the frame rate.
        val t = (System.currentTimeMillis() % periodMs).toFloat() / periodMs.toFloat()
        return 0.5f + 0.5f * sin(((t + phase) * Math.PI * 2).toFloat())
    }

    class Motion {
        var hover: Float = 0f
            private set
        var press: Float = 0f
            private set
        var flash: Float = 0f
            private set

        fun tick(hovered: Boolean) {
            // Hover rises 0.35 of the gap per frame and falls at the slower 0.22, while press and
            // flash decay toward 0 after punch sets them to 1.
            hover = approach(hover, if (hovered) 1f else 0f, if (hovered) 0.35f else 0.22f)
            press = approach(press, 0f, 0.28f)
            flash = approach(flash, 0f, 0.18f)
        }

        /** Call on activation. */
        fun punch() {
            press = 1f
            flash = 1f
        }
    }
}
