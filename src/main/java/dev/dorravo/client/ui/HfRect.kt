/*
 * Immutable integer rectangle with derived right and bottom edges, half-open point hit tests,
 * containment, intersection and inset helpers.
 */
package dev.dorravo.client.ui

/**
 * Прямоугольник в логических GUI-пикселях.
 */
data class HfRect(val x: Int, val y: Int, val w: Int, val h: Int) {
    val right: Int get() = x + w
    val bottom: Int get() = y + h
    val isEmpty: Boolean get() = w <= 0 || h <= 0
    /**
     * An empty rect is never contained, even inside a larger one.
     */
    operator fun contains(other: HfRect): Boolean =
        !other.isEmpty && other.x >= x && other.y >= y && other.right <= right && other.bottom <= bottom
    /**
     * Right and bottom edges are exclusive: a rect at x 0 with width 10 contains 9.99 but not 10.
     */
    fun contains(px: Double, py: Double): Boolean = px >= x && px < right && py >= y && py < bottom
    fun contains(px: Int, py: Int): Boolean = contains(px.toDouble(), py.toDouble())
    fun intersection(other: HfRect): HfRect {
        val l = maxOf(x, other.x)
        val t = maxOf(y, other.y)
        // Rects that do not overlap yield a zero-size rect at the clamped corner, which intersects
        // treats as no overlap.
        return HfRect(l, t, (minOf(right, other.right) - l).coerceAtLeast(0), (minOf(bottom, other.bottom) - t).coerceAtLeast(0))
    }
    fun intersects(other: HfRect): Boolean = !intersection(other).isEmpty
    /**
     * Insetting more than half the size clamps width and height to 0.
     */
    fun inset(all: Int): HfRect = HfRect(x + all, y + all, (w - all * 2).coerceAtLeast(0), (h - all * 2).coerceAtLeast(0))

    /** При прокрутке отнимает 12 px под скроллбар; слишком узкий прямоугольник возвращается как есть. */
    fun withoutScrollbar(scrolling: Boolean): HfRect {
        if (!scrolling) return this
        val nextW = w - HfUiKit.SCROLL_GUTTER
        return if (nextW <= 0) this else HfRect(x, y, nextW, h)
    }
}
