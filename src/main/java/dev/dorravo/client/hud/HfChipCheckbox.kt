package dev.dorravo.client.hud

import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphicsExtractor
import net.minecraft.client.gui.components.Button
import net.minecraft.client.input.InputWithModifiers
import net.minecraft.network.chat.Component

/** Chip that flips an on/off value on each press and reports the new value. */
class HfChipCheckbox(
    x: Int,
    y: Int,
    width: Int,
    height: Int,
    private val label: String,
    initial: Boolean,
    private val onChanged: (Boolean) -> Unit,
) : Button(x, y, width, height, Component.literal(label), { _ -> }, Button.DEFAULT_NARRATION) {
    private var value: Boolean = initial
    private val motion = HfUiAnim.Motion()

    override fun onPress(input: InputWithModifiers) {
        motion.punch()
        value = !value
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
        graphics.text(font, label, x0 + 10, y0 + (height - 8) / 2, HfUiChrome.titleColor(motion.hover), false)
        // The box is sized and placed like HfColorChipButton's swatch: height minus 8, held within
        // 8..12, 8px from the right edge and centred vertically.
        val box = (height - 8).coerceIn(8, 12)
        val bx = x0 + width - box - 8
        val by = y0 + (height - box) / 2
        val edge = HfUiAnim.lerpArgb(HfUiChrome.EDGE, HfUiChrome.EDGE_HOT, motion.hover)
        graphics.fill(bx, by, bx + box, by + box, 0xFF1A222C.toInt())
        if (value) {
            // A checked box is filled with the accent, 2px inside the frame.
            val accent = HfUiAnim.lerpArgb(HfUiChrome.ACCENT, HfUiChrome.ACCENT_HOT, motion.hover)
            graphics.fill(bx + 2, by + 2, bx + box - 2, by + box - 2, accent)
        }
        graphics.fill(bx, by, bx + box, by + 1, edge)
        graphics.fill(bx, by + box - 1, bx + box, by + box, edge)
        graphics.fill(bx, by, bx + 1, by + box, edge)
        graphics.fill(bx + box - 1, by, bx + box, by + box, edge)
    }
}
