// Stand-in for Minecraft's CreativeModeTab: a title, an icon supplier and a generator that fills
// the tab's display items when its contents are built.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.core.HolderLookup;
import net.minecraft.network.chat.Component;
import net.minecraft.world.flag.FeatureFlagSet;

/**
 * Holds a tab's title, icon supplier and item generator; buildContents runs the generator into a
 * fixed list that getDisplayItems returns.
 */
public class CreativeModeTab {
    private final Component displayName;
    private final Supplier<ItemStack> iconGenerator;
    private final DisplayItemsGenerator displayItemsGenerator;
    private List<ItemStack> displayItems = List.of();

    protected CreativeModeTab(Component displayName, Supplier<ItemStack> iconGenerator, DisplayItemsGenerator displayItemsGenerator) {
        this.displayName = displayName;
        this.iconGenerator = iconGenerator;
        this.displayItemsGenerator = displayItemsGenerator;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Component getDisplayName() {
        return displayName;
    }

    /** Asks the icon supplier on every call. */
    public ItemStack getIconItem() {
        return iconGenerator.get();
    }

    /** Replaces the display items with what the generator gives for these parameters. */
    public void buildContents(ItemDisplayParameters parameters) {
        List<ItemStack> items = new ArrayList<>();
        // Unlike Minecraft, this stub accepts duplicate stacks and stacks whose count is not one
        // without complaint.
        displayItemsGenerator.accept(parameters, items::add);
        displayItems = List.copyOf(items);
    }

    /** The items of the last buildContents (empty before the first). */
    public Collection<ItemStack> getDisplayItems() {
        return displayItems;
    }

    public boolean shouldDisplay() {
        // Always true here, even when the tab has no items; Minecraft hides an empty category tab.
        return true;
    }

    @Override
    public String toString() {
        return "CreativeModeTab[" + displayName.getString() + "]";
    }

    public record ItemDisplayParameters(FeatureFlagSet enabledFeatures, boolean hasPermissions, HolderLookup.Provider holders) {
    }

    @FunctionalInterface
    public interface DisplayItemsGenerator {
        void accept(ItemDisplayParameters parameters, Output output);
    }

    @FunctionalInterface
    public interface Output {
        void accept(ItemStack stack);
    }

    public static class Builder {
        private Component displayName = Component.empty();
        private Supplier<ItemStack> iconGenerator = () -> ItemStack.EMPTY;
        private DisplayItemsGenerator displayItemsGenerator = (parameters, output) -> { };

        public Builder title(Component displayName) {
            this.displayName = displayName;
            return this;
        }

        public Builder icon(Supplier<ItemStack> iconGenerator) {
            this.iconGenerator = iconGenerator;
            return this;
        }

        public Builder displayItems(DisplayItemsGenerator displayItemsGenerator) {
            this.displayItemsGenerator = displayItemsGenerator;
            return this;
        }

        public CreativeModeTab build() {
            return new CreativeModeTab(displayName, iconGenerator, displayItemsGenerator);
        }
    }
}
