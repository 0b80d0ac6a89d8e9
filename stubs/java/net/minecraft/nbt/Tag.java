// Stand-in for Minecraft's NBT Tag: any NBT value (CompoundTag, ListTag, StringTag, NumericTag).
package net.minecraft.nbt;

public interface Tag {
}
