// Stand-in for Minecraft's Screen: keeps its widgets and focus, hands input to them, draws them.
package net.minecraft.client.gui.screens;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public abstract class Screen {
    protected final Component title;
    protected final Minecraft minecraft = Minecraft.getInstance();
    protected final Font font = minecraft.font;
    public int width;
    public int height;
    private final List<Renderable> renderables = new ArrayList<>();
    private final List<GuiEventListener> children = new ArrayList<>();
    private GuiEventListener focused;
    private boolean dragging;

    protected Screen(Component title) {
        this.title = title;
    }

    /**
     * Lays the screen out at the given size: starts its Fabric screen events anew, drops its widgets,
     * runs init(), then Fabric's after-init.
     */
    public final void init(int width, int height) {
        ScreenEvents.startScreen(this);
        this.width = width;
        this.height = height;
        clearWidgets();
        setFocused(null);
        init();
        ScreenEvents.AFTER_INIT.invoker().afterInit(minecraft, this, width, height);
    }

    protected void init() {
    }

    protected void rebuildWidgets() {
        clearWidgets();
        setFocused(null);
        init();
    }

    protected <T extends GuiEventListener & Renderable> T addRenderableWidget(T widget) {
        renderables.add(widget);
        children.add(widget);
        return widget;
    }

    protected void removeWidget(GuiEventListener widget) {
        if (widget instanceof Renderable renderable) renderables.remove(renderable);
        children.remove(widget);
        if (focused == widget) setFocused(null);
    }

    protected void clearWidgets() {
        renderables.clear();
        children.clear();
    }

    public List<? extends GuiEventListener> children() {
        return children;
    }

    // Stand-in plumbing for Fabric's Screens.getButtons: the screen's widgets; adding one adds it to the screen.
    public final List<AbstractWidget> widgetList() {
        return new AbstractList<>() {
            private List<AbstractWidget> widgets() {
                List<AbstractWidget> out = new ArrayList<>();
                for (GuiEventListener child : children) if (child instanceof AbstractWidget widget) out.add(widget);
                return out;
            }

            @Override
            public AbstractWidget get(int index) {
                return widgets().get(index);
            }

            @Override
            public int size() {
                return widgets().size();
            }

            @Override
            public boolean add(AbstractWidget widget) {
                addRenderableWidget(widget);
                return true;
            }
        };
    }

    public GuiEventListener getFocused() {
        return focused;
    }

    /** Moves the focus: the old element loses it, the new one (if any) gets it. */
    public void setFocused(GuiEventListener listener) {
        if (focused == listener) return;
        if (focused != null) focused.setFocused(false);
        focused = listener;
        if (listener != null) listener.setFocused(true);
    }

    public Font getFont() {
        return font;
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        for (Renderable renderable : new ArrayList<>(renderables)) {
            renderable.extractRenderState(graphics, mouseX, mouseY, partialTick);
        }
    }

    /** Sets the alpha of every widget. */
    protected void fadeWidgets(float alpha) {
        for (GuiEventListener child : children) {
            if (child instanceof AbstractWidget widget) widget.setAlpha(alpha);
        }
    }

    /** The dimmed backdrop behind a menu; nothing to record. */
    protected void extractMenuBackground(GuiGraphicsExtractor graphics) {
    }

    public void tick() {
    }

    /** Called when the screen is replaced or closed. */
    public void removed() {
    }

    public void onClose() {
        minecraft.gui.setScreen(null);
    }

    public boolean shouldCloseOnEsc() {
        return true;
    }

    /** The first child that takes the click gets the focus (and, for the left button, the drag). */
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        for (GuiEventListener child : new ArrayList<>(children)) {
            if (child.mouseClicked(event, doubleClick)) {
                setFocused(child);
                if (event.button() == 0) dragging = true;
                return true;
            }
        }
        return false;
    }

    public boolean mouseReleased(MouseButtonEvent event) {
        if (event.button() == 0 && dragging) {
            dragging = false;
            if (focused != null) return focused.mouseReleased(event);
        }
        return false;
    }

    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        return focused != null && dragging && event.button() == 0 && focused.mouseDragged(event, dragX, dragY);
    }

    /** The first child under the mouse that takes the scroll. */
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        for (GuiEventListener child : new ArrayList<>(children)) {
            if (child.isMouseOver(mouseX, mouseY) && child.mouseScrolled(mouseX, mouseY, scrollX, scrollY)) return true;
        }
        return false;
    }

    /** Escape closes the screen when it allows that; other keys go to the focused element. */
    public boolean keyPressed(KeyEvent event) {
        if (event.key() == GLFW.GLFW_KEY_ESCAPE && shouldCloseOnEsc()) {
            onClose();
            return true;
        }
        return focused != null && focused.keyPressed(event);
    }

    public boolean charTyped(CharacterEvent event) {
        return focused != null && focused.charTyped(event);
    }
}
