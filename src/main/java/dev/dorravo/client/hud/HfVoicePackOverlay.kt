/*
 * Draws a progress bar near the bottom of the HUD for voice-pack sync, using the state from
 * HfVoicePackSync. register attaches render before vanilla chat. render skips the title screen and
 * calls drawBottomBar, which checks shouldDraw, picks a colour and label from the state, draws an
 * HfUiChrome panel, then the track, the fill and an optional percentage. progressOf turns the
 * state into a 0–1 fill amount.
 */
package dev.dorravo.client.hud

import dev.dorravo.client.audio.HfVoicePackSync
import dev.dorravo.client.config.HfClientConfig
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements
import net.minecraft.client.DeltaTracker
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphicsExtractor
import net.minecraft.client.gui.screens.TitleScreen
import net.minecraft.resources.Identifier
import kotlin.math.PI
import kotlin.math.sin

object HfVoicePackOverlay {
    private val ELEMENT_ID: Identifier =
        Identifier.fromNamespaceAndPath("dorravo", "voice_pack_sync")

    fun register() {
        HudElementRegistry.attachElementBefore(
            VanillaHudElements.CHAT,
            ELEMENT_ID,
        ) { graphics, dt -> render(graphics, dt) }
    }

    /**
     * The bar is hidden whenever the config flag is off. Otherwise it shows during an active sync,
     * or until bannerUntilMs passes so the final message stays visible.
     */
    fun shouldDraw(state: HfVoicePackSync.SyncState = HfVoicePackSync.state()): Boolean {
        if (!HfClientConfig.showVoiceSyncHud()) return false
        if (state.active) return true
        if (state.bannerUntilMs > System.currentTimeMillis()) return true
        return false
    }

    fun progressOf(state: HfVoicePackSync.SyncState): Float {
        if (state.total > 0) {
            // With a known total, progress is the completed fraction, clamped; for example 3 of 12
            // gives 0.25.
            return (state.completed.toFloat() / state.total).coerceIn(0f, 1f)
        }
        if (state.active && state.phase == "manifest") {
            // The manifest phase has no count, so the fill pulses between 0.15 and 0.5 on a 1200
            // ms sine cycle.
            val t = (System.currentTimeMillis() % 1200L) / 1200f
            return 0.15f + 0.35f * ((sin(t * PI.toFloat() * 2f) + 1f) / 2f)
        }
        // An active sync with no count shows half a bar, and an idle banner shows a full one.
        return if (state.active) 0.5f else 1f
    }

    fun drawBottomBar(graphics: GuiGraphicsExtractor, screenW: Int, screenH: Int) {
        val state = HfVoicePackSync.state()
        if (!shouldDraw(state)) return
        val mc = Minecraft.getInstance()
        val font = mc.font
        // The bar takes 42% of the screen width, clamped to 180–360; a 640-wide screen gives 268,
        // which is centred at x = 186.
        val barW = (screenW * 0.42f).toInt().coerceIn(180, 360)
        val x = (screenW - barW) / 2
        val y = screenH - 40
        val progress = progressOf(state)
        val accent =
            when {
                // An error counts only once the sync has stopped, so a run that restarts after an
                // error shows the normal accent.
                state.lastError.isNotBlank() && !state.active -> 0xFFE05A5A.toInt()
                state.active -> HfUiChrome.ACCENT
                else -> 0xFF3DDC97.toInt()
            }
        val label =
            when {
                // The labels follow the same order: error, counted progress, manifest check,
                // generic active, then the idle message with a fallback.
                state.lastError.isNotBlank() && !state.active ->
                    state.message.ifBlank { "Голоса: ошибка" }
                state.active && state.total > 0 ->
                    "Голоса NPC  ${state.completed}/${state.total}"
                state.active && state.phase == "manifest" ->
                    "Проверка голосов NPC…"
                state.active -> "Голоса NPC…"
                else -> state.message.ifBlank { "Голоса NPC" }
            }
        HfUiChrome.drawPanel(graphics, x - 8, y - 16, x + barW + 8, y + 12, false)
        graphics.text(font, label, x, y - 12, HfUiChrome.TITLE, true)
        graphics.fill(x, y, x + barW, y + 6, 0xFF2A3038.toInt())
        // An active sync always shows at least 6 px of fill, even at 0% progress, and the fill
        // never exceeds the bar width.
        val fill = (barW * progress).toInt().coerceAtLeast(if (state.active) 6 else 0).coerceAtMost(barW)
        if (fill > 0) graphics.fill(x, y, x + fill, y + 6, accent)
        // The percentage appears only when a total is known, right-aligned above the bar's end.
        if (state.active && state.total > 0) {
            val pct = "${(progress * 100).toInt()}%"
            val tw = font.width(pct)
            graphics.text(font, pct, x + barW - tw, y - 12, HfUiChrome.MUTED, true)
        }
    }

    private fun render(graphics: GuiGraphicsExtractor, dt: DeltaTracker) {
        val mc = Minecraft.getInstance()
        if (mc.gui.screen() is TitleScreen) return
        drawBottomBar(graphics, mc.window.guiScaledWidth, mc.window.guiScaledHeight)
    }
}
