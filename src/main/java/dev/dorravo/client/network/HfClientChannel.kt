package dev.dorravo.client.network

import dev.dorravo.client.HfCreativeCatalog
import dev.dorravo.client.claim.ClaimChunk
import dev.dorravo.client.menu.ModMenuProtocol
import dev.dorravo.client.menu.ModMenuStore
import dev.dorravo.client.npc.HfNpcUiStore
import dev.dorravo.client.xaero.HfClaimHighlights
import dev.dorravo.client.xaero.HfClanRelationStore
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.client.Minecraft
import net.minecraft.network.FriendlyByteBuf
import net.minecraft.network.codec.StreamCodec
import net.minecraft.network.protocol.common.custom.CustomPacketPayload
import net.minecraft.resources.Identifier
import org.slf4j.LoggerFactory

/**
 * The one channel to the server, both ways, on the payload channel `dorravo:main`. A payload's body
 * is the message id (unsigned byte), then the message's fields in DataOutputStream form (big-endian,
 * strings as writeUTF). Below, u8/u16 are unsigned, int/long signed, utf a writeUTF string, and
 * "rest" every byte left in the body. Menu ids are [ModMenuProtocol]'s.
 *
 * Received messages are handled on the client thread, in arrival order.
 */
object HfClientChannel {
    private val log = LoggerFactory.getLogger("DorraVoClient")

    /** Server → client: body after the id as [HfNpcUiStore.readHub] reads it. */
    const val NPC_HUB = 40
    /** Server → client: body after the id as [HfNpcUiStore.readNovel] reads it. */
    const val NPC_NOVEL = 41
    /** Server → client: body after the id as [HfNpcUiStore.readGreeting] reads it. */
    const val NPC_GREETING = 42
    /** Server → client: body after the id as [HfNpcUiStore.readService] reads it. */
    const val NPC_SERVICE = 43
    /** Client → server: u8 action, utf npcId, utf value. */
    const val NPC_ACTION = 44
    /** Client → server: utf npcId, utf id, int amount (-1 = all), u8 action. */
    const val NPC_SERVICE_ACTION = 45

    /** Server → client: u16 index, u16 total, rest = the chunk's body for [HfCreativeCatalog.onChunk]. */
    const val CREATIVE_CATALOG = 50

    /** Server → client: int count, then count claims; replaces every known claim. */
    const val CLAIM_SNAPSHOT = 60
    /** Server → client: int count, count claims added; int count, count removed (utf world, int chunkX, int chunkZ). */
    const val CLAIM_DELTA = 61
    /** Server → client: long clanId, utf color (the clan's colour key or hex). */
    const val CLAIM_CLAN_COLOR = 62
    /** Client → server: long clanId. */
    const val CLAIM_INFO_REQUEST = 63
    /**
     * Server → client: long clanId, u8 relation ([HfClanRelationStore.Relation] ordinal: 0 neutral,
     * 1 own, 2 ally, 3 enemy), int memberCount, int onlineCount, u16 count + count utf online names,
     * boolean war, and with a war: utf attackerTag, int attackerScore, int defenderScore, utf defenderTag.
     */
    const val CLAIM_INFO = 64

    /** Registers the channel both ways, its receiver, and the clearing on disconnect. */
    fun register() {
        PayloadTypeRegistry.playS2C().register(Payload.TYPE, Payload.CODEC)
        PayloadTypeRegistry.playC2S().register(Payload.TYPE, Payload.CODEC)
        ClientPlayNetworking.registerGlobalReceiver(Payload.TYPE) { payload, _ ->
            val body = payload.body
            Minecraft.getInstance().execute { receive(body) }
        }
        ClientPlayConnectionEvents.DISCONNECT.register { _, _ ->
            ModMenuStore.clear()
            HfNpcUiStore.clear()
            HfCreativeCatalog.leaveServer()
            HfClaimHighlights.store.clear()
        }
    }

    /** MENU_ACTION: u8 action, utf arg. */
    fun sendMenuAction(action: Int, arg: String) = send(ModMenuProtocol.MENU_ACTION) {
        writeByte(action)
        writeUTF(arg)
    }

    /** PLAYER_GUI_ACTION: u8 kind, int revision, u8 action, utf arg. */
    fun sendPlayerGuiAction(kind: Int, revision: Int, action: Int, arg: String) =
        send(ModMenuProtocol.PLAYER_GUI_ACTION) {
            writeByte(kind)
            writeInt(revision)
            writeByte(action)
            writeUTF(arg)
        }

    fun sendNpcAction(action: Int, npcId: String, value: String) = send(NPC_ACTION) {
        writeByte(action)
        writeUTF(npcId)
        writeUTF(value)
    }

    fun sendNpcServiceAction(npcId: String, id: String, amount: Int, action: Int) = send(NPC_SERVICE_ACTION) {
        writeUTF(npcId)
        writeUTF(id)
        writeInt(amount)
        writeByte(action)
    }

