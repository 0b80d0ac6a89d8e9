// Stand-in for Minecraft's Minecraft: the client singleton with its game directory, gui, font, window,
// player and task queue. It runs no game loop: the host drives it through the methods marked "Host side".
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import java.io.File;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.sounds.SoundManager;

public class Minecraft {
    private static Minecraft instance;

    /** The game directory: Fabric Loader's (system property dorravo.gameDir, default run/). */
    public final File gameDirectory = FabricLoader.getInstance().getGameDir().toFile();
    public final Font font = new Font();
    public final Gui gui = new Gui(this);
    /** Null outside a world; the host sets these to play "in a world". */
    public LocalPlayer player;
    public ClientLevel level;
    public MultiPlayerGameMode gameMode;
    private final Window window = new Window();
    private final SoundManager soundManager = new SoundManager();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private double mouseX;
    private double mouseY;
    private int heldButton = -1;

    private Minecraft() {
    }

    public static synchronized Minecraft getInstance() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    /** Queues the task; the next tick runs it (from any thread). */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public ClientPacketListener getConnection() {
        return player == null ? null : player.connection;
    }

    public Window getWindow() {
        return window;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public EntityModelSet getEntityModels() {
        return entityModels;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    // Host side: one client tick: the queued tasks, Fabric's start-tick event, the screen's tick, the HUD, end-tick.
    public void tick() {
        for (int n = tasks.size(); n > 0; n--) {
            Runnable task = tasks.poll();
            if (task == null) break;
            task.run();
        }
        ClientTickEvents.START_CLIENT_TICK.invoker().onStartTick(this);
        Screen screen = gui.screen();
        if (screen != null) screen.tick();
        gui.hud.tick();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    // Host side: one frame: every HUD layer (in game, with a player), then the current screen and its
    // after-extract event; returns the text drawn.
    public List<GuiGraphicsExtractor.DrawnText> extractFrame() {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(window.getGuiScaledWidth(), window.getGuiScaledHeight());
        if (player != null && !gui.hud.isHidden()) HudElementRegistry.extractAll(graphics, DeltaTracker.ZERO);
        Screen screen = gui.screen();
        if (screen != null) {
            int x = (int) mouseX;
            int y = (int) mouseY;
            screen.extractRenderState(graphics, x, y, 0f);
            ScreenEvents.afterExtract(screen).invoker().afterExtract(screen, graphics, x, y, 0f);
        }
        return graphics.drawnText();
    }

    // Host side: a new gui-scaled window size; the current screen is laid out again.
    public void resizeDisplay(int width, int height) {
        window.setGuiScaledSize(width, height);
        Screen screen = gui.screen();
        if (screen != null) screen.init(width, height);
    }

    // Host side: a mouse button goes down at (x, y) over the current screen.
    public void mousePressed(double x, double y, int button) {
        mouseX = x;
        mouseY = y;
        heldButton = button;
        Screen screen = gui.screen();
        if (screen != null) screen.mouseClicked(new MouseButtonEvent(x, y, button, 0), false);
    }

    // Host side: the mouse moves to (x, y); with a button held this is a drag.
    public void mouseMoved(double x, double y) {
        double dx = x - mouseX;
        double dy = y - mouseY;
        mouseX = x;
        mouseY = y;
        Screen screen = gui.screen();
        if (screen != null && heldButton >= 0) screen.mouseDragged(new MouseButtonEvent(x, y, heldButton, 0), dx, dy);
    }

    // Host side: the held mouse button comes up at (x, y).
    public void mouseReleased(double x, double y, int button) {
        mouseX = x;
        mouseY = y;
        heldButton = -1;
        Screen screen = gui.screen();
        if (screen != null) screen.mouseReleased(new MouseButtonEvent(x, y, button, 0));
    }

    // Host side: the wheel turns (positive is up) at the mouse position.
    public void mouseScrolled(double amount) {
        Screen screen = gui.screen();
        if (screen != null) screen.mouseScrolled(mouseX, mouseY, 0, amount);
    }

    // Host side: a key goes down (held until keyReleased) and goes to the current screen.
    public void keyPressed(int key, int modifiers) {
        window.setKeyDown(key, true);
        Screen screen = gui.screen();
        if (screen != null) screen.keyPressed(new KeyEvent(key, 0, modifiers));
    }

    // Host side: a held key comes up.
    public void keyReleased(int key) {
        window.setKeyDown(key, false);
    }

    // Host side: text typed into the current screen, one character event per code point.
    public void typeText(String text) {
        Screen screen = gui.screen();
        if (screen == null) return;
        text.codePoints().forEach(codepoint -> screen.charTyped(new CharacterEvent(codepoint, 0)));
    }
}
