/*
 * Stateless drawing helpers for screen UI: a full-screen backdrop, a titled frame, cards, buttons,
 * toasts, progress bars, item icons, wrapped text and a scrollbar. Most helpers pass their alpha
 * through HfUiAnim.withAlpha, so one alpha value fades a whole widget, and panels are painted by
 * HfUiChrome.drawPanel with colour overrides. The scrollbar painter and the press and drag
 * handlers all derive their geometry from scrollbarLayout, so what is drawn is also what is
 * hit-tested. A caller starts a drag with beginScrollbarDrag and then calls dragScrollbar on each
 * pointer move.
 */
package dev.dorravo.client.ui

import dev.dorravo.client.hud.HfUiAnim
import dev.dorravo.client.hud.HfUiChrome
import net.minecraft.client.gui.Font
import net.minecraft.client.gui.GuiGraphicsExtractor
import net.minecraft.network.chat.Component
import net.minecraft.world.item.ItemStack
import java.util.Locale
import kotlin.math.min

object HfUiKit {
    /**
     * Width in pixels of the right-hand lane that scrollbarLayout reserves, and a viewport no
     * wider than this gets no scrollbar.
     */
    const val SCROLL_GUTTER = 12

    fun backdrop(graphics: GuiGraphicsExtractor, width: Int, height: Int, veil: Int = 0xF003080E.toInt()) {
        // The alpha byte of veil is discarded and forced to 0xF0, so only its RGB bits affect the
        // fill.
        graphics.fill(0, 0, width, height, 0xF0000000.toInt() or (veil and 0x00FFFFFF))
        // Faint 1 px grid lines every 48 px, first vertical, then horizontal.
        for (x in 0 until width step 48) graphics.fill(x, 0, x + 1, height, 0x072AA198)
        for (y in 0 until height step 48) graphics.fill(0, y, width, y + 1, 0x072AA198)
    }

    /**
     * An empty rect skips draw entirely, and the scissor is disabled in finally so an exception
     * thrown from draw does not leave clipping active for later drawing.
     */
    inline fun clipped(graphics: GuiGraphicsExtractor, rect: HfRect, draw: () -> Unit) {
        if (rect.isEmpty) return
        graphics.enableScissor(rect.x, rect.y, rect.right, rect.bottom)
        try { draw() } finally { graphics.disableScissor() }
    }

    fun frame(graphics: GuiGraphicsExtractor, rect: HfRect, alpha: Float, title: String, font: Font) {
        // Drop shadow offset 4 px right and 5 px down, at 28% of the frame's alpha.
        graphics.fill(rect.x + 4, rect.y + 5, rect.right + 4, rect.bottom + 5, HfUiAnim.withAlpha(0xFF000000.toInt(), alpha * 0.28f))
        HfUiChrome.drawPanel(
            graphics,
            rect.x,
            rect.y,
            rect.right,
            rect.bottom,
            0f,
            0,
            alpha = alpha,
            bgOverride = 0xF0101418.toInt(),
            edgeOverride = 0xFF314253.toInt(),
        )
        // Header strip 28 px tall, with a 1 px rule along its bottom edge at y + 27.
        graphics.fill(rect.x + 4, rect.y, rect.right, rect.y + 28, HfUiAnim.withAlpha(0xE0171E21.toInt(), alpha))
        // Top accent line capped at 92 px, or at the frame width when the frame is narrower.
        graphics.fill(rect.x, rect.y, rect.x + min(92, rect.w), rect.y + 2, HfUiAnim.withAlpha(0xFF51DDB8.toInt(), alpha))
        graphics.fill(rect.x + 5, rect.y + 27, rect.right - 5, rect.y + 28, HfUiAnim.withAlpha(0xFF34434B.toInt(), alpha))
        // Vertical divider at x + 31 separates the back glyph, whose clickable area is backRect,
        // from the title.
        graphics.fill(rect.x + 31, rect.y + 6, rect.x + 32, rect.y + 22, HfUiAnim.withAlpha(0xFF34434B.toInt(), alpha))
        graphics.text(font, "‹", rect.x + 13, rect.y + 9, HfUiAnim.withAlpha(0xFF51DDB8.toInt(), alpha), false)
        val brand = "HORIZON / FRONTIER"
        // The trailing label appears only on frames at least 520 px wide, and its width plus 24 px
        // comes out of the title budget; for example, w = 600 with a label 100 px wide leaves 600
        // - 50 - 124 = 426 px for the title.
        val showBrand = rect.w >= 520
        val brandReserved = if (showBrand) font.width(brand) + 24 else 0
        graphics.text(font, ellipsize(font, title, rect.w - 50 - brandReserved), rect.x + 40, rect.y + 10, HfUiAnim.withAlpha(0xFFE8EDE8.toInt(), alpha), false)
        if (showBrand) graphics.text(font, brand, rect.right - font.width(brand) - 14, rect.y + 10, HfUiAnim.withAlpha(0xFFA0ADA9.toInt(), alpha), false)
    }

