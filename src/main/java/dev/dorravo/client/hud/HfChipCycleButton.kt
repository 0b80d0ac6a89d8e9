package dev.dorravo.client.hud

import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphicsExtractor
import net.minecraft.client.gui.components.Button
import net.minecraft.client.input.InputWithModifiers
import net.minecraft.network.chat.Component

/**
 * Chip showing "label: value" that steps to the next of values on each press, wrapping from the
 * last to the first, and reports the new value.
 */
class HfChipCycleButton<T>(
    x: Int,
    y: Int,
    width: Int,
    height: Int,
    private val label: String,
    private val values: List<T>,
    initial: T,
    private val display: (T) -> String,
    private val onChanged: (T) -> Unit,
) : Button(x, y, width, height, Component.literal(label), { _ -> }, Button.DEFAULT_NARRATION) {
    private var value: T = initial
    private val motion = HfUiAnim.Motion()

    override fun onPress(input: InputWithModifiers) {
        motion.punch()
        if (values.isEmpty()) return
        // An initial value missing from the list has index -1, so the first press picks the first
        // entry.
        value = values[(values.indexOf(value) + 1) % values.size]
        onChanged(value)
    }

    override fun extractContents(graphics: GuiGraphicsExtractor, mouseX: Int, mouseY: Int, delta: Float) {
        motion.tick(isHoveredOrFocused)
        val x0 = x
        val y0 = y
        HfUiChrome.drawPanel(
            graphics,
            x0,
            y0,
            x0 + width,
            y0 + height,
            motion.hover,
            flashT = motion.flash,
        )
        val font = Minecraft.getInstance().font
        val ty = y0 + (height - 8) / 2
        graphics.text(font, "$label:", x0 + 10, ty, HfUiChrome.mutedColor(motion.hover), false)
        // The value is right-aligned 10px from the right edge.
        val shown = display(value)
        graphics.text(font, shown, x0 + width - 10 - font.width(shown), ty, HfUiChrome.titleColor(motion.hover), false)
    }
}
