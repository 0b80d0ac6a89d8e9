// Stand-in for Minecraft's Entity: a UUID and visibility.
package net.minecraft.world.entity;

import java.util.UUID;

/**
 * Invisibility here is a plain field, not synced entity data as in Minecraft.
 */
public class Entity {
    private UUID uuid = UUID.randomUUID();
    private boolean invisible;

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public boolean isInvisible() {
        return invisible;
    }

    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }
}
