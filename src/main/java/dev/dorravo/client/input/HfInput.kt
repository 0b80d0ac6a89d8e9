/*
 * Wraps key polling and left-click checks behind one shared object.
 */
package dev.dorravo.client.input

import com.mojang.blaze3d.platform.InputConstants
import net.minecraft.client.Minecraft
import org.lwjgl.glfw.GLFW

/** Centralised input helpers. */
object HfInput {
    fun isDown(client: Minecraft, key: Int): Boolean =
        InputConstants.isKeyDown(client.window, key)

    /**
     * Returns true only for the left mouse button.
     */
    fun isPrimaryClick(button: Int) = button == GLFW.GLFW_MOUSE_BUTTON_LEFT
}
