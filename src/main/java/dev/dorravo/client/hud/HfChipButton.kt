package dev.dorravo.client.hud

import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphicsExtractor
import net.minecraft.client.gui.components.Button
import net.minecraft.client.input.InputWithModifiers
import net.minecraft.network.chat.Component

/** Chip with a centred label that runs an action on press. */
class HfChipButton(
    x: Int,
    y: Int,
    width: Int,
    height: Int,
    message: Component,
    onPress: () -> Unit,
) : Button(x, y, width, height, message, { _ -> }, Button.DEFAULT_NARRATION) {
    private val action = onPress
    private val motion = HfUiAnim.Motion()

    // This replaces the no-op action given to Button, so a press punches the animation and then
    // runs the action.
    override fun onPress(input: InputWithModifiers) {
        motion.punch()
        action()
    }

    override fun extractContents(graphics: GuiGraphicsExtractor, mouseX: Int, mouseY: Int, delta: Float) {
        paint(graphics, isHoveredOrFocused)
    }

    /**
     * Draws the chip outside the screen's widget pass, for a screen that hides the button there and
     * paints it over its own layer. Hover is taken from the given mouse position.
     */
    fun paintChip(graphics: GuiGraphicsExtractor, mouseX: Int, mouseY: Int, partial: Float) {
        paint(graphics, isFocused || isMouseOver(mouseX.toDouble(), mouseY.toDouble()))
    }

    private fun paint(graphics: GuiGraphicsExtractor, hot: Boolean) {
        // An inactive chip neither lights up on hover nor shows a title-coloured label.
        motion.tick(active && hot)
        HfUiChrome.drawPanel(
            graphics,
            x,
            y,
            x + width,
            y + height,
            motion.hover,
            flashT = motion.flash,
        )
        val color = if (active) HfUiChrome.titleColor(motion.hover) else HfUiChrome.MUTED
        HfUiChrome.drawCenteredLabel(graphics, Minecraft.getInstance().font, message.string, x, y, width, height, color)
    }
}
