/*
 * Decodes NPC interface packets from DataInputStreams into immutable snapshots held by one
 * singleton store, and opens or refreshes HfNpcScreen to show them. Hub, novel and service act as
 * exclusive modes: each reader that sets one nulls the other two before touching the screen, so
 * the screen finds one populated mode. Greetings are kept apart in a small list trimmed by count
 * and age. The stream carries no field tags, so each reader must consume fields in exactly the
 * order the sender wrote them.
 */
package dev.dorravo.client.npc

import java.io.DataInputStream
import java.util.concurrent.CopyOnWriteArrayList
import net.minecraft.client.Minecraft

object HfNpcUiStore {
    @Volatile var hub: Hub? = null
        private set

    @Volatile var novel: Novel? = null
        private set

    /**
     * Holds at most three greetings, one per npcId, oldest first; copy-on-write lets callers
     * iterate while readGreeting or activeGreetings modify it.
     */
    private val greetings = CopyOnWriteArrayList<Greeting>()

    @Volatile var service: Service? = null
        private set

    /**
     * Reads the identity, an unsigned-short count of actions (kind byte, id, label, icon, isNew
     * each), then an unsigned-short count of topics (id, title, isNew each).
     */
    fun readHub(data: DataInputStream) {
        val identity = readIdentity(data)
        val actions = ArrayList<Action>()
        repeat(data.readUnsignedShort()) {
            actions += Action(
                data.readUnsignedByte(),
                data.readUTF(),
                data.readUTF(),
                data.readUTF(),
                data.readBoolean()
            )
        }
        val topics = ArrayList<Topic>()
        repeat(data.readUnsignedShort()) {
            topics += Topic(data.readUTF(), data.readUTF(), data.readBoolean())
        }
        // The state is set before setScreen so the new screen finds the hub already in place; a
        // new HfNpcScreen is opened even if one is showing.
        hub = Hub(identity, actions, topics)
        novel = null
        service = null
        Minecraft.getInstance().gui.setScreen(HfNpcScreen())
    }

    fun readNovel(data: DataInputStream) {
        // A leading tag byte picks the message; a tag other than 0 to 3 reads nothing further and
        // leaves all state unchanged.
        when (data.readUnsignedByte()) {
            // Dialogue line with its position in the conversation
            0 -> {
                val identity = readIdentity(data)
                val text = data.readUTF()
                val index = data.readUnsignedShort()
                val total = data.readUnsignedShort()
                novel = Novel(identity, text, index, total)
                hub = null
                service = null
                // An open HfNpcScreen is notified instead of replaced, so the existing screen
                // redraws with the new line.
                val current = Minecraft.getInstance().gui.screen()
                if (current is HfNpcScreen) {
                    current.onNovelUpdated()
                } else {
                    Minecraft.getInstance().gui.setScreen(
                        HfNpcScreen()
                    )
                }
            }
            // Close the dialogue, unless the open hub belongs to another NPC
            1 -> {
                val identity = readIdentity(data)
                // The novel is cleared whatever the screen state; only the screen closing depends
                // on the check below.
                novel = null
                val current = Minecraft.getInstance().gui.screen()
                // The screen closes only if no hub is held or the hub's npcId matches the sender;
                // a hub for npc "a" stays open when npc "b" sends close.
                if (current is HfNpcScreen &&
                    (hub == null || hub?.npc?.npcId == identity.npcId)
                ) {
                    Minecraft.getInstance().gui.setScreen(null)
                }
            }
            // Quest offer
            2 -> {
                val identity = readIdentity(data)
                // A quest offer has empty text and zero index and total; the quest fields follow
                // the identity as id, title, description.
                novel = Novel(
                    identity,
                    "",
                    0,
                    0,
                    questId = data.readUTF(),
                    questTitle = data.readUTF(),
                    questDescription = data.readUTF()
                )
                hub = null
                service = null
                val current = Minecraft.getInstance().gui.screen()
                if (current is HfNpcScreen) {
                    current.onNovelUpdated()
                } else {
                    Minecraft.getInstance().gui.setScreen(
                        HfNpcScreen()
                    )
                }
            }
            // Answer choices
            3 -> {
                val identity = readIdentity(data)
                // A sent count of 10 reads only 8 pairs, so at most eight choices are kept.
                val count = data.readUnsignedByte().coerceAtMost(8)
                val labels = ArrayList<Pair<String, String>>(count)
                repeat(count) {
                    labels += data.readUTF() to data.readUTF()
                }
                novel = Novel(identity, "", 0, 0, choices = labels)
                hub = null
                service = null
                val current = Minecraft.getInstance().gui.screen()
                if (current is HfNpcScreen) {
                    current.onNovelUpdated()
                } else {
                    Minecraft.getInstance().gui.setScreen(
                        HfNpcScreen()
                    )
                }
            }
        }
    }

