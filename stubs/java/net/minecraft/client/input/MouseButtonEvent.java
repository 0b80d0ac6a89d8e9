// Stand-in for Minecraft's MouseButtonEvent: a mouse button at a gui-scaled position.
package net.minecraft.client.input;

/** button is GLFW's button number (0 is the left button). */
public record MouseButtonEvent(double x, double y, int button, int modifiers) implements InputWithModifiers {
}
