// Stand-in for Minecraft's DefaultPlayerSkin: the skin used when none is known.
package net.minecraft.client.resources;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerSkin;

public final class DefaultPlayerSkin {
    private static final PlayerSkin DEFAULT = new PlayerSkin(Identifier.withDefaultNamespace("textures/entity/player/wide/steve.png"));

    private DefaultPlayerSkin() {
    }

    public static PlayerSkin getDefaultSkin() {
        return DEFAULT;
    }
}