    /**
     * Clickable area for the back glyph drawn by frame at (x + 13, y + 9): 24x22 px starting 6 px
     * in, ending just before the divider at x + 31.
     */
    fun backRect(frame: HfRect): HfRect = HfRect(frame.x + 6, frame.y + 4, 24, 22)

    fun card(graphics: GuiGraphicsExtractor, rect: HfRect, alpha: Float, hovered: Boolean = false, selected: Boolean = false, danger: Boolean = false) {
        if (rect.isEmpty) return
        // Danger takes precedence over selected when both are set.
        val accent = if (danger) 0xFFE05260.toInt() else if (selected) 0xFF51DDB8.toInt() else 0xFF339B83.toInt()
        HfUiChrome.drawPanel(
            graphics,
            rect.x,
            rect.y,
            rect.right,
            rect.bottom,
            hotT = if (hovered || selected) 0.72f else 0f,
            accentWidth = if (selected || danger) 3 else 0,
            alpha = alpha,
            bgOverride = if (selected) 0xF0193029.toInt() else 0xEF101418.toInt(),
            edgeOverride = if (selected || hovered) HfUiAnim.lerpArgb(0xFF34434B.toInt(), accent, 0.65f) else 0xFF34434B.toInt(),
            accentOverride = accent,
        )
    }

    fun toast(graphics: GuiGraphicsExtractor, font: Font, anchor: HfRect, message: String, alpha: Float, ok: Boolean = true, footerClearance: Int = 0) {
        // Nothing is drawn for a blank message, a near-invisible alpha, or an anchor smaller than
        // 24x20.
        if (message.isBlank() || alpha <= 0.01f || anchor.w < 24 || anchor.h < 20) return
        // Wrap width is the anchor width minus 40, clamped to 40..420; an anchor 300 px wide wraps
        // at 260.
        val maxText = (anchor.w - 40).coerceIn(40, 420)
        // Each non-blank, trimmed source line is wrapped on its own, and at most 4 wrapped lines
        // are kept in total.
        val lines = message.lineSequence()
            .map { it.trim() }
            .filter { it.isNotBlank() }
            .flatMap { font.split(Component.literal(it), maxText).asSequence() }
            .take(4)
            .toList()
        if (lines.isEmpty()) return
        // Width is the widest line plus 28 px padding, no wider than the anchor minus 8 and at
        // least 1; height is 18 px plus 11 per line, so two lines give 40.
        val w = (lines.maxOf { font.width(it) } + 28).coerceAtMost(anchor.w - 8).coerceAtLeast(1)
        val h = 18 + lines.size * 11
        // Centered horizontally and lifted 8 px plus footerClearance above the anchor's bottom
        // edge.
        val rect = HfRect(anchor.x + (anchor.w - w) / 2, anchor.bottom - h - 8 - footerClearance, w, h)
        graphics.nextStratum()
        // ok styles the toast as a selected card, and a failure styles it as a danger card.
        card(graphics, rect, alpha, selected = ok, danger = !ok)
        lines.forEachIndexed { index, line ->
            graphics.text(font, line, rect.x + 14, rect.y + 9 + index * 11, HfUiAnim.withAlpha(0xFFE8EDE8.toInt(), alpha), false)
        }
    }

