// Stand-in for Minecraft's BlockState: a block's state (each stand-in block has one).
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.phys.Vec3;

public class BlockState {
    private final Block block;
    private final RenderShape renderShape;

    public BlockState(Block block, RenderShape renderShape) {
        this.block = block;
        this.renderShape = renderShape;
    }

    public Block getBlock() {
        return block;
    }

    public RenderShape getRenderShape() {
        return renderShape;
    }

    /** The model offset at pos; stand-in blocks have none. */
    public Vec3 getOffset(BlockPos pos) {
        return Vec3.ZERO;
    }

    /** A seed for picking model parts, fixed for a position. */
    public long getSeed(BlockPos pos) {
        return pos.hashCode() * 31L + block.hashCode();
    }
}
