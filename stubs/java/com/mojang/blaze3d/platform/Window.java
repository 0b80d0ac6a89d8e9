// Stand-in for Mojang's Window: no OS window, only the gui-scaled size and the keys held down.
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;

public final class Window {
    private int guiScaledWidth = 640;
    private int guiScaledHeight = 360;
    final Set<Integer> keysDown = new HashSet<>();

    public int getGuiScaledWidth() {
        return guiScaledWidth;
    }

    public int getGuiScaledHeight() {
        return guiScaledHeight;
    }

    // Host side: the size a resize gives (Minecraft.resizeDisplay re-inits the screen).
    public void setGuiScaledSize(int width, int height) {
        guiScaledWidth = width;
        guiScaledHeight = height;
    }

    // Host side: holds or lets go of a key, as InputConstants.isKeyDown then reports.
    public void setKeyDown(int key, boolean down) {
        if (down) keysDown.add(key);
        else keysDown.remove(key);
    }
}
