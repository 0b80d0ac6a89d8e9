// The host example: plays Fabric Loader and Minecraft for the mod. It reads fabric.mod.json, starts the
// client entry point, shows the title screen, then follows a script of host inputs and server payloads,
// printing what each screen shows and what the mod sends.
package host;

import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import dev.dorravo.client.audio.HfVoicePackSync;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import org.lwjgl.glfw.GLFW;

public final class HostExample {
    private HostExample() {
    }

    /** Fabric's part: creates each client entry point named in fabric.mod.json and starts it; then the title screen. */
    public static void startMod() throws Exception {
        try (Reader reader = new InputStreamReader(
                HostExample.class.getClassLoader().getResourceAsStream("fabric.mod.json"), StandardCharsets.UTF_8)) {
            var clients = JsonParser.parseReader(reader).getAsJsonObject()
                    .getAsJsonObject("entrypoints").getAsJsonArray("client");
            for (var name : clients) {
                var entry = (ClientModInitializer) Class.forName(name.getAsString()).getDeclaredConstructor().newInstance();
                entry.onInitializeClient();
            }
        }
        Minecraft.getInstance().gui.setScreen(new TitleScreen());
    }

    /** What the current screen and the HUD draw in one frame, a line a text, with the open screen's class. */
    public static String screenText() {
        Minecraft mc = Minecraft.getInstance();
        List<GuiGraphicsExtractor.DrawnText> texts = mc.extractFrame();
        Screen screen = mc.gui.screen();
        StringBuilder out = new StringBuilder("screen: " + (screen == null ? "none" : screen.getClass().getSimpleName()) + "\n");
        for (var text : texts) out.append(String.format("  %4d %4d  %s%n", text.x(), text.y(), text.text()));
        return out.toString();
    }

    /** The voice-pack CDN stand-in's port; stubs/demo-config/dorravo-client.json points the mod at it. */
    public static final int CDN_PORT = 47650;