    fun readGreeting(data: DataInputStream) {
        val greeting = Greeting(readIdentity(data), data.readUTF(), System.currentTimeMillis())
        // Replacing any earlier greeting from the same npcId keeps one entry per NPC and moves the
        // newest to the end.
        greetings.removeIf { it.npc.npcId == greeting.npc.npcId }
        greetings.add(greeting)
        // Drops from the front, the oldest, so a fourth distinct NPC's greeting evicts the first
        // one.
        while (greetings.size > 3) greetings.removeAt(0)
    }

    fun activeGreetings(nowMs: Long): List<Greeting> {
        // Expiry is 4500 ms after arrival: a greeting shown at 1000 is removed at 5500 but kept at
        // 5499; the returned list is a separate copy.
        greetings.removeIf { nowMs - it.shownAtMs >= 4_500L }
        return greetings.toList()
    }

    fun readService(data: DataInputStream) {
        val identity = readIdentity(data)
        val kind = data.readUnsignedByte()
        val balance = data.readLong()
        val title = data.readUTF()
        val cards = ArrayList<ServiceCard>()
        // At most 256 cards are read; each card is four strings, price long, three ints, then an
        // action byte.
        repeat(data.readUnsignedShort().coerceAtMost(256)) {
            cards += ServiceCard(
                data.readUTF(),
                data.readUTF(),
                data.readUTF(),
                data.readUTF(),
                data.readLong(),
                data.readInt(),
                data.readInt(),
                data.readInt(),
                data.readUnsignedByte()
            )
        }
        service = Service(identity, kind, balance, title, cards)
        hub = null
        novel = null
        val current = Minecraft.getInstance().gui.screen()
        if (current is HfNpcScreen) {
            current.onServiceUpdated()
        } else {
            Minecraft.getInstance().gui.setScreen(
                HfNpcScreen()
            )
        }
    }

    fun clearGreeting() {
        greetings.clear()
    }

    /**
     * Resets every piece of state without closing any open screen.
     */
    fun clear() {
        hub = null
        novel = null
        greetings.clear()
        service = null
    }

    /**
     * Every reader starts with this block: npcId, entityId as int, name, skinPlayer.
     */
    private fun readIdentity(data: DataInputStream): Identity = Identity(
        data.readUTF(),
        data.readInt(),
        data.readUTF(),
        data.readUTF()
    )

    data class Identity(val npcId: String, val entityId: Int, val name: String, val skinPlayer: String)
    data class Action(val kind: Int, val id: String, val label: String, val icon: String, val isNew: Boolean)
    data class Topic(val id: String, val title: String, val isNew: Boolean)
    data class Hub(val npc: Identity, val actions: List<Action>, val topics: List<Topic>)
    /**
     * One type covers a dialogue line, a quest offer and a choice set; fields not used by the
     * current case keep their empty defaults.
     */
    data class Novel(
        val npc: Identity,
        val text: String,
        val index: Int,
        val total: Int,
        val questId: String = "",
        val questTitle: String = "",
        val questDescription: String = "",
        val choices: List<Pair<String, String>> = emptyList()
    )

    data class Greeting(val npc: Identity, val text: String, val shownAtMs: Long)

    data class Service(
        val npc: Identity,
        val kind: Int,
        val balance: Long,
        val title: String,
        val cards: List<ServiceCard>
    )
    data class ServiceCard(
        val id: String,
        val title: String,
        val description: String,
        val icon: String,
        val price: Long,
        val amount: Int,
        val owned: Int,
        val flags: Int,
        val action: Int
    )
}
