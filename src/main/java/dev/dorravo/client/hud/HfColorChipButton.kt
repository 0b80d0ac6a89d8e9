/*
 * Draws a Button row showing "title: label" for a colour key, with a framed swatch at the right
 * edge, and calls onOpen on press after starting the Motion flash. Both the label and the swatch
 * colour are looked up through labelOf and swatchOf on every draw. Because of that, setColor only
 * stores the key and the new colour shows on the next frame.
 */
package dev.dorravo.client.hud

import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphicsExtractor
import net.minecraft.client.gui.components.Button
import net.minecraft.client.input.InputWithModifiers
import net.minecraft.network.chat.Component

/** Row that summarizes current color and opens a picker on click. */
class HfColorChipButton(
    x: Int,
    y: Int,
    width: Int,
    height: Int,
    private val title: String,
    private var colorKey: String,
    private val labelOf: (String) -> String,
    private val swatchOf: (String) -> Int,
    private val onOpen: () -> Unit,
) : Button(x, y, width, height, Component.literal(title), { _ -> }, Button.DEFAULT_NARRATION) {
    private val motion = HfUiAnim.Motion()

    // Nothing is redrawn here; extractContents reads colorKey on the next frame.
    fun setColor(color: String) {
        colorKey = color
    }

    override fun onPress(input: InputWithModifiers) {
        motion.punch()
        onOpen()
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
        val line = "$title: ${labelOf(colorKey)}"
        // Centres the text vertically, treating glyph height as 8 pixels.
        graphics.text(font, line, x0 + 10, y0 + (height - 8) / 2, HfUiChrome.titleColor(motion.hover), false)
        // Swatch side follows row height minus 8 but stays within 8..12: a 20-tall row gives 12, a
        // 14-tall row gives 6 raised to 8.
        val box = (height - 8).coerceIn(8, 12)
        val bx = x0 + width - box - 8
        val by = y0 + (height - box) / 2
        val edge = HfUiAnim.lerpArgb(HfUiChrome.EDGE, HfUiChrome.EDGE_HOT, motion.hover)
        graphics.fill(bx, by, bx + box, by + box, swatchOf(colorKey))
        // Four one-pixel strips frame the swatch (top, bottom, left, right), painted over its fill
        // in the hover-blended edge colour.
        graphics.fill(bx, by, bx + box, by + 1, edge)
        graphics.fill(bx, by + box - 1, bx + box, by + box, edge)
        graphics.fill(bx, by, bx + 1, by + box, edge)
        graphics.fill(bx + box - 1, by, bx + box, by + box, edge)
    }

}
