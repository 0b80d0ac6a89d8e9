// Stand-in for Minecraft's PotionContents component: potion id, custom colour (ARGB), effects, name.
package net.minecraft.world.item.alchemy;

import java.util.List;
import java.util.Optional;
import net.minecraft.resources.Identifier;

public record PotionContents(
    Optional<Identifier> potion,
    Optional<Integer> customColor,
    List<Object> customEffects,
    Optional<String> customName
) {
}
