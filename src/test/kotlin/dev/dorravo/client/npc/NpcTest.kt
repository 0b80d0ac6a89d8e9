/*
 * Exercises the NPC screens. Server messages are sent through the test game, the drawn text is
 * clicked, and the payloads the client sends are read back. Each test empties the sent log once a
 * screen opens, so one sees only what a click produced and checks that it is alone. The tests
 * cover the hub wheel with paged topics, dialogue lines, quest offers and choices, closes matched
 * by NPC, and the buy and sell service screen. They also cover greetings kept on the HUD.
 */
package dev.dorravo.client.npc

import dev.dorravo.client.TestGame
import java.io.DataInputStream
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class NpcTest {
    /**
     * The NPC block that each message carries: the id, -1, a display name of Name plus the id, and
     * an empty string. The HUD greeting check looks for that name.
     */
    private fun id(npc: String) = "utf:\"$npc\" i32:-1 utf:\"Name $npc\" utf:\"\""

    /** The one payload sent since the last call, with its id checked. */
    private fun one(msgId: Int): DataInputStream {
        val sent = TestGame.sent()
        assertEquals(1, sent.size, "payloads sent")
        return sent[0].also { assertEquals(msgId, it.readUnsignedByte()) }
    }

    /**
     * Message 44 holds an action kind, the NPC id and an argument. The kinds seen here are 0 for
     * hub picks, 1 for advancing a line, 3 for accepting a quest and 6 for a choice.
     */
    private fun action(): Triple<Int, String, String> =
        one(44).let { Triple(it.readUnsignedByte(), it.readUTF(), it.readUTF()) }

    /** Lets the wheel open, then clicks the slice under its label's icon. */
    private fun slice(label: String) {
        // Seven frames 50 ms apart give the wheel time to open before label positions are read.
        repeat(7) { Thread.sleep(50); TestGame.frame() }
        val t = TestGame.texts().firstOrNull { it.text() == label } ?: error("no $label in\n${TestGame.frame()}")
        // Aims at about half the label's width, taking six pixels a character, and 8 pixels above
        // its top, where the icon sits.
        TestGame.click(t.x() + t.text().length * 3.0, t.y() - 8.0)
    }

    @Test
    fun `hub slices send actions and topics page past seven`() {
        TestGame.start()
        // Nine topics, two more than a page of seven holds, force a second page.
        val topics = (1..9).joinToString(" ") { "utf:\"t$it\" utf:\"T$it\" bool:false" }
        TestGame.send("u8:40 ${id("smith")} u16:2 u8:1 utf:\"forge\" utf:\"Кузня\" utf:\"\" bool:true " +
            "u8:3 utf:\"talk\" utf:\"Темы\" utf:\"\" bool:false u16:9 $topics")
        assertTrue(TestGame.screen() is HfNpcScreen)
        TestGame.sent()
        slice("Кузня")
        assertEquals(Triple(0, "smith", "profession:forge"), action())
        slice("Темы")
        // The topics slice only switches the wheel to its topic pages, so nothing is sent.
        assertTrue(TestGame.sent().isEmpty())
        val page1 = TestGame.frame()
        assertTrue("T7" in page1 && "Дальше" in page1 && "T8" !in page1, page1)
        slice("Дальше")
        val page2 = TestGame.frame()
        assertTrue("T8" in page2 && "T9" in page2 && "T1\n" !in page2 && "Дальше" !in page2, page2)
        slice("T9")
        assertEquals(Triple(0, "smith", "topic:t9"), action())
    }

    @Test
    fun `dialogue lines, quest offer, choices and closing`() {
        TestGame.start()
        TestGame.send("u8:41 u8:0 ${id("elder")} utf:\"Долгая история о былом\" u16:1 u16:3")
        assertTrue(TestGame.screen() is HfNpcScreen)
        TestGame.sent()
        TestGame.click(100.0, 100.0) // the first click prints the whole line
        assertTrue(TestGame.sent().isEmpty())
        assertTrue(TestGame.frame().contains("Долгая история о былом"))
        // The second click, with the line fully shown, advances and sends kind 1 with an empty
        // argument.
        TestGame.click(100.0, 100.0)
        assertEquals(Triple(1, "elder", ""), action())

        TestGame.send("u8:41 u8:2 ${id("elder")} utf:\"q7\" utf:\"Пропажа\" utf:\"Найти кольцо\"")
        TestGame.clickText("Согласиться")
        assertEquals(Triple(3, "elder", "q7"), action())

        // Two choices. The second carries 3 as its argument, and that is what clicking it sends.
        TestGame.send("u8:41 u8:3 ${id("elder")} u8:2 utf:\"yes\" utf:\"Да\" utf:\"3\" utf:\"Нет\"")
        TestGame.clickText("Нет")
        assertEquals(Triple(6, "elder", "3"), action())

        // A close for another NPC leaves that NPC's newer hub open; its own close shuts it.
        TestGame.send("u8:40 ${id("other")} u16:0 u16:0")
        TestGame.send("u8:41 u8:1 ${id("elder")}")
        assertTrue(TestGame.screen() is HfNpcScreen)
        TestGame.send("u8:41 u8:1 ${id("other")}")
        assertFalse(TestGame.screen() is HfNpcScreen)
    }

    @Test
    fun `a fresh service screen sells all of the first card, then goes back`() {
        TestGame.start()
        TestGame.mc.gui.setScreen(null)
        TestGame.send("u8:43 ${id("buyer")} u8:2 i64:100 utf:\"Скупка\" u16:2 " +
            "utf:\"ore\" utf:\"Руда\" utf:\"\" utf:\"minecraft:iron_ore\" i64:5 i32:10 i32:25 i32:5 u8:2 " +
            "utf:\"gem\" utf:\"Камни\" utf:\"\" utf:\"minecraft:emerald\" i64:9 i32:1 i32:3 i32:1 u8:2")
        assertTrue(TestGame.screen() is HfNpcScreen)
        TestGame.sent()
        TestGame.frame() // the detail panel fades in from its first frame
        // Waits for the fade so the buttons are in place before clicking.
        Thread.sleep(100)
        TestGame.clickText("всё")
        assertTrue(TestGame.frame().contains("5 мон. × 2 = 10 мон. · 20 шт."), TestGame.frame())
        TestGame.clickText("Продать · 10 мон.")
        one(45).run {
            assertEquals(listOf("buyer", "ore"), listOf(readUTF(), readUTF()))
            assertEquals(-1 to 2, readInt() to readUnsignedByte())
        }
        // Leaving also goes out as message 45, with an empty card and the fields 1 and 10 instead
        // of the sale's -1 and 2.
        TestGame.clickText("Назад")
        one(45).run {
            assertEquals(listOf("buyer", ""), listOf(readUTF(), readUTF()))
            assertEquals(1 to 10, readInt() to readUnsignedByte())
        }
    }

    @Test
    fun `a card moved to by a refresh buys one, as the detail shows`() {
        TestGame.start()
        val bread = "utf:\"bread\" utf:\"Bread\" utf:\"\" utf:\"minecraft:bread\" i64:5 i32:1 i32:0 i32:1 u8:1"
        val ore = "utf:\"ore\" utf:\"Iron ore\" utf:\"\" utf:\"minecraft:raw_iron\" i64:3 i32:10 i32:25 i32:5 u8:2"
        TestGame.send("u8:43 ${id("mira")} u8:1 i64:994 utf:\"Trader\" u16:2 $bread $ore")
        TestGame.sent()
        TestGame.frame()
        Thread.sleep(100)
        TestGame.clickText("Iron ore")
        TestGame.frame()
        Thread.sleep(100)
        TestGame.clickText("всё")
        // The refresh drops the selected ore card, so the screen falls back to bread. The buy must
        // send one bread at the 5-coin price the detail shows, not the ore's all amount.
        TestGame.send("u8:43 ${id("mira")} u8:1 i64:994 utf:\"Trader\" u16:1 $bread")
        TestGame.frame()
        Thread.sleep(100)
        TestGame.clickText("Купить · 5 мон.")
        one(45).run {
            assertEquals(listOf("mira", "bread"), listOf(readUTF(), readUTF()))
            assertEquals(1 to 1, readInt() to readUnsignedByte())
        }
    }

    @Test
    fun `greetings show on the HUD, one per NPC, three at most, then expire`() {
        TestGame.start()
        TestGame.mc.gui.setScreen(null)
        // Empties the shared greeting store so greetings left by other tests do not count.
        HfNpcUiStore.clearGreeting()
        // Greetings arrive for a, b, c, a, d. The repeat of a replaces its earlier entry, giving
        // b, c, a; d then pushes out b, the oldest, leaving c, a, d.
        for (npc in listOf("a", "b", "c", "a", "d")) TestGame.send("u8:42 ${id(npc)} utf:\"Привет от $npc\"")
        Thread.sleep(300)
        val hud = TestGame.frame()
        assertTrue("Name d" in hud && "Привет от a" in hud && "Name b" !in hud, hud)
        val now = System.currentTimeMillis()
        assertEquals(listOf("c", "a", "d"), HfNpcUiStore.activeGreetings(now).map { it.npc.npcId })
        // All greetings have expired 4.5 seconds later.
        assertTrue(HfNpcUiStore.activeGreetings(now + 4_500).isEmpty())
        assertFalse("Привет" in TestGame.frame())
        assertNull(TestGame.screen() as? HfNpcScreen)
    }
}
