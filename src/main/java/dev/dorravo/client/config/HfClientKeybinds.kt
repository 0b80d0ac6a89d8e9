package dev.dorravo.client.config

import dev.dorravo.client.input.HfInput
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents
import net.minecraft.client.Minecraft
import net.minecraft.network.chat.Component
import org.lwjgl.glfw.GLFW

/**
 * Client-only hotkeys for the dailies HUD: cycle the anchor and nudge the custom position.
 */
object HfClientKeybinds {
    private var cycleKeyWasDown = false
    private val keyWasDown = mutableMapOf<Int, Boolean>()

    fun register() {
        ClientTickEvents.END_CLIENT_TICK.register { client ->
            if (client.player == null) return@register
            // While a screen is open nothing here runs, and the stored edge state is left as it
            // was until the screen closes.
            if (client.gui.screen() != null) return@register

            // H cycles the HUD anchor once per press.
            val cycleDown = HfInput.isDown(client, GLFW.GLFW_KEY_H)
            if (cycleDown && !cycleKeyWasDown) {
                val next = HfClientConfig.anchor().next()
                HfClientConfig.setAnchor(next)
                notify(client, "Ежедневки HUD: ${next.displayName()}")
            }
            // This is saved on every tick that gets this far, so holding H moves the anchor once,
            // not once per tick.
            cycleKeyWasDown = cycleDown

            // Shift + arrows nudge the custom HUD position, once per press.
            val shiftDown = HfInput.isDown(client, GLFW.GLFW_KEY_LEFT_SHIFT) ||
                HfInput.isDown(client, GLFW.GLFW_KEY_RIGHT_SHIFT)
            // Arrow states are only read while Shift is held. Letting Shift go forgets them, so an
            // arrow released after Shift does not swallow the next Shift+arrow press.
            if (!shiftDown) {
                keyWasDown.clear()
                return@register
            }

            // At most one nudge per tick. Later arrows are not polled that tick, so their state
            // updates on a later tick.
            if (justPressed(client, GLFW.GLFW_KEY_UP)) nudge(client, 0, -5)
            else if (justPressed(client, GLFW.GLFW_KEY_DOWN)) nudge(client, 0, 5)
            else if (justPressed(client, GLFW.GLFW_KEY_LEFT)) nudge(client, -5, 0)
            else if (justPressed(client, GLFW.GLFW_KEY_RIGHT)) nudge(client, 5, 0)
        }
    }

    private fun justPressed(client: Minecraft, key: Int): Boolean {
        val down = HfInput.isDown(client, key)
        // A key with no entry counts as not down.
        val wasDown = keyWasDown[key] == true
        keyWasDown[key] = down
        return down && !wasDown
    }

    private fun nudge(client: Minecraft, dx: Int, dy: Int) {
        HfClientConfig.nudgeCustom(dx, dy)
        notify(client, "Ежедневки HUD: x=${HfClientConfig.customX()}, y=${HfClientConfig.customY()}")
    }

    private fun notify(client: Minecraft, message: String) {
        client.gui.hud.setOverlayMessage(Component.literal(message), true)
    }
}
