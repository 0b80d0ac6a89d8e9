package dev.dorravo.client.config

import dev.dorravo.client.hud.HfChipButton
import dev.dorravo.client.hud.HfUiChrome
import dev.dorravo.client.input.HfInput
import net.minecraft.client.gui.GuiGraphicsExtractor
import net.minecraft.client.gui.screens.Screen
import net.minecraft.client.input.MouseButtonEvent
import net.minecraft.network.chat.Component

/**
 * Places the dailies HUD by dragging a stand-in block. Dropping it stores the block's top-left
 * corner as the custom position, which also switches the anchor to CUSTOM.
 */
class HfHudEditScreen(
    private val parent: Screen,
) : Screen(Component.literal("Положение HUD ежедневок")) {
    private var blockX = 0
    private var blockY = 0
    private var dragging = false
    // The pointer's offset from the block's corner at the start of the drag, so the block does not
    // jump under the pointer.
    private var grabDx = 0.0
    private var grabDy = 0.0

    override fun init() {
        clearWidgets()
        // A drag in progress is not kept across a resize; the block starts again from the stored
        // position, pulled back inside the screen.
        dragging = false
        blockX = HfClientConfig.customX()
        blockY = HfClientConfig.customY()
        clampBlock()
        val doneW = 120
        addRenderableWidget(
            HfChipButton((width - doneW) / 2, height - 30, doneW, 20, Component.literal("Готово")) { onClose() },
        )
    }

    override fun mouseClicked(event: MouseButtonEvent, doubleClick: Boolean): Boolean {
        // Widgets come first, so the done chip still works when the block lies over it.
        if (super.mouseClicked(event, doubleClick)) return true
        if (!HfInput.isPrimaryClick(event.button())) return false
        val mx = event.x()
        val my = event.y()
        if (mx < blockX || mx >= blockX + BLOCK_W || my < blockY || my >= blockY + BLOCK_H) return false
        dragging = true
        grabDx = mx - blockX
        grabDy = my - blockY
        return true
    }

    override fun mouseDragged(event: MouseButtonEvent, dx: Double, dy: Double): Boolean {
        if (!dragging) return super.mouseDragged(event, dx, dy)
        blockX = (event.x() - grabDx).toInt()
        blockY = (event.y() - grabDy).toInt()
        clampBlock()
        return true
    }

    override fun mouseReleased(event: MouseButtonEvent): Boolean {
        if (!dragging) return super.mouseReleased(event)
        dragging = false
        HfClientConfig.setCustomPosition(blockX, blockY)
        return true
    }

    /** Keeps the whole block on screen; a screen smaller than the block pins it to 0, 0. */
    private fun clampBlock() {
        blockX = blockX.coerceAtMost(width - BLOCK_W).coerceAtLeast(0)
        blockY = blockY.coerceAtMost(height - BLOCK_H).coerceAtLeast(0)
    }

    override fun onClose() {
        minecraft.gui.setScreen(parent)
    }

    override fun extractRenderState(graphics: GuiGraphicsExtractor, mouseX: Int, mouseY: Int, delta: Float) {
        extractMenuBackground(graphics)
        graphics.centeredText(font, title, width / 2, 8, 0xFFE8EDE8.toInt())
        graphics.centeredText(
            font,
            Component.literal("Перетащите блок мышью · Esc — назад"),
            width / 2,
            20,
            0xFFA0ADA9.toInt(),
        )
        val hot = dragging ||
            (mouseX >= blockX && mouseX < blockX + BLOCK_W && mouseY >= blockY && mouseY < blockY + BLOCK_H)
        HfUiChrome.drawPanel(
            graphics,
            blockX,
            blockY,
            blockX + BLOCK_W,
            blockY + BLOCK_H,
            if (hot) 1f else 0f,
            bgOverride = HfUiChrome.BG_HUD,
        )
        graphics.text(font, "Ежедневки HUD", blockX + 8, blockY + 6, HfUiChrome.titleColor(hot), false)
        graphics.text(font, "x=$blockX, y=$blockY", blockX + 8, blockY + 18, HfUiChrome.mutedColor(hot), false)
        super.extractRenderState(graphics, mouseX, mouseY, delta)
    }

    private companion object {
        /** Size of the stand-in block. */
        const val BLOCK_W = 120
        const val BLOCK_H = 32
    }
}
