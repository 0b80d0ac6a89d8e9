// Stand-in for Mojang's InputConstants: key polling against the stand-in window (GLFW key codes).
package com.mojang.blaze3d.platform;

public final class InputConstants {
    private InputConstants() {
    }

    public static boolean isKeyDown(Window window, int key) {
        return window.keysDown.contains(key);
    }
}
