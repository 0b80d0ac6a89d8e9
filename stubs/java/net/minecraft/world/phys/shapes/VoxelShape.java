// Stand-in for Minecraft's VoxelShape: a block shape (shape only, no geometry).
package net.minecraft.world.phys.shapes;

public class VoxelShape {
}
