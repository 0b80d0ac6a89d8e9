// Stand-in for the game server: the other end of the mod's payload channel. It sends the payloads it
// is told to send, written as typed values on one line, and prints every payload and command the mod
// sends. It computes nothing of the game.
package host;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.Identifier;

public final class GameServer {
    /** The mod's payload channel. */
    public static final Identifier CHANNEL = Identifier.fromNamespaceAndPath("dorravo", "main");
    private static final List<byte[]> RECEIVED = new CopyOnWriteArrayList<>();
    private static Consumer<String> printer = line -> { };

    private GameServer() {
    }

    static {
        ClientPlayNetworking.addSentListener((id, body) -> {
            if (!id.equals(CHANNEL)) return;
            RECEIVED.add(body);
            printer.accept("mod sends: " + describe(body));
        });
    }

    /** Each payload the mod sends from now on is also printed through [out]. */
    public static void printTo(Consumer<String> out) {
        printer = out;
    }

    /** The payloads the mod has sent, oldest first; [clearReceived] forgets them. */
    public static List<byte[]> received() {
        return RECEIVED;
    }

    public static void clearReceived() {
        RECEIVED.clear();
    }

    /** The player joins: the client gets a player with a connection to this server, which prints each command sent. */
    public static void join() {
        Minecraft.getInstance().player = new LocalPlayer(new ClientPacketListener() {
            @Override
            public void sendCommand(String command) {
                super.sendCommand(command);
                printer.accept("mod sends command: " + command);
            }
        });
    }

    /** Sends one payload written as typed values on the mod's channel. */
    public static void send(String line) {
        if (!ClientPlayNetworking.deliver(CHANNEL, encode(line))) {
            throw new IllegalStateException("no receiver on " + CHANNEL);
        }
    }

    /** The connection ends: the client's disconnect event fires and the player is gone. */
    public static void disconnect() {
        Minecraft mc = Minecraft.getInstance();
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(mc.getConnection(), mc);
        mc.player = null;
    }

    /**
     * One payload from typed values: {@code u8:19 u8:0 utf:"text" i32:-1 i64:5 f32:0.5 f64:1 bool:true
     * u16:3 bytes:(u8:1 utf:"x")}; {@code bytes:( … )} writes the nested values as an i32 length and
     * their bytes; {@code raw:( … )} writes them with no length. Strings take \" and \\ escapes.
     */
    public static byte[] encode(String line) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        List<String> tokens = tokenize(line);
        try {
            write(tokens, 0, tokens.size(), out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }

    private static int write(List<String> tokens, int from, int to, DataOutputStream out) throws IOException {
        int i = from;
        while (i < to) {
            String token = tokens.get(i++);
            if (token.equals(")")) return i;
            int colon = token.indexOf(':');
            if (colon < 0) throw new IllegalArgumentException("not a typed value: " + token);
            String type = token.substring(0, colon);
            String value = token.substring(colon + 1);
            switch (type) {
                case "u8" -> out.writeByte(Integer.parseInt(value));
                case "u16" -> out.writeShort(Integer.parseInt(value));
                case "i32" -> out.writeInt(Integer.parseInt(value));
                case "i64" -> out.writeLong(Long.parseLong(value));
                case "f32" -> out.writeFloat(Float.parseFloat(value));
                case "f64" -> out.writeDouble(Double.parseDouble(value));
                case "bool" -> out.writeBoolean(Boolean.parseBoolean(value));
                case "utf" -> out.writeUTF(value);
                case "bytes", "raw" -> {
                    ByteArrayOutputStream nested = new ByteArrayOutputStream();
                    i = write(tokens, i, to, new DataOutputStream(nested));
                    if (type.equals("bytes")) out.writeInt(nested.size());
                    nested.writeTo(out);
                }
                default -> throw new IllegalArgumentException("unknown type: " + type);
            }
        }
        return i;
    }

    // Splits on blanks outside quotes; "(" after a type opens a group, a lone ")" closes it.
    private static List<String> tokenize(String line) {
        List<String> tokens = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        boolean quoted = false;
        boolean inToken = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (quoted) {
                if (c == '\\' && i + 1 < line.length()) current.append(line.charAt(++i));
                else if (c == '"') quoted = false;
                else current.append(c);
            } else if (c == '"') {
                quoted = true;
                inToken = true;
            } else if (c == '(' ) {
                tokens.add(current.toString());
                current.setLength(0);
                inToken = false;
            } else if (c == ')' || Character.isWhitespace(c)) {
                if (inToken) tokens.add(current.toString());
                current.setLength(0);
                inToken = false;
                if (c == ')') tokens.add(")");
            } else {
                current.append(c);
                inToken = true;
            }
        }
        if (inToken) tokens.add(current.toString());
        return tokens;
    }

    /** A payload the mod sent: its message id, its body in hex, and the body's readable text. */
    public static String describe(byte[] payload) {
        StringBuilder hex = new StringBuilder();
        for (int i = 1; i < payload.length; i++) hex.append(String.format("%02x", payload[i] & 0xFF));
        String text = payload.length < 2 ? "" : new String(payload, 1, payload.length - 1, java.nio.charset.StandardCharsets.UTF_8);
        return "id " + (payload.length == 0 ? "-" : String.valueOf(payload[0] & 0xFF)) + " body " + hex
            + " \"" + text.replaceAll("[\\p{Cntrl}\uFFFD]", ".") + "\"";
    }
}
