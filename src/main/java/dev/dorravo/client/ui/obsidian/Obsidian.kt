/*
 * Draws the shared panel style and clipped text labels. `panel` lays down a bevelled surface, a
 * one-pixel edge, a faint top sheen and a bottom shade. Larger panels also get a tiled stone
 * texture, and any positive hover heat adds an accent glow. Every colour goes through `alpha`, so
 * one opacity value fades a whole panel. `animations` and `glow` are lambdas that callers can
 * replace; they are read on each draw, and `ObsidianButton` uses `animations` to decide whether
 * hover eases or snaps.
 */
package dev.dorravo.client.ui.obsidian

import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphicsExtractor
import net.minecraft.client.renderer.RenderPipelines
import net.minecraft.network.chat.Component
import net.minecraft.resources.Identifier

/** Obsidian panel styling: dark planes, 1px edges, and inset cores. */
object Obsidian {
    const val SURFACE: Int = 0xF0_10_14_18.toInt()

    const val RAISED: Int = 0xF0_19_22_26.toInt()

    const val EDGE: Int = 0xFF_34_43_4B.toInt()

    const val JADE: Int = 0xFF_51_DD_B8.toInt()

    const val TEXT: Int = 0xFF_E8_ED_E8.toInt()

    const val MUTED: Int = 0xFF_A0_AD_A9.toInt()

    const val GOLD: Int = 0xFF_E8_BD_70.toInt()

    /**
     * Read by ObsidianButton every frame; when it returns false, hover jumps straight to its
     * target instead of easing.
     */
    var animations: () -> Boolean = { true }

    /**
     * When false, `panel` skips the accent glow lines even if heat is positive.
     */
    var glow: () -> Boolean = { true }

    private val stone: Identifier = Identifier.fromNamespaceAndPath("dorravo", "textures/gui/obsidian/stone.png")

    const val OPEN_MS = 180f
    /**
     * Time in milliseconds for a full 0-to-1 hover change in ObsidianButton.
     */
    const val HOVER_MS = 100f
    const val CONTENT_MS = 140f

    fun alpha(color: Int, opacity: Float): Int {
        // Scales only the top (alpha) byte by the clamped opacity and keeps the RGB bytes; `ushr`
        // avoids sign extension for alpha values of 0x80 and above. For example, alpha 0xF0 (240)
        // at opacity 0.5 becomes 120.
        return ((color ushr 24) * opacity.coerceIn(0f, 1f)).toInt() shl 24 or (color and 0xFF_FF_FF)
    }

    fun panel(
        g: GuiGraphicsExtractor,
        x: Int,
        y: Int,
        right: Int,
        bottom: Int,
        hot: Float = 0f,
        opacity: Float = 1f,
        surface: Int = SURFACE,
        accent: Int = JADE,
        edgeColor: Int? = null,
    ) {
        // Each side needs at least 4px so the 2px bevel insets leave room; zero or negative
        // opacity draws nothing.
        if (right - x < 4 || bottom - y < 4 || opacity <= 0f) return
        val heat = hot.coerceIn(0f, 1f)
        // An explicit edgeColor wins; otherwise the accent edge appears only once heat passes 0.2.
        val edge = edgeColor ?: if (heat > 0.2f) accent else EDGE

        // Surface with bevelled corners, then the 1px edge around it.
        g.fill(x + 2, y, right - 2, y + 2, alpha(surface, opacity))
        g.fill(x + 2, bottom - 2, right - 2, bottom, alpha(surface, opacity))
        g.fill(x, y + 2, right, bottom - 2, alpha(surface, opacity))
        g.fill(x + 2, y, right - 2, y + 1, alpha(edge, opacity))
        g.fill(x + 2, bottom - 1, right - 2, bottom, alpha(edge, opacity))
        g.fill(x, y + 2, x + 1, bottom - 2, alpha(edge, opacity))
        g.fill(right - 1, y + 2, right, bottom - 2, alpha(edge, opacity))
        g.fill(x + 1, y + 1, x + 2, y + 2, alpha(edge, opacity))
        g.fill(right - 2, y + 1, right - 1, y + 2, alpha(edge, opacity))
        g.fill(x + 1, bottom - 2, x + 2, bottom - 1, alpha(edge, opacity))
        g.fill(right - 2, bottom - 2, right - 1, bottom - 1, alpha(edge, opacity))
        // A faint sheen just inside the top edge and a darker band above the bottom edge.
        g.fill(x + 2, y + 1, right - 2, y + 2, alpha(TEXT, opacity * 0.055f))
        g.fill(x + 2, bottom - 3, right - 2, bottom - 1, alpha(0xFF_00_00_00.toInt(), opacity * 0.40f))
        // The stone texture and corner accents are drawn only on panels at least 96 wide and 56
        // tall.
        if (right - x >= 96 && bottom - y >= 56) {
            val ix = x + 3
            val iy = y + 3
            val ir = right - 3
            val ib = bottom - 3
            // The scissor crops the 32px tiles at the inset core, because the last row and column
            // can run past it; `finally` disables it even if a blit throws.
            g.enableScissor(ix, iy, ir, ib)
            try {
                var ty = iy
                while (ty < ib) {
                    var tx = ix
                    while (tx < ir) {
                        g.blit(
                            RenderPipelines.GUI_TEXTURED,
                            stone,
                            tx,
                            ty,
                            0f,
                            0f,
                            32,
                            32,
                            32,
                            32,
                            32,
                            32,
                            alpha(0xFF_FF_FF_FF.toInt(), opacity),
                        )
                        tx += 32
                    }
                    ty += 32
                }
            } finally {
                g.disableScissor()
            }
            // Small edge-coloured accents at two inner corners.
            g.fill(x + 3, y + 3, x + 7, y + 4, alpha(EDGE, opacity))
            g.fill(right - 7, bottom - 4, right - 3, bottom - 3, alpha(EDGE, opacity))
        }
        if (heat > 0f && glow()) {
            // A two-row glow that fades from 22% to 8%, both scaled by heat and opacity.
            g.fill(x + 2, y + 2, right - 2, y + 3, alpha(accent, opacity * heat * 0.22f))
            g.fill(x + 2, y + 3, right - 2, y + 4, alpha(accent, opacity * heat * 0.08f))
        }
    }

    fun label(g: GuiGraphicsExtractor, message: Component, x: Int, y: Int, width: Int, color: Int = TEXT) {
        val font = Minecraft.getInstance().font
        // Keeps only the prefix of the text that fits the width, and clamps a negative width to 0.
        val text = font.plainSubstrByWidth(message.string, width.coerceAtLeast(0))
        g.text(font, text, x, y, color, false)
    }
}
