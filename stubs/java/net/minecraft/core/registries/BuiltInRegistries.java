// Stand-in for Minecraft's BuiltInRegistries: the item and creative-tab registries, filled with the
// stand-in's vanilla items and tabs as soon as either is touched.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public final class BuiltInRegistries {
    public static final Registry<Item> ITEM = new Registry<>(Registries.ITEM);
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = new Registry<>(Registries.CREATIVE_MODE_TAB);

    static {
        // Both registries are assigned above, so the vanilla entries can register into them.
        Items.bootstrap();
        CreativeModeTabs.bootstrap();
    }

    private BuiltInRegistries() {
    }
}
