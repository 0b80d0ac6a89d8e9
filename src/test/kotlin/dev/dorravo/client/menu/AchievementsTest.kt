/*
 * Plays the server's side of the achievements menu: an open message, then snapshot chunks for
 * achievements and titles. It checks what the screen draws, the title-equip action the client
 * sends and how a result message updates the stored title. The companion holds the encoded test
 * snapshots and the chunk sender that the codec tests reuse.
 */
package dev.dorravo.client.menu

import dev.dorravo.client.TestGame
import host.GameServer
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class AchievementsTest {
    private fun shows(vararg parts: String) {
        // Eight short sleeps, each with a tick and a rendered frame, let the screen settle before
        // the last frame is searched.
        repeat(8) { Thread.sleep(25); TestGame.ticks(1); TestGame.frame() }
        val frame = TestGame.frame()
        parts.forEach { assertTrue(frame.contains(it), "no \"$it\" in:\n$frame") }
    }

    @Test
    fun `the menu shows achievements and titles, and equipping a title marks it`() {
        TestGame.start()
        if (TestGame.mc.player == null) GameServer.join()
        TestGame.mc.gui.setScreen(null)
        TestGame.mc.resizeDisplay(640, 360)
        // Opens tab 0 with an empty focus id. The sent() call that follows drains what the client
        // has sent so far, so later checks see only new actions.
        TestGame.send("u8:19 u8:0 utf:\"\"")
        TestGame.sent()
        // Achievements arrive split over two chunks and titles in one.
        sendChunks(0, 2, ACHIEVEMENTS)
        sendChunks(1, 1, TITLES)
        TestGame.ticks(6)
        assertTrue(TestGame.screen() is HfAchievementsScreen)
        shows("Шахтёр", "3/5", "Первая руда", "Глубина")

        TestGame.clickText("Титулы")
        shows("Титулы шахты", "Горняк", "[Кузнец]")
        TestGame.clickText("Горняк")
        shows("Горняк", "[Горняк]", "Выдан за тысячу блоков", "+5% к добыче", "Надеть титул")
        assertEquals("minecraft:diamond", ModMenuStore.titles!!.entries[0].iconKey)

        TestGame.clickText("Надеть титул")
        val action = TestGame.sent().single()
        // The equip action is the bytes 21 and 0, then the title id.
        assertEquals(listOf(21, 0), listOf(action.readUnsignedByte(), action.readUnsignedByte()))
        assertEquals("t_miner", action.readUTF())

        // A successful result naming t_miner marks that title equipped in the store and switches
        // the button to removal.
        TestGame.send("u8:22 bool:true utf:\"t_miner\" utf:\"Титул надет\"")
        shows("✔ Сейчас надет", "Снять титул")
        assertTrue(ModMenuStore.titles!!.entries.single { it.id == "t_miner" }.equipped)
    }

    @Test
    fun `the server's focus holds when the snapshots come after the menu opens`() {
        TestGame.start()
        if (TestGame.mc.player == null) GameServer.join()
        TestGame.mc.gui.setScreen(null)
        // The open message names a3 as its focus. The screen must still select a3, in the second
        // category, even though the snapshot arrives after the menu opens, so a1 from the first
        // category is not drawn.
        TestGame.send("u8:19 u8:0 utf:\"a3\"")
        // Filler for an entry's remaining fields, used by both entries.
        val entry = """utf:"" utf:"" u8:1 u8:0 i64:0 i64:1 utf:"" utf:"" u16:0 utf:"" u16:0"""
        sendChunks(0, 1, """u16:2 utf:"mine" utf:"Шахтёр" utf:"" utf:"" u16:0 u16:1 utf:"war" utf:"Бой" utf:"" utf:"" u16:0 u16:1
            u16:2 utf:"a1" utf:"mine" utf:"Первая руда" $entry utf:"a3" utf:"war" utf:"Первая кровь" $entry""")
        shows("Первая кровь")
        assertFalse(TestGame.frame().contains("Первая руда"))
    }

    companion object {
        /** Category: id, name, description, iconKey, completed 3, total 5; then two entries. */
        const val ACHIEVEMENTS = """u16:1 utf:"mine" utf:"Шахтёр" utf:"Копай глубже" utf:"minecraft:iron_pickaxe" u16:3 u16:5
            u16:2 utf:"a1" utf:"mine" utf:"Первая руда" utf:"Добудь руду" utf:"minecraft:coal" u8:1 u8:1 i64:1 i64:1
            utf:"" utf:"" u16:1 utf:"10 монет" utf:"" u16:0
            utf:"a2" utf:"mine" utf:"Глубина" utf:"Спустись" utf:"minecraft:stone" u8:2 u8:0 i64:2 i64:8
            utf:"" utf:"" u16:0 utf:"a1" u16:1 utf:"a1""""

        /**
         * One title category with two titles: t_miner with an icon and one extra line, and t_smith
         * with neither.
         */
        const val TITLES = """u16:1 utf:"tc" utf:"Титулы шахты" utf:"Для шахтёров" utf:"minecraft:stone" u16:2 utf:""
            u16:2 utf:"t_miner" utf:"tc" utf:"Горняк" utf:"Выдан за тысячу блоков" utf:"minecraft:diamond" i32:0
            utf:"[Горняк]" u8:0 u16:1 utf:"+5% к добыче"
            utf:"t_smith" utf:"tc" utf:"Кузнец" utf:"" utf:"" i32:0 utf:"[Кузнец]" u8:0 u16:0"""

        /** Sends the snapshot [body] as [count] MENU_SNAPSHOT chunks, in the order [order] gives. */
        fun sendChunks(kind: Int, count: Int, body: String, order: List<Int> = List(count) { it }) {
            val bytes = GameServer.encode(body.replace('\n', ' '))
            // Chunk size rounds up: 10 bytes in 3 chunks gives size 4 and slices 0–4, 4–8 and
            // 8–10. minOf keeps later slices inside the array, where one may be short or empty.
            val size = (bytes.size + count - 1) / count
            for (i in order) {
                val slice = bytes.copyOfRange(minOf(i * size, bytes.size), minOf((i + 1) * size, bytes.size))
                // Each chunk message is 20, the kind, the index and the count, then the slice as
                // unsigned bytes. The `and 255` undoes Kotlin's signed Byte.
                TestGame.send("u8:20 u8:$kind u16:$i u16:$count " + slice.joinToString(" ") { "u8:${it.toInt() and 255}" })
            }
        }
    }
}