    fun requestClaimInfo(clanId: Long) = send(CLAIM_INFO_REQUEST) {
        writeLong(clanId)
    }

    private fun send(id: Int, fields: DataOutputStream.() -> Unit) {
        val bytes = ByteArrayOutputStream()
        DataOutputStream(bytes).use {
            it.writeByte(id)
            it.fields()
        }
        ClientPlayNetworking.send(Payload(bytes.toByteArray()))
    }

    /** A message that ends early or has an unknown id is logged and dropped. */
    private fun receive(body: ByteArray) {
        if (body.isEmpty()) return
        val input = DataInputStream(ByteArrayInputStream(body))
        val id = input.readUnsignedByte()
        try {
            when (id) {
                // u8 tab, utf focus
                ModMenuProtocol.MENU_OPEN -> {
                    val tab = input.readUnsignedByte()
                    ModMenuStore.onOpen(tab, input.readUTF())
                }
                // u8 kind, u16 index, u16 count, rest = the snapshot's slice
                ModMenuProtocol.MENU_SNAPSHOT -> {
                    val kind = input.readUnsignedByte()
                    val index = input.readUnsignedShort()
                    val count = input.readUnsignedShort()
                    ModMenuStore.onSnapshotChunk(kind, index, count, input.readAllBytes())
                }
                // boolean ok, utf equippedId, utf message
                ModMenuProtocol.MENU_ACTION_RESULT -> {
                    val ok = input.readBoolean()
                    val equippedId = input.readUTF()
                    ModMenuStore.onActionResult(ok, equippedId, input.readUTF())
                }
                NPC_HUB -> HfNpcUiStore.readHub(input)
                NPC_NOVEL -> HfNpcUiStore.readNovel(input)
                NPC_GREETING -> HfNpcUiStore.readGreeting(input)
                NPC_SERVICE -> HfNpcUiStore.readService(input)
                CREATIVE_CATALOG -> {
                    val index = input.readUnsignedShort()
                    val total = input.readUnsignedShort()
                    HfCreativeCatalog.onChunk(index, total, input.readAllBytes())
                }
                CLAIM_SNAPSHOT -> HfClaimHighlights.store.replaceAll(List(input.readInt()) { readClaim(input) })
                CLAIM_DELTA -> {
                    val add = List(input.readInt()) { readClaim(input) }
                    val remove = List(input.readInt()) {
                        ClaimChunk(input.readUTF(), input.readInt(), input.readInt(), 0L, "", "", "")
                    }
                    HfClaimHighlights.store.applyDelta(add, remove)
                }
                CLAIM_CLAN_COLOR -> {
                    val clanId = input.readLong()
                    HfClaimHighlights.store.updateClanColor(clanId, input.readUTF())
                }
                CLAIM_INFO -> readClaimInfo(input)
                else -> log.warn("Ignored unknown server message {}", id)
            }
        } catch (e: Exception) {
            log.warn("Failed to read server message {}", id, e)
        }
    }

    /** One claim: utf world, int chunkX, int chunkZ, long clanId, utf clanTag, utf clanName, utf color. */
    private fun readClaim(input: DataInputStream): ClaimChunk {
        val world = input.readUTF()
        val chunkX = input.readInt()
        val chunkZ = input.readInt()
        val clanId = input.readLong()
        val clanTag = input.readUTF()
        val clanName = input.readUTF()
        return ClaimChunk(world, chunkX, chunkZ, clanId, clanTag, clanName, input.readUTF())
    }

    private fun readClaimInfo(input: DataInputStream) {
        val clanId = input.readLong()
        val relation = HfClanRelationStore.Relation.entries
            .getOrElse(input.readUnsignedByte()) { HfClanRelationStore.Relation.NEUTRAL }
        val memberCount = input.readInt()
        val onlineCount = input.readInt()
        val online = List(input.readUnsignedShort()) { input.readUTF() }
        val war = if (input.readBoolean()) {
            val attackerTag = input.readUTF()
            val attackerScore = input.readInt()
            val defenderScore = input.readInt()
            HfClanRelationStore.War(attackerTag, attackerScore, defenderScore, input.readUTF())
        } else {
            null
        }
        HfClanRelationStore.onClaimInfo(clanId, relation, memberCount, onlineCount, online, war)
    }

    /** The channel's one payload: its body is the whole message, id first. */
    private class Payload(val body: ByteArray) : CustomPacketPayload {
        override fun type(): CustomPacketPayload.Type<Payload> = TYPE

        companion object {
            val TYPE = CustomPacketPayload.Type<Payload>(Identifier.fromNamespaceAndPath("dorravo", "main"))
            val CODEC: StreamCodec<FriendlyByteBuf, Payload> = StreamCodec.of(
                { buf, payload -> buf.writeBytes(payload.body) },
                { buf -> Payload(ByteArray(buf.readableBytes()).also { buf.readBytes(it) }) },
            )
        }
    }
}
