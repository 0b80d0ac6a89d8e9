// Stand-in for Minecraft's Items: the vanilla items the mod names, registered under their vanilla ids.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class Items {
    public static final Item AIR = register("air");
    public static final Item IRON_INGOT = register("iron_ingot");
    public static final Item IRON_SWORD = register("iron_sword");
    public static final Item DIAMOND_SWORD = register("diamond_sword");
    public static final Item BOOK = register("book");
    public static final Item PAPER = register("paper");
    public static final Item BREAD = register("bread");
    public static final Item OAK_STAIRS = register("oak_stairs");

    private Items() {
    }

    private static Item register(String path) {
        return Registry.register(BuiltInRegistries.ITEM, Identifier.withDefaultNamespace(path), new Item());
    }

    /** Loads this class, which registers the items above. */
    public static void bootstrap() {
    }
}
