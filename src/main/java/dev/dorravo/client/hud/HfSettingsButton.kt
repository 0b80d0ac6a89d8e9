/*
 * Builds a corner Button whose position and size come from an HfCornerChrome.Layout; pressing it
 * opens HfClientConfigScreen with the given screen as its parent. Each draw ticks the Motion and
 * paints a panel, adding a slow breathing pulse only while the hover value stays low. In TALL mode
 * it writes both label lines left-aligned. Every other mode shows only the first line, centred.
 */
package dev.dorravo.client.hud

import dev.dorravo.client.config.HfClientConfigScreen
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphicsExtractor
import net.minecraft.client.gui.components.Button
import net.minecraft.client.gui.screens.Screen
import net.minecraft.client.input.InputWithModifiers
import net.minecraft.network.chat.Component

class HfSettingsButton(private val layout: HfCornerChrome.Layout, parent: Screen) : Button(
    layout.btnX,
    layout.btnY,
    layout.btnW,
    layout.btnH,
    Component.literal("Horizon Frontier"),
    { _ -> },
    Button.DEFAULT_NARRATION,
) {
    private val motion = HfUiAnim.Motion()
    // Held only to hand to the config screen as its parent.
    private val parentRef: Screen = parent

    override fun onPress(input: InputWithModifiers) {
        motion.punch()
        Minecraft.getInstance().gui.setScreen(HfClientConfigScreen(parentRef))
    }

    override fun extractContents(graphics: GuiGraphicsExtractor, mouseX: Int, mouseY: Int, delta: Float) {
        motion.tick(isHoveredOrFocused)
        // The pulse runs only while hover is below 0.2, so it fades out as the hover highlight
        // takes over; the 0.15 phase shifts it by 0.15 of the 2400 ms period.
        val breath = if (motion.hover < 0.2f) HfUiAnim.breath(2400L, 0.15f) else 0f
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
            breathT = breath,
        )
        val font = Minecraft.getInstance().font
        val (line1, line2) = HfCornerChrome.labels(layout.mode)
        // Only TALL has room for line2; every other mode drops it.
        when (layout.mode) {
            HfCornerChrome.Mode.TALL -> {
                graphics.text(font, line1, x0 + 8, y0 + 4, HfUiChrome.titleColor(motion.hover), false)
                graphics.text(font, line2, x0 + 8, y0 + 14, HfUiChrome.mutedColor(motion.hover), false)
            }
            else -> HfUiChrome.drawCenteredLabel(
                graphics,
                font,
                line1,
                x0,
                y0,
                width,
                height,
                HfUiChrome.titleColor(motion.hover),
            )
        }
    }
}
