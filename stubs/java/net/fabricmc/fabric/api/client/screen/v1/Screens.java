// Stand-in for Fabric's Screens: outside access to a screen's widgets.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.List;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;

public final class Screens {
    private Screens() {
    }

    /** The screen's widgets; a widget added to this list is added to the screen. */
    public static List<AbstractWidget> getButtons(Screen screen) {
        return screen.widgetList();
    }
}
