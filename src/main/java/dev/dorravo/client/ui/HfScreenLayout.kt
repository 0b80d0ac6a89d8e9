/*
 * Derives a screen's frame, header strip and content area from the window size. The breakpoint is
 * chosen first and sets both the margin and the header height; content sits below the header,
 * inset 10 pixels at the sides and bottom.
 */
package dev.dorravo.client.ui

/** Deterministic whole-workspace geometry for every HFUI screen. */
data class HfScreenLayout(
    val frame: HfRect,
    val header: HfRect,
    val content: HfRect,
    val breakpoint: HfBreakpoint,
) {
    companion object {
        fun compute(width: Int, height: Int): HfScreenLayout {
            val breakpoint = when {
                // A short height alone forces NARROW, so a 1000x300 window gets the 7-pixel
                // margin.
                width < 560 || height < 330 -> HfBreakpoint.NARROW
                width < 900 -> HfBreakpoint.MEDIUM
                else -> HfBreakpoint.WIDE
            }
            val margin = when (breakpoint) {
                HfBreakpoint.NARROW -> 7
                HfBreakpoint.MEDIUM -> 14
                HfBreakpoint.WIDE -> 22
            }
            // Example: 1000x600 is WIDE, so the frame is 22,22 with size 956x556.
            val frame = HfRect(margin, margin, (width - margin * 2).coerceAtLeast(1), (height - margin * 2).coerceAtLeast(1))
            val headerHeight = if (breakpoint == HfBreakpoint.NARROW) 30 else 38
            return HfScreenLayout(
                frame = frame,
                header = HfRect(frame.x, frame.y, frame.w, headerHeight),
                content = HfRect(frame.x + 10, frame.y + headerHeight, frame.w - 20, frame.h - headerHeight - 10),
                breakpoint = breakpoint,
            )
        }
    }
}
