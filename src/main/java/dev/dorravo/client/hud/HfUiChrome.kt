/*
 * Holds a shared colour palette and drawing helpers for panels, HUD backdrops, text colours and
 * centred labels. The float drawPanel does the real work: it folds hover, flash, breath and darken
 * amounts into background, edge and accent colours, then hands them to Obsidian.panel. The Boolean
 * drawPanel and drawHudBackdrop turn their arguments into a call to it, and the colour helpers
 * blend each base constant toward its _HOT partner.
 */
package dev.dorravo.client.hud

import dev.dorravo.client.config.HfClientConfig
import dev.dorravo.client.ui.obsidian.Obsidian
import net.minecraft.client.gui.Font
import net.minecraft.client.gui.GuiGraphicsExtractor

/**
 * Obsidian GUI primitives for panels, backdrops and labels.
 */
object HfUiChrome {
    const val BG: Int = 0xEB101418.toInt()
    const val BG_HOT: Int = 0xF0192B27.toInt()
    const val BG_PANEL: Int = 0xF0101418.toInt()
    const val BG_HUD: Int = 0xBE0C1114.toInt()
    const val EDGE: Int = 0xFF34434B.toInt()
    const val EDGE_HOT: Int = 0xFF538477.toInt()
    const val ACCENT: Int = 0xFF339B83.toInt()
    const val ACCENT_HOT: Int = 0xFF51DDB8.toInt()
    const val TITLE: Int = 0xFFE8EDE8.toInt()
    const val TITLE_HOT: Int = 0xFFF5F8FB.toInt()
    const val MUTED: Int = 0xFFA0ADA9.toInt()
    const val MUTED_HOT: Int = 0xFFB8C4D0.toInt()

    fun drawPanel(
        graphics: GuiGraphicsExtractor,
        x0: Int,
        y0: Int,
        x1: Int,
        y1: Int,
        hot: Boolean = false,
        accentWidth: Int = 2,
    ) {
        // A Boolean hover becomes a full or zero hover amount for the float overload.
        drawPanel(graphics, x0, y0, x1, y1, if (hot) 1f else 0f, accentWidth)
    }

    /**
     * Panel whose background, edge and accent colours are blended by hover, flash and breath amounts,
     * optionally overridden or darkened.
     */
    fun drawPanel(
        graphics: GuiGraphicsExtractor,
        x0: Int,
        y0: Int,
        x1: Int,
        y1: Int,
        hotT: Float,
        accentWidth: Int = 2,
        flashT: Float = 0f,
        breathT: Float = 0f,
        alpha: Float = 1f,
        bgOverride: Int? = null,
        edgeOverride: Int? = null,
        accentOverride: Int? = null,
        darken: Float = 0f,
    ) {
        // Empty or inverted rectangles and fully transparent panels draw nothing.
        if (x1 <= x0 || y1 <= y0 || alpha <= 0f) return
        val heat = HfUiAnim.smoothstep(hotT)
        val flash = flashT.coerceIn(0f, 1f)
        // Flash adds at most 0.55 on top of hover, capped at 1; with hover 0 and flash 1, blend is
        // 0.55.
        val blend = (heat + flash * 0.55f).coerceAtMost(1f)
        // The background only moves part of the way toward BG_HOT: blend 0.55 gives a lerp factor
        // of 0.275. An override replaces only the starting colour, so it still warms on hover.
        val baseBg = HfUiAnim.lerpArgb(bgOverride ?: BG, BG_HOT, blend * 0.55f)
        // An edge override is used as given and ignores hover.
        val edge = edgeOverride ?: HfUiAnim.lerpArgb(EDGE, EDGE_HOT, blend)
        val accent =
            accentOverride ?: HfUiAnim.lerpArgb(
                ACCENT,
                ACCENT_HOT,
                (heat + breathT * 0.45f + flash * 0.3f).coerceAtMost(1f),
            )
        val bg =
            if (darken > 0.001f) {
                val d = darken.coerceIn(0f, 1f)
                HfUiAnim.lerpArgb(baseBg, 0xFF05080C.toInt(), d)
            } else {
                baseBg
            }
        val panelEdge =
            if (darken > 0.001f) {
                // The edge darkens to at most 60% toward its target colour, which is less than the
                // background does.
                HfUiAnim.lerpArgb(edge, 0xFF1A1010.toInt(), darken.coerceIn(0f, 1f) * 0.6f)
            } else {
                edge
            }

        // Glow strength follows the client config.
        Obsidian.glow = { HfClientConfig.uiGlow() }
        Obsidian.panel(graphics, x0, y0, x1, y1, blend, alpha, bg, accent, panelEdge)
    }

    fun drawHudBackdrop(
        graphics: GuiGraphicsExtractor,
        x: Int,
        y: Int,
        textW: Int,
        blockH: Int,
        padX: Int = 4,
        padY: Int = 3,
    ) {
        // The box grows by padX on the left and right and by padY on the top and bottom of the
        // text block. It has no hover and no accent width, and it uses BG_HUD as the base
        // background.
        drawPanel(
            graphics,
            x - padX,
            y - padY,
            x + textW + padX,
            y + blockH + padY,
            hotT = 0f,
            accentWidth = 0,
            bgOverride = BG_HUD,
        )
    }

    fun titleColor(hot: Boolean): Int = if (hot) TITLE_HOT else TITLE

    /**
     * The float form runs hotT through HfUiAnim.smoothstep before blending, as drawPanel does for
     * panels.
     */
    fun titleColor(hotT: Float): Int = HfUiAnim.lerpArgb(TITLE, TITLE_HOT, HfUiAnim.smoothstep(hotT))

    fun mutedColor(hot: Boolean): Int = if (hot) MUTED_HOT else MUTED

    fun mutedColor(hotT: Float): Int = HfUiAnim.lerpArgb(MUTED, MUTED_HOT, HfUiAnim.smoothstep(hotT))

    fun drawCenteredLabel(
        graphics: GuiGraphicsExtractor,
        font: Font,
        text: String,
        x0: Int,
        y0: Int,
        width: Int,
        height: Int,
        color: Int,
    ) {
        val tw = font.width(text)
        // When text is wider than the box, the negative centring offset is clamped to 6. With
        // width 100 and text 120 wide, the offset is -10, which becomes 6, so the text is drawn
        // left-aligned with a 6 px inset.
        val tx = x0 + ((width - tw) / 2).coerceAtLeast(6)
        // This centres an assumed 8 px line height: height 20 gives y0 + 6.
        val ty = y0 + (height - 8) / 2
        graphics.text(font, text, tx, ty, color, false)
    }
}
