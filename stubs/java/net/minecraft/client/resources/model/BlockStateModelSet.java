// Stand-in for Minecraft's block-state model set: the model of each block state (empty models here).
package net.minecraft.client.resources.model;

import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.world.level.block.state.BlockState;

public class BlockStateModelSet {
    private static final BlockStateModel EMPTY_MODEL = (random, parts) -> { };

    public BlockStateModel get(BlockState state) {
        return EMPTY_MODEL;
    }
}
