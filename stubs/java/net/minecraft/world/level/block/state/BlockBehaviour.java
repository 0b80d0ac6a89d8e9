// Stand-in for Minecraft's BlockBehaviour: the per-state block properties the mod's mixins replace.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Fixed values here: every state sounds like stone, fills its whole block, and breaks at a speed
 * that ignores the block's hardness.
 */
public abstract class BlockBehaviour {
    protected float getDestroyProgress(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        return player.getDestroySpeed(state) / 30f;
    }

    protected SoundType getSoundType(BlockState state) {
        return SoundType.STONE;
    }

    protected VoxelShape getOcclusionShape(BlockState state) {
        return Shapes.block();
    }
}
