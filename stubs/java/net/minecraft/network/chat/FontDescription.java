// Stand-in for Minecraft's FontDescription: which font a style asks for.
package net.minecraft.network.chat;

import net.minecraft.resources.Identifier;

public interface FontDescription {
    /** A font loaded from a resource-pack font definition. */
    record Resource(Identifier id) implements FontDescription {
    }
}