    /** Serves the folder [root] on 127.0.0.1:[CDN_PORT] until stopped. */
    public static HttpServer serveCdn(Path root) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", CDN_PORT), 0);
        server.createContext("/", exchange -> {
            Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            boolean found = file.startsWith(root) && Files.isRegularFile(file);
            byte[] body = found ? Files.readAllBytes(file) : new byte[0];
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        Path script = Path.of(args.length > 0 ? args[0] : "stubs/demo.txt");
        HttpServer cdn = serveCdn(Path.of("stubs/cdn").toAbsolutePath());
        // The demo config is copied only on a fresh start; a later run keeps what the last run saved.
        Path config = FabricLoader.getInstance().getConfigDir().resolve("dorravo-client.json");
        if (!Files.exists(config)) Files.copy(Path.of("stubs/demo-config/dorravo-client.json"), config);
        GameServer.printTo(System.out::println);
        startMod();
        try {
            for (String line : Files.readAllLines(script)) {
                line = line.strip();
                if (line.isEmpty() || line.startsWith("#")) continue;
                System.out.println("> " + line);
                run(line);
            }
        } finally {
            cdn.stop(0);
        }
    }

    /** One script command (see the README's "Start" section). */
    private static void run(String line) throws Exception {
        Minecraft mc = Minecraft.getInstance();
        String[] words = line.split("\\s+");
        String rest = line.substring(words[0].length()).strip();
        switch (words[0]) {
            case "tick" -> {
                // As the game runs: 20 ticks a second, a frame drawn after each (the screens animate by frame time).
                for (int i = Integer.parseInt(words[1]); i > 0; i--) {
                    mc.tick();
                    mc.extractFrame();
                    Thread.sleep(50);
                }
            }
            case "click" -> {
                mc.mousePressed(Double.parseDouble(words[1]), Double.parseDouble(words[2]), 0);
                mc.mouseReleased(Double.parseDouble(words[1]), Double.parseDouble(words[2]), 0);
            }
            case "drag" -> {
                mc.mousePressed(Double.parseDouble(words[1]), Double.parseDouble(words[2]), 0);
                mc.mouseMoved(Double.parseDouble(words[3]), Double.parseDouble(words[4]));
                mc.mouseReleased(Double.parseDouble(words[3]), Double.parseDouble(words[4]), 0);
            }
            case "scroll" -> mc.mouseScrolled(Double.parseDouble(words[1]));
            case "key" -> {
                // The key, and the Shift or Ctrl key that a prefix names, are held down through one tick
                // (as the game's key polling sees them), then released.
                int mods = 0;
                List<Integer> held = new ArrayList<>();
                String key = words[1];
                for (int plus; (plus = key.indexOf('+')) > 0; key = key.substring(plus + 1)) {
                    boolean ctrl = key.substring(0, plus).equalsIgnoreCase("ctrl");
                    mods |= ctrl ? GLFW.GLFW_MOD_CONTROL : GLFW.GLFW_MOD_SHIFT;
                    held.add(ctrl ? GLFW.GLFW_KEY_LEFT_CONTROL : GLFW.GLFW_KEY_LEFT_SHIFT);
                }
                int code = keyCode(key);
                held.forEach(modifier -> mc.getWindow().setKeyDown(modifier, true));
                mc.keyPressed(code, mods);
                mc.tick();
                mc.keyReleased(code);
                held.forEach(modifier -> mc.getWindow().setKeyDown(modifier, false));
            }
            case "type" -> mc.typeText(rest);
            case "screen" -> System.out.print(screenText());
            case "server" -> GameServer.send(rest);
            case "join" -> {
                // In game with no screen open, as after joining a server.
                GameServer.join();
                mc.gui.setScreen(null);
            }
            case "disconnect" -> {
                GameServer.disconnect();
                mc.gui.setScreen(new TitleScreen());
            }
            case "wait-sync" -> {
                // Bounded: at most ten seconds of ticks.
                for (int i = 0; i < 200 && HfVoicePackSync.INSTANCE.state().getActive(); i++) {
                    mc.tick();
                    Thread.sleep(50);
                }
                mc.tick();
            }
            default -> throw new IllegalArgumentException("unknown command: " + line);
        }
    }

    /**
     * GLFW's names of the keys a script may name; a single letter is its own key. The constants are
     * inlined at compile time, so GLFW's class, which needs its native library, is never loaded.
     */
    private static final Map<String, Integer> KEYS = Map.ofEntries(
            Map.entry("ESCAPE", GLFW.GLFW_KEY_ESCAPE), Map.entry("ENTER", GLFW.GLFW_KEY_ENTER),
            Map.entry("TAB", GLFW.GLFW_KEY_TAB), Map.entry("BACKSPACE", GLFW.GLFW_KEY_BACKSPACE),
            Map.entry("SPACE", GLFW.GLFW_KEY_SPACE), Map.entry("LEFT", GLFW.GLFW_KEY_LEFT),
            Map.entry("RIGHT", GLFW.GLFW_KEY_RIGHT), Map.entry("UP", GLFW.GLFW_KEY_UP),
            Map.entry("DOWN", GLFW.GLFW_KEY_DOWN), Map.entry("PAGE_UP", GLFW.GLFW_KEY_PAGE_UP),
            Map.entry("PAGE_DOWN", GLFW.GLFW_KEY_PAGE_DOWN), Map.entry("HOME", GLFW.GLFW_KEY_HOME),
            Map.entry("END", GLFW.GLFW_KEY_END), Map.entry("LEFT_SHIFT", GLFW.GLFW_KEY_LEFT_SHIFT));

    private static int keyCode(String name) {
        if (name.matches("-?\\d+")) return Integer.parseInt(name);
        String upper = name.toUpperCase();
        if (upper.matches("[A-Z]")) return GLFW.GLFW_KEY_A + (upper.charAt(0) - 'A');
        Integer code = KEYS.get(upper);
        if (code == null) throw new IllegalArgumentException("unknown key: " + name);
        return code;
    }
}
