// Stand-in for the game's in-game HUD state: the action-bar (overlay) message and whether the HUD is hidden.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public final class Hud {
    private static final int OVERLAY_TICKS = 60;

    private Component overlayMessage;
    private int overlayTicksLeft;

    /** Shows the message above the hotbar for 3 seconds. */
    public void setOverlayMessage(Component message, boolean animateColor) {
        overlayMessage = message;
        overlayTicksLeft = OVERLAY_TICKS;
    }

    public boolean isHidden() {
        return false;
    }

    // Stand-in plumbing: counts the overlay message down each client tick.
    public void tick() {
        if (overlayTicksLeft > 0 && --overlayTicksLeft == 0) overlayMessage = null;
    }

    // Stand-in plumbing: the vanilla overlay-message HUD layer, centred 68 px above the bottom.
    public void extractOverlayMessage(GuiGraphicsExtractor graphics) {
        if (overlayMessage == null) return;
        graphics.centeredText(Minecraft.getInstance().font, overlayMessage, graphics.guiWidth() / 2, graphics.guiHeight() - 68, 0xFFFFFFFF);
    }
}