    fun button(graphics: GuiGraphicsExtractor, font: Font, rect: HfRect, label: String, alpha: Float, hovered: Boolean, enabled: Boolean = true, primary: Boolean = false, danger: Boolean = false, indent: Int = 0) {
        if (rect.isEmpty) return
        // A disabled button uses the muted accent even when danger or primary is set.
        val accent = when {
            !enabled -> 0xFF46515C.toInt()
            danger -> 0xFFE05260.toInt()
            primary -> 0xFF51DDB8.toInt()
            else -> 0xFF339B83.toInt()
        }
        HfUiChrome.drawPanel(
            graphics,
            rect.x,
            rect.y,
            rect.right,
            rect.bottom,
            hotT = if (enabled && hovered) 0.9f else 0f,
            accentWidth = 3,
            alpha = alpha,
            bgOverride = if (!enabled) 0xA012171D.toInt() else if (danger) 0xD03A171C.toInt() else if (primary) 0xF019362C.toInt() else 0xF0172022.toInt(),
            accentOverride = accent,
        )
        val textColor = if (enabled) 0xFFE8EDE8.toInt() else 0xFFA0ADA9.toInt()
        // The chevron appears only on enabled primary buttons wider than 72 px, and the label
        // budget below shrinks by the same 12 px so the text stops short of it; both are centered
        // vertically as an 8 px line.
        if (enabled && primary && rect.w > 72) graphics.text(font, "›", rect.right - 12, rect.y + (rect.h - 8) / 2, HfUiAnim.withAlpha(accent, alpha), false)
        graphics.text(
            font,
            ellipsize(font, label, rect.w - 12 - indent - if (enabled && primary && rect.w > 72) 12 else 0),
            rect.x + 7 + indent,
            rect.y + (rect.h - 8) / 2,
            HfUiAnim.withAlpha(textColor, alpha),
            false,
        )
    }

    fun sectionTitle(graphics: GuiGraphicsExtractor, font: Font, text: String, x: Int, y: Int, alpha: Float) {
        graphics.text(font, text.uppercase(Locale.ROOT), x, y, HfUiAnim.withAlpha(0xFF77CFC7.toInt(), alpha), false)
    }

    fun progress(graphics: GuiGraphicsExtractor, rect: HfRect, value: Float, alpha: Float, color: Int = 0xFF51DDB8.toInt()) {
        if (rect.isEmpty) return
        graphics.fill(rect.x, rect.y, rect.right, rect.bottom, HfUiAnim.withAlpha(0xFF22303E.toInt(), alpha))
        // NaN or infinite values count as 0 and the rest are clamped to 0..1; a 100 px bar at
        // 0.456 fills 45 px.
        val filled = (rect.w * (if (value.isFinite()) value else 0f).coerceIn(0f, 1f)).toInt()
        if (filled > 0) {
            graphics.fill(rect.x, rect.y, rect.x + filled, rect.bottom, HfUiAnim.withAlpha(color, alpha * 0.8f))
            graphics.fill(rect.x, rect.y, rect.x + filled, rect.y + 1, HfUiAnim.withAlpha(HfUiAnim.lerpArgb(color, 0xFFE8EDE8.toInt(), 0.4f), alpha))
            // A 1 px bright cap marks the end of the filled part.
            graphics.fill(rect.x + filled - 1, rect.y, rect.x + filled, rect.bottom, HfUiAnim.withAlpha(0xFFE8EDE8.toInt(), alpha))
        }
    }

    fun item(graphics: GuiGraphicsExtractor, stack: ItemStack, x: Int, y: Int, alpha: Float, scale: Float = 1f) {
        // Below 0.08 alpha the icon is skipped; above it, the icon shrinks with alpha, never below
        // 20% of scale.
        if (alpha < 0.08f) return
        val pose = graphics.pose()
        pose.pushMatrix()
        // Translating to the 16x16 icon's center and back makes the scale pivot on the center;
        // alpha 0.5 at scale 1 draws a half-size icon centered on the same spot.
        pose.translate(x + 8f, y + 8f)
        pose.scale(scale * alpha.coerceIn(0.2f, 1f), scale * alpha.coerceIn(0.2f, 1f))
        pose.translate(-8f, -8f)
        // The matrix is popped in finally so a failing item render does not leave the pose
        // transformed.
        try { graphics.fakeItem(stack, 0, 0) } finally { pose.popMatrix() }
    }

    fun wrapped(graphics: GuiGraphicsExtractor, font: Font, text: String, rect: HfRect, color: Int, alpha: Float, maxLines: Int = Int.MAX_VALUE): Int {
        if (rect.isEmpty || maxLines <= 0) return 0
        // Lines are capped by maxLines and by how many 11 px rows fit in rect.h; a 30 px rect
        // shows at most 2. The return value is the height used.
        val lines = font.split(Component.literal(text), rect.w).take(min(maxLines, rect.h / 11))
        lines.forEachIndexed { index, line ->
            graphics.text(font, line, rect.x, rect.y + index * 11, HfUiAnim.withAlpha(color, alpha), false)
        }
        return lines.size * 11
    }

