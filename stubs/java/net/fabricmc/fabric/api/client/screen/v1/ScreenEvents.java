// Stand-in for Fabric's ScreenEvents: after-init for every screen; after-extract and remove per screen.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.Map;
import java.util.WeakHashMap;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;

public final class ScreenEvents {
    public static final Event<AfterInit> AFTER_INIT = new Event<>(listeners -> (client, screen, scaledWidth, scaledHeight) -> {
        for (AfterInit listener : listeners) listener.afterInit(client, screen, scaledWidth, scaledHeight);
    });

    private static final Map<Screen, PerScreen> SCREENS = new WeakHashMap<>();

    private ScreenEvents() {
    }

    /** Fired after the screen's frame has been drawn. */
    public static Event<AfterExtract> afterExtract(Screen screen) {
        return of(screen).afterExtract;
    }

    /** Fired when the screen is replaced or closed. */
    public static Event<Remove> remove(Screen screen) {
        return of(screen).remove;
    }

    // Stand-in plumbing: a screen's own events start empty each time it is initialised, a resize too.
    public static void startScreen(Screen screen) {
        SCREENS.put(screen, new PerScreen());
    }

    private static PerScreen of(Screen screen) {
        return SCREENS.computeIfAbsent(screen, s -> new PerScreen());
    }

    private static final class PerScreen {
        final Event<AfterExtract> afterExtract = new Event<>(listeners -> (screen, graphics, mouseX, mouseY, tickDelta) -> {
            for (AfterExtract listener : listeners) listener.afterExtract(screen, graphics, mouseX, mouseY, tickDelta);
        });
        final Event<Remove> remove = new Event<>(listeners -> screen -> {
            for (Remove listener : listeners) listener.onRemove(screen);
        });
    }

    @FunctionalInterface
    public interface AfterInit {
        void afterInit(Minecraft client, Screen screen, int scaledWidth, int scaledHeight);
    }

    @FunctionalInterface
    public interface AfterExtract {
        void afterExtract(Screen screen, GuiGraphicsExtractor graphics, int mouseX, int mouseY, float tickDelta);
    }

    @FunctionalInterface
    public interface Remove {
        void onRemove(Screen screen);
    }
}
