// Stand-in for Minecraft's InputWithModifiers: an input event that carries GLFW modifier bits.
package net.minecraft.client.input;

public interface InputWithModifiers {
    /** GLFW modifier bits (GLFW_MOD_SHIFT, GLFW_MOD_CONTROL, ...). */
    int modifiers();
}
