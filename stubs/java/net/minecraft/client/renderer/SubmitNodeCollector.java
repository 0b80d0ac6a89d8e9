// Stand-in for Minecraft's SubmitNodeCollector: takes what a frame draws (here: block break cracks).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.List;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;

public interface SubmitNodeCollector {
    /** Draws the crack texture at stage `progress` (0..9) over the given model parts. */
    void submitBreakingBlockModel(PoseStack poseStack, List<BlockStateModelPart> parts, int progress);
}
