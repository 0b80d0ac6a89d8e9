// Stand-in for Minecraft's CreativeModeTabs: the vanilla tab keys and tabs, and the rebuild of
// every tab's contents when the display parameters change.
package net.minecraft.world.item;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.flag.FeatureFlagSet;

public final class CreativeModeTabs {
    public static final ResourceKey<CreativeModeTab> BUILDING_BLOCKS = key("building_blocks");
    public static final ResourceKey<CreativeModeTab> COMBAT = key("combat");
    public static final ResourceKey<CreativeModeTab> FOOD_AND_DRINKS = key("food_and_drinks");
    public static final ResourceKey<CreativeModeTab> INGREDIENTS = key("ingredients");
    public static final ResourceKey<CreativeModeTab> HOTBAR = key("hotbar");
    public static final ResourceKey<CreativeModeTab> SEARCH = key("search");
    public static final ResourceKey<CreativeModeTab> OP_BLOCKS = key("op_blocks");
    public static final ResourceKey<CreativeModeTab> INVENTORY = key("inventory");

    private static CreativeModeTab.ItemDisplayParameters CACHED_PARAMETERS;

    private CreativeModeTabs() {
    }

    private static ResourceKey<CreativeModeTab> key(String path) {
        return ResourceKey.create(Registries.CREATIVE_MODE_TAB, Identifier.withDefaultNamespace(path));
    }

    /** Registers the vanilla tabs; BuiltInRegistries calls it once. */
    public static void bootstrap() {
        tab(BUILDING_BLOCKS, "Building Blocks", "oak_stairs");
        tab(COMBAT, "Combat", "iron_sword", "diamond_sword");
        tab(FOOD_AND_DRINKS, "Food & Drinks", "bread");
        tab(INGREDIENTS, "Ingredients", "iron_ingot", "book", "paper");
        tab(HOTBAR, "Saved Hotbars", "book");
        tab(SEARCH, "Search Items", "book");
        tab(OP_BLOCKS, "Operator Utilities", "paper");
        tab(INVENTORY, "Survival Inventory", "book");
    }

    // Items are looked up by id when a tab is shown or built: Items may still be loading here.
    private static void tab(ResourceKey<CreativeModeTab> key, String title, String... itemPaths) {
        CreativeModeTab tab = CreativeModeTab.builder()
            .title(Component.literal(title))
            .icon(() -> new ItemStack(item(itemPaths[0])))
            .displayItems((parameters, output) -> {
                for (String path : itemPaths) output.accept(new ItemStack(item(path)));
            })
            .build();
        Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, key.location(), tab);
    }

    private static Item item(String path) {
        return BuiltInRegistries.ITEM.getOptional(Identifier.withDefaultNamespace(path)).orElseThrow();
    }

    /** Rebuilds every tab's contents unless these parameters equal the cached ones; true when it rebuilt. */
    public static boolean tryRebuildTabContents(FeatureFlagSet enabledFeatures, boolean hasPermissions, HolderLookup.Provider holders) {
        CreativeModeTab.ItemDisplayParameters parameters =
            new CreativeModeTab.ItemDisplayParameters(enabledFeatures, hasPermissions, holders);
        if (parameters.equals(CACHED_PARAMETERS)) return false;
        CACHED_PARAMETERS = parameters;
        for (CreativeModeTab tab : BuiltInRegistries.CREATIVE_MODE_TAB) tab.buildContents(parameters);
        return true;
    }
}
