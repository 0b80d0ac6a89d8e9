// Stand-in for Minecraft's PlayerSkin: the skin texture a player model is drawn with.
package net.minecraft.world.entity.player;

import net.minecraft.resources.Identifier;

public record PlayerSkin(Identifier texture) {
}
