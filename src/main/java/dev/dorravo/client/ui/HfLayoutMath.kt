package dev.dorravo.client.ui

import kotlin.math.cos
import kotlin.math.sin

/** Чистые геометрические формулы, не привязанные к конкретному виджету. */
object HfLayoutMath {
    fun gridColumns(availableWidth: Int, requested: Int, minCellWidth: Int, gap: Int): Int {
        if (availableWidth <= 0) return 1
        // Counts cells that fit when n cells need n-1 gaps. For example, width 100, min 30, gap 5
        // gives 105/35 = 3.
        val fit = ((availableWidth + gap.coerceAtLeast(0)) / (minCellWidth.coerceAtLeast(1) + gap.coerceAtLeast(0)))
            .coerceAtLeast(1)
        return requested.coerceAtLeast(1).coerceAtMost(fit)
    }

    /**
     * Кнопка на окружности вокруг центра, зажатая внутрь viewport; размер не превышает viewport.
     * Возвращается rect с top-left углом кнопки.
     */
    fun radialButton(viewport: HfRect, centerX: Int, centerY: Int, radius: Float, angle: Double, w: Int, h: Int): HfRect {
        // Size is clamped to 1..viewport size, so a button never exceeds the viewport. The
        // position bounds below are floored so their range cannot invert.
        val safeW = w.coerceIn(1, viewport.w.coerceAtLeast(1))
        val safeH = h.coerceIn(1, viewport.h.coerceAtLeast(1))
        val rawX = (centerX + cos(angle) * radius).toInt() - safeW / 2
        val rawY = (centerY + sin(angle) * radius).toInt() - safeH / 2
        return HfRect(
            rawX.coerceIn(viewport.x, (viewport.right - safeW).coerceAtLeast(viewport.x)),
            rawY.coerceIn(viewport.y, (viewport.bottom - safeH).coerceAtLeast(viewport.y)),
            safeW,
            safeH,
        )
    }
}
