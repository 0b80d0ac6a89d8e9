// The host example: plays Fabric Loader and Minecraft for the mod. It reads fabric.mod.json, starts the
// client entry point, shows the title screen, then follows a script of host inputs and server payloads,
// printing what each screen shows and what the mod sends.
package host;

import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.fabricmc.api.ClientModInitializer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;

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

    public static void main(String[] args) throws Exception {
        Path script = Path.of(args.length > 0 ? args[0] : "stubs/demo.txt");
        GameServer.printTo(System.out::println);
        startMod();
        for (String line : Files.readAllLines(script)) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            // TODO the script's commands
        }
    }
}
