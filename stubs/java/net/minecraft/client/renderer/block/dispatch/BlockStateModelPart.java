// Stand-in for Minecraft's BlockStateModelPart: one part of a block model (no geometry here).
package net.minecraft.client.renderer.block.dispatch;

public interface BlockStateModelPart {
}
