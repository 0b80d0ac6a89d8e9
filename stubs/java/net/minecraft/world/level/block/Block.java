// Stand-in for Minecraft's Block: a block type with its default state.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class Block extends BlockBehaviour {
    private final BlockState defaultState;

    public Block(RenderShape renderShape) {
        this.defaultState = new BlockState(this, renderShape);
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }
}
