// Stand-in for Minecraft's HolderLookup: Provider is the registry access handed to codecs.
package net.minecraft.core;

import com.mojang.serialization.DynamicOps;

public interface HolderLookup {
    interface Provider {
        /** The stand-in's registries are global, so the ops are handed back as they are. */
        default <V> DynamicOps<V> createSerializationContext(DynamicOps<V> ops) {
            return ops;
        }
    }
}
