/*
 * Integer layout helpers for scrolled views. They cover column count by width, a visibility
 * overlap test, the scroll offset needed to reveal a range, scrollbar thumb size, and mapping a
 * dragged pointer back to an offset.
 */
package dev.dorravo.client.ui.obsidian

/** Pure layout math for scrolled, virtualized views. */
object ObsidianViewport {
    fun columns(width: Int): Int = when {
        width >= 760 -> 3
        width >= 480 -> 2
        else -> 1
    }

    fun intersects(top: Int, height: Int, start: Int, end: Int): Boolean =
        height > 0 && end > start && top < end && top + height > start

    /**
     * Scrolls the least amount needed. For example, offset 100, viewport 200 and range 250..350
     * give 150; the result is clamped to 0..maximum.
     */
    fun reveal(offset: Int, start: Int, end: Int, viewport: Int, maximum: Int): Int {
        val next = when {
            start < offset -> start
            end > offset + viewport -> end - viewport
            else -> offset
        }
        return next.coerceIn(0, maximum.coerceAtLeast(0))
    }

    fun thumb(viewport: Int, maximum: Int): Int =
        if (viewport <= 0) 0 else maxOf(minOf(16, viewport), (viewport.toLong() * viewport / (viewport + maximum.coerceAtLeast(0))).toInt())

    fun drag(pointer: Double, start: Int, grab: Int, viewport: Int, maximum: Int): Int {
        if (!pointer.isFinite() || maximum <= 0) return 0
        val thumb = thumb(viewport, maximum)
        val track = (viewport - thumb).coerceAtLeast(1)
        // The pointer position minus the track start and grab offset, divided by the free track
        // length (at least 1, so never zero), then scaled to the offset range.
        return (((pointer - start - grab) / track) * maximum).coerceIn(0.0, maximum.toDouble()).toInt()
    }
}
