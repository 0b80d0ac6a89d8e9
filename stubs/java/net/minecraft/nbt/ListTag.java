// Stand-in for Minecraft's ListTag; NBT byte, int and long arrays are read as lists of NumericTag.
package net.minecraft.nbt;

import java.util.ArrayList;

public class ListTag extends ArrayList<Tag> implements Tag {
}
