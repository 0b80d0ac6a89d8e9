// Stand-in for Fabric's HudElementRegistry: the ordered HUD layers, the game's own first.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

public final class HudElementRegistry {
    private record Layer(Identifier id, HudElement element) {
    }

    private static final List<Layer> LAYERS = new ArrayList<>(List.of(
        new Layer(VanillaHudElements.OVERLAY_MESSAGE, (graphics, delta) -> Minecraft.getInstance().gui.hud.extractOverlayMessage(graphics)),
        new Layer(VanillaHudElements.CHAT, (graphics, delta) -> { })
    ));

    private HudElementRegistry() {
    }

    /** Adds the element just before the layer with id before (so that layer draws over it). */
    public static void attachElementBefore(Identifier before, Identifier id, HudElement element) {
        for (int i = 0; i < LAYERS.size(); i++) {
            if (LAYERS.get(i).id().equals(before)) {
                LAYERS.add(i, new Layer(id, element));
                return;
            }
        }
        throw new IllegalArgumentException("No HUD element " + before);
    }

    // Stand-in plumbing: the game's HUD pass draws every layer in order.
    public static void extractAll(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        for (Layer layer : new ArrayList<>(LAYERS)) layer.element().extractRenderState(graphics, deltaTracker);
    }
}
