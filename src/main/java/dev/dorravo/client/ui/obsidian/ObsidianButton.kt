/*
 * A button that runs its action only while active and draws itself as an Obsidian panel with a
 * label. Each frame it moves a hover value toward 0 or 1 by the real time elapsed. It then uses
 * that value as the panel's heat and to choose the raised surface.
 */
package dev.dorravo.client.ui.obsidian

import net.minecraft.client.gui.GuiGraphicsExtractor
import net.minecraft.client.gui.components.Button
import net.minecraft.client.input.InputWithModifiers
import net.minecraft.network.chat.Component

/** Button drawn as an Obsidian panel with an eased hover highlight. */
class ObsidianButton(
    x: Int,
    y: Int,
    width: Int,
    height: Int,
    message: Component,
    private val action: (Button) -> Unit,
) : Button(x, y, width, height, message, { _ -> }, DEFAULT_NARRATION) {
    // Forces full panel heat whatever the hover value.
    var selected: Boolean = false
    private var hover = 0f
    private var previous = System.nanoTime()

    override fun onPress(input: InputWithModifiers) {
        if (active) action(this)
    }

    override fun extractContents(g: GuiGraphicsExtractor, mouseX: Int, mouseY: Int, delta: Float) {
        val now = System.nanoTime()
        // The fraction of HOVER_MS elapsed since the last draw. For example, 50ms gives 0.5; long
        // gaps clamp to 1.
        val step = ((now - previous) / 1_000_000f / Obsidian.HOVER_MS).coerceIn(0f, 1f)
        previous = now
        val target = if (active && isHoveredOrFocused) 1f else 0f
        // Steps toward the target without overshooting.
        hover = if (!Obsidian.animations()) target else if (target > hover) minOf(target, hover + step) else maxOf(target, hover - step)
        Obsidian.panel(
            g,
            x,
            y,
            x + width,
            y + height,
            if (selected) 1f else hover,
            surface = if (hover > 0f) Obsidian.RAISED else Obsidian.SURFACE,
        )
        // Insets the label 8px on each side and centres it assuming 8px-high text.
        Obsidian.label(g, message, x + 8, y + (height - 8) / 2, width - 16, if (active) Obsidian.TEXT else Obsidian.MUTED)
    }
}
