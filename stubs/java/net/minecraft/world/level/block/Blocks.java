// Stand-in for Minecraft's Blocks: the vanilla blocks the mod names.
package net.minecraft.world.level.block;

public final class Blocks {
    public static final Block BARRIER = new Block(RenderShape.INVISIBLE);
    public static final Block OAK_PLANKS = new Block(RenderShape.MODEL);
    public static final Block OAK_SLAB = new Block(RenderShape.MODEL);
    public static final Block BAMBOO_MOSAIC_SLAB = new Block(RenderShape.MODEL);

    private Blocks() {
    }
}
