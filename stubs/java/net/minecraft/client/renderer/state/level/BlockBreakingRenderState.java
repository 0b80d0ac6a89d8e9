// Stand-in for Minecraft's render state of one block being broken: where, what, crack stage 0..9.
package net.minecraft.client.renderer.state.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public record BlockBreakingRenderState(BlockPos blockPos, BlockState blockState, int progress) {
}
