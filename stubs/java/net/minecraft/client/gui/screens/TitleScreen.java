// Stand-in for Minecraft's TitleScreen: the menu shown at start and outside a world; it holds no widgets of its own.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class TitleScreen extends Screen {
    public TitleScreen() {
        super(Component.literal("Title Screen"));
    }
}