    /** The scrollbar geometry for [scroll] over [viewport], or null when there is nothing to scroll. */
    fun scrollbarLayout(viewport: HfRect, scroll: HfScrollState): ScrollbarLayout? {
        // Null when nothing overflows, the viewport is under 28 px tall, or it is no wider than
        // the gutter; every scrollbar helper then does nothing.
        if (scroll.max <= 0 || viewport.h < 28 || viewport.w <= SCROLL_GUTTER || viewport.isEmpty) return null
        // hit gutter: the reserved right lane (12px).
        // Keep the painted etched track thin, while the full reserved lane stays easy to grab.
        val trackW = 4
        val hitX = viewport.right - SCROLL_GUTTER
        val trackX = hitX + (SCROLL_GUTTER - trackW) / 2     // thin, centered track inside the gutter
        val trackTop = viewport.y + 3                   // breathing margin against the card border
        // Track height is the viewport height minus 3 px at each end, at least 1.
        val innerH = (viewport.bottom - 3 - trackTop).coerceAtLeast(1)
        val thumbMin = minOf(18, innerH)
        // Thumb height is proportional to the visible fraction; innerH 94, viewport height 100 and
        // max 300 give 94 * 100 / 400 = 23, clamped to between min(18, innerH) and innerH.
        val thumbH = (innerH.toFloat() * viewport.h / (viewport.h + scroll.max)).toInt().coerceIn(thumbMin, innerH)
        // The hit rect spans the full gutter width but only the track's vertical extent.
        return ScrollbarLayout(HfRect(hitX, viewport.y + 3, SCROLL_GUTTER, innerH), trackTop, innerH, thumbH, trackX, trackW)
    }

    /**
     * Press to drag: if (mouseX, mouseY) is on the gutter, move the scroll to the pointer
     * and return true; false when the press is outside the gutter or nothing scrolls.
     */
    fun beginScrollbarDrag(mouseX: Double, mouseY: Double, viewport: HfRect, scroll: HfScrollState): Boolean {
        val layout = scrollbarLayout(viewport, scroll) ?: return false
        // A press outside the gutter leaves the scroll untouched and returns false, so the caller
        // can handle the press some other way.
        if (!layout.hit.contains(mouseX, mouseY)) return false
        scroll.dragTo(mouseY, layout)
        return true
    }

    /** Drag to scroll: while the thumb is grabbed, keep tracking the pointer by absolute position. */
    fun dragScrollbar(mouseY: Double, viewport: HfRect, scroll: HfScrollState) {
        val layout = scrollbarLayout(viewport, scroll) ?: return
        scroll.dragTo(mouseY, layout)
    }

    /**
     * A thin scroll track centered in the gutter. Only drawn when the content actually
     * overflows (`scroll.max > 0`); a track too short to scroll paints nothing. The geometry
     * is the same one the click/drag hit-test in [scrollbarLayout] uses.
     */
    fun scrollbar(graphics: GuiGraphicsExtractor, viewport: HfRect, scroll: HfScrollState, alpha: Float) {
        val layout = scrollbarLayout(viewport, scroll) ?: return
        graphics.nextStratum()
        graphics.fill(layout.trackX, layout.trackTop, layout.trackX + layout.trackW, layout.trackTop + layout.innerH, HfUiAnim.withAlpha(0xFF253341.toInt(), alpha))
        // Travel is the track length left after the thumb; the thumb moves across it in proportion
        // to offset over max. With travel 71 and offset 150 of 300, the thumb sits 35 px below
        // trackTop.
        val travel = (layout.innerH - layout.thumbH).coerceAtLeast(0)
        val thumbY = layout.trackTop + (travel * (scroll.offset.toFloat() / scroll.max)).toInt()
        graphics.fill(layout.trackX, thumbY, layout.trackX + layout.trackW, thumbY + layout.thumbH, HfUiAnim.withAlpha(0xFF51DDB8.toInt(), alpha))
    }

    fun ellipsize(font: Font, text: String, maxWidth: Int): String {
        // A non-positive budget yields an empty string, and so does a budget too narrow for the
        // ellipsis alone.
        if (maxWidth <= 0) return ""
        if (font.width(text) <= maxWidth) return text
        if (font.width("…") > maxWidth) return ""
        var end = text.length
        // Characters are removed one at a time from the end, re-measuring each time, until the
        // prefix plus ellipsis fits; this can end at a bare ellipsis.
        while (end > 0 && font.width(text.take(end) + "…") > maxWidth) end--
        return text.take(end) + "…"
    }
}
