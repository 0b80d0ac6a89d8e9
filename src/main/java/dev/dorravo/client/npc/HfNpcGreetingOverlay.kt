/*
 * Draws the currently active NPC greetings as a stack of panels above the chat area, registered as
 * a HUD element attached before the vanilla chat element. On every frame, extract asks
 * HfNpcUiStore for the greetings active at the current wall-clock time. It fades each one in and
 * out by its age and stacks them so that the last greeting in the list sits lowest. Nothing is
 * drawn while an HfNpcScreen is open or the HUD is hidden.
 */
package dev.dorravo.client.npc

import dev.dorravo.client.hud.HfUiAnim
import dev.dorravo.client.hud.HfUiChrome
import kotlin.math.min
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements
import net.minecraft.client.DeltaTracker
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphicsExtractor
import net.minecraft.network.chat.Component
import net.minecraft.resources.Identifier

/**
 * Стек приветствий NPC над чатом: каждое держится 4.5 с с фейдом. Не рисуется, пока открыт
 * экран NPC или скрыт HUD.
 */
object HfNpcGreetingOverlay {

    private val id: Identifier = Identifier.fromNamespaceAndPath("dorravo", "npc_greeting")
    private const val LIFE_MS = 4_500L
    private const val PLATE_H = 54
    private const val GAP = 4

    fun register() {
        HudElementRegistry.attachElementBefore(VanillaHudElements.CHAT, id, this::extract)
    }

    private fun extract(graphics: GuiGraphicsExtractor, tickCounter: DeltaTracker) {
        val client = Minecraft.getInstance()
        val now = System.currentTimeMillis()
        val greetings = HfNpcUiStore.activeGreetings(now)
        if (greetings.isEmpty()) return
        if (client.gui.screen() is HfNpcScreen || client.gui.hud.isHidden()) return

        val screenW = client.window.guiScaledWidth
        val screenH = client.window.guiScaledHeight
        // Width is the screen width minus 16 px on each side, capped at 520, and the panel is
        // centred horizontally.
        val w = min(screenW - 32, 520)
        val x0 = (screenW - w) / 2
        val baseY = screenH - 82

        greetings.forEachIndexed { index, greeting ->
            val age = now - greeting.shownAtMs
            // Fades in over the first 250 ms and out over the last 600 ms. For example, age 125
            // gives 0.5 and age 4200 gives 300 / 600 = 0.5.
            val alpha = when {
                age < 250 -> age / 250F
                age > LIFE_MS - 600 -> (LIFE_MS - age) / 600F
                else -> 1F
            }.coerceIn(0F, 1F)
            // The last greeting gets fromBottom 0 and sits at baseY. With three greetings, the
            // first is raised by 2 * (54 + 4) = 116 px.
            val fromBottom = greetings.size - 1 - index
            val y0 = baseY - fromBottom * (PLATE_H + GAP)
            HfUiChrome.drawPanel(graphics, x0, y0, x0 + w, y0 + PLATE_H, 0F, 3, alpha = alpha)
            graphics.text(client.font, greeting.npc.name, x0 + 12, y0 + 8, HfUiAnim.withAlpha(0xFFFFCB6B.toInt(), alpha), false)
            // Text wraps to the panel width minus 12 px padding on both sides. Only the first two
            // wrapped lines are drawn, 11 px apart.
            val lines = client.font.split(Component.literal(greeting.text), w - 24)
            lines.take(2).forEachIndexed { li, line ->
                graphics.text(client.font, line, x0 + 12, y0 + 24 + li * 11, HfUiAnim.withAlpha(0xFFE8EEF4.toInt(), alpha), false)
            }
        }
    }
}
