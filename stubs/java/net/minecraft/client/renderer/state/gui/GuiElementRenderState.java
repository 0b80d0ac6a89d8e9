// Stand-in for Minecraft's GuiElementRenderState: a custom gui mesh with its pipeline and bounds.
package net.minecraft.client.renderer.state.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.TextureSetup;

public interface GuiElementRenderState {
    void buildVertices(VertexConsumer vertexConsumer);

    RenderPipeline pipeline();

    TextureSetup textureSetup();

    /** The scissor in force, or null. */
    ScreenRectangle scissorArea();

    ScreenRectangle bounds();
}
