// Stand-in for Minecraft's GuiRenderState: takes custom gui elements and draws none of them.
package net.minecraft.client.gui.render.state;

import net.minecraft.client.renderer.state.gui.GuiElementRenderState;

public final class GuiRenderState {
    public void addGuiElement(GuiElementRenderState element) {
    }
}
