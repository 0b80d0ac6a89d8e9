// Stand-in for the game's gui holder: the current screen and the HUD.
package net.minecraft.client.gui;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;

public final class Gui {
    public final Hud hud = new Hud();
    private final Minecraft minecraft;
    private Screen screen;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Screen screen() {
        return screen;
    }

    /**
     * The old screen gets removed() and Fabric's remove event; the new one is initialised (which starts
     * its Fabric screen events anew) at the window's gui-scaled size. Null without a player (not
     * in a world) shows the title screen.
     */
    public void setScreen(Screen next) {
        if (next == null && minecraft.player == null) next = new TitleScreen();
        Screen old = screen;
        if (old != null) {
            old.removed();
            ScreenEvents.remove(old).invoker().onRemove(old);
        }
        screen = next;
        if (next == null) return;
        next.init(minecraft.getWindow().getGuiScaledWidth(), minecraft.getWindow().getGuiScaledHeight());
    }
}
