// Stand-in for Minecraft's CustomPacketPayload: a payload on a custom channel, named by its Type.
package net.minecraft.network.protocol.common.custom;

import net.minecraft.resources.Identifier;

public interface CustomPacketPayload {
    Type<? extends CustomPacketPayload> type();

    /** The channel a payload travels on. */
    record Type<T extends CustomPacketPayload>(Identifier id) {
    }
}
