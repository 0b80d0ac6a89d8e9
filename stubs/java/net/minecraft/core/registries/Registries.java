// Stand-in for Minecraft's Registries: the keys of the registries used here.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;

/**
 * Only two registry keys here; Minecraft's class holds many more.
 */
public final class Registries {
    public static final ResourceKey<Registry<Item>> ITEM =
        ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("item"));
    public static final ResourceKey<Registry<CreativeModeTab>> CREATIVE_MODE_TAB =
        ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("creative_mode_tab"));

    private Registries() {
    }
}
