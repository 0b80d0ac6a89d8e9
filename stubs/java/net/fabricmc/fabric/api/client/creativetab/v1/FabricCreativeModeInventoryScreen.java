// Stand-in for the creative inventory screen with Fabric's tab pages: page 0 holds the vanilla
// tabs, each later page up to TABS_PER_PAGE mod tabs; the pinned vanilla tabs (search, hotbar,
// inventory, op blocks) show on every page. Only tabs whose shouldDisplay() is true are placed.
package net.fabricmc.fabric.api.client.creativetab.v1;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;

public class FabricCreativeModeInventoryScreen extends Screen {
    public static final int TABS_PER_PAGE = 10;

    private int currentPage;

    public FabricCreativeModeInventoryScreen() {
        super(Component.literal("Creative Inventory"));
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /** 1 + the pages of mod tabs. */
    public int getPageCount() {
        return 1 + (modTabs().size() + TABS_PER_PAGE - 1) / TABS_PER_PAGE;
    }

    /** The tabs shown on this page: the pinned tabs, then the page's own (none past the last page). */
    public List<CreativeModeTab> getTabsOnPage(int page) {
        List<CreativeModeTab> tabs = new ArrayList<>();
        List<CreativeModeTab> mod = modTabs();
        for (CreativeModeTab tab : BuiltInRegistries.CREATIVE_MODE_TAB) {
            if (!tab.shouldDisplay()) continue;
            if (isPinned(tab) || (page == 0 && isVanilla(tab))) tabs.add(tab);
        }
        if (page > 0) {
            int from = (page - 1) * TABS_PER_PAGE;
            for (int i = from; i < Math.min(mod.size(), from + TABS_PER_PAGE); i++) tabs.add(mod.get(i));
        }
        return tabs;
    }

    /** The page holding this tab (0 for vanilla tabs), or -1 when it is not placed. */
    public int getPage(CreativeModeTab tab) {
        if (!tab.shouldDisplay() || BuiltInRegistries.CREATIVE_MODE_TAB.getResourceKey(tab).isEmpty()) return -1;
        if (isVanilla(tab)) return 0;
        return 1 + modTabs().indexOf(tab) / TABS_PER_PAGE;
    }

    /** False (and no change) when the page does not exist. */
    public boolean switchToPage(int page) {
        if (page < 0 || page >= getPageCount()) return false;
        currentPage = page;
        return true;
    }

    /** Records the page number and the titles of its tabs. */
    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.text(font, "Page " + (currentPage + 1) + "/" + getPageCount(), 8, 8, 0xFFFFFFFF, false);
        int y = 20;
        for (CreativeModeTab tab : getTabsOnPage(currentPage)) {
            graphics.text(font, tab.getDisplayName(), 8, y, 0xFFFFFFFF, false);
            y += 10;
        }
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    private static List<CreativeModeTab> modTabs() {
        List<CreativeModeTab> tabs = new ArrayList<>();
        for (CreativeModeTab tab : BuiltInRegistries.CREATIVE_MODE_TAB) {
            if (tab.shouldDisplay() && !isVanilla(tab)) tabs.add(tab);
        }
        return tabs;
    }

    private static boolean isVanilla(CreativeModeTab tab) {
        Identifier id = BuiltInRegistries.CREATIVE_MODE_TAB.getKey(tab);
        return id != null && id.getNamespace().equals(Identifier.DEFAULT_NAMESPACE);
    }

    private static boolean isPinned(CreativeModeTab tab) {
        ResourceKey<CreativeModeTab> key = BuiltInRegistries.CREATIVE_MODE_TAB.getResourceKey(tab).orElse(null);
        return CreativeModeTabs.SEARCH.equals(key) || CreativeModeTabs.HOTBAR.equals(key)
            || CreativeModeTabs.INVENTORY.equals(key) || CreativeModeTabs.OP_BLOCKS.equals(key);
    }
}
