// Stand-in for Minecraft's BlockStateModel: the model of one block state, made of parts.
package net.minecraft.client.renderer.block.dispatch;

import java.util.List;
import net.minecraft.util.RandomSource;

public interface BlockStateModel {
    /** Adds the parts picked with this random source to `parts`. */
    void collectParts(RandomSource random, List<BlockStateModelPart> parts);
}
