/*
 * Shows two toggles and a done button in a centred column, backed directly by HfClientConfig. init
 * places the widgets from the current screen size, mouseClicked checks the frame's back control
 * before the widgets get the click, and extractRenderState draws the background, then the frame,
 * then the widgets. Closing always returns to the parent screen.
 */
package dev.dorravo.client.config

import dev.dorravo.client.hud.HfChipButton
import dev.dorravo.client.hud.HfChipCheckbox
import dev.dorravo.client.input.HfInput
import dev.dorravo.client.ui.HfRect
import dev.dorravo.client.ui.HfUiKit
import net.minecraft.client.gui.GuiGraphicsExtractor
import net.minecraft.client.input.MouseButtonEvent
import net.minecraft.client.gui.screens.Screen
import net.minecraft.network.chat.Component

/**
 * Interface appearance preferences — animations and active-element glow.
 */
class HfAppearanceScreen(
    private val parent: Screen,
) : Screen(Component.literal("Обсидиан · интерфейс")) {

    override fun init() {
        // The panel is at most 300 wide and keeps 20px clear on each side; a 280-wide screen gives
        // panelW 240 and panelX 20.
        val panelW = minOf(300, width - 40)
        val panelX = (width - panelW) / 2
        // The column starts 40px above the vertical centre but never higher than y=50.
        val panelY = maxOf(50, height / 2 - 40)

        // Each checkbox starts from the stored value, and its callback writes the new state at
        // once, so there is no separate save step.
        addRenderableWidget(
            HfChipCheckbox(
                panelX,
                panelY,
                panelW,
                24,
                "Анимации интерфейса",
                HfClientConfig.uiAnimations(),
            ) { on -> HfClientConfig.setUiAnimations(on) },
        )

        addRenderableWidget(
            HfChipCheckbox(
                panelX,
                panelY + 32,
                panelW,
                24,
                "Свечение активных элементов",
                HfClientConfig.uiGlow(),
            ) { on -> HfClientConfig.setUiGlow(on) },
        )

        addRenderableWidget(
            HfChipButton(
                panelX,
                panelY + 72,
                panelW,
                22,
                Component.literal("Готово"),
            ) { onClose() },
        )
    }

    override fun mouseClicked(event: MouseButtonEvent, doubleClick: Boolean): Boolean {
        // Non-primary clicks return false here, before super is reached, so the widgets never
        // receive them.
        if (!HfInput.isPrimaryClick(event.button())) return false
        // This rectangle must match the frame drawn in extractRenderState, or the back hit area
        // and the drawn control will disagree.
        val back = HfUiKit.backRect(HfRect(12, 12, width - 24, height - 24))
        if (back.contains(event.x(), event.y())) {
            onClose()
            return true
        }
        return super.mouseClicked(event, doubleClick)
    }

    override fun onClose() {
        minecraft.gui.setScreen(parent)
    }

    override fun extractRenderState(g: GuiGraphicsExtractor, mouseX: Int, mouseY: Int, delta: Float) {
        extractMenuBackground(g)
        HfUiKit.frame(
            g,
            HfRect(12, 12, width - 24, height - 24),
            1f,
            title.string,
            font,
        )
        // super runs last so the widgets draw over the frame.
        super.extractRenderState(g, mouseX, mouseY, delta)
    }
}
