// Stand-in for Fabric's ClientPlayNetworking: the client's receivers of server payloads and its
// sending; the host plays the server through deliver() and the sent listeners.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class ClientPlayNetworking {
    private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();
    private static final List<BiConsumer<Identifier, byte[]>> SENT_LISTENERS = new CopyOnWriteArrayList<>();

    private ClientPlayNetworking() {
    }

    /** False, and nothing changes, when the channel already has a receiver. */
    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    /** Encodes the payload with its playC2S() codec and hands the bytes to the server (the sent listeners). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void send(CustomPacketPayload payload) {
        Identifier id = payload.type().id();
        StreamCodec codec = PayloadTypeRegistry.playC2S().codec(id);
        if (codec == null) throw new IllegalArgumentException("Payload type " + id + " is not registered for sending");
        FriendlyByteBuf buf = new FriendlyByteBuf();
        codec.encode(buf, payload);
        byte[] body = new byte[buf.readableBytes()];
        buf.readBytes(body);
        for (BiConsumer<Identifier, byte[]> listener : SENT_LISTENERS) listener.accept(id, body.clone());
    }

    // Host side: the server sends [body] on channel [id]: decoded with the playS2C() codec and handed to
    // the channel's receiver on the calling thread. False when the channel has no codec or no receiver.
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static boolean deliver(Identifier id, byte[] body) {
        StreamCodec codec = PayloadTypeRegistry.playS2C().codec(id);
        PlayPayloadHandler handler = RECEIVERS.get(id);
        if (codec == null || handler == null) return false;
        CustomPacketPayload payload = (CustomPacketPayload) codec.decode(new FriendlyByteBuf(body));
        handler.receive(payload, new Context() { });
        return true;
    }

    // Host side: [listener] gets (channel id, body) of each payload the mod sends.
    public static void addSentListener(BiConsumer<Identifier, byte[]> listener) {
        SENT_LISTENERS.add(listener);
    }

    // Host side: stops [listener] getting sent payloads.
    public static void removeSentListener(BiConsumer<Identifier, byte[]> listener) {
        SENT_LISTENERS.remove(listener);
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    /** What the receiver is given besides the payload; the mod uses none of it. */
    public interface Context {
    }
}
