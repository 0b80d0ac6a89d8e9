// Stand-in for Minecraft's LevelRenderer: holds the model manager; draws nothing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.client.resources.model.ModelManager;

public class LevelRenderer {
    private final ModelManager modelManager;

    public LevelRenderer(ModelManager modelManager) {
        this.modelManager = modelManager;
    }

    /** Submits the crack overlays of the blocks being broken. */
    private void submitBlockDestroyAnimation(PoseStack poseStack, SubmitNodeCollector submitNodeCollector, LevelRenderState levelRenderState) {
    }
}
