/*
 * Drives the skills screen through the test game. A server message opens it, and chunked branch
 * and unlock data fill it. A click on a tier opens that tier's unlocks, and two presses of escape
 * step back.
 */
package dev.dorravo.client.menu

import dev.dorravo.client.TestGame
import host.GameServer
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class SkillsTest {
    private fun shows(vararg parts: String) {
        // Real time passes first, so anything timed by the clock has moved on before one tick and
        // one frame are taken. Every given part must then appear in the frame's text.
        Thread.sleep(160)
        TestGame.ticks(1)
        val frame = TestGame.frame()
        parts.forEach { assertTrue(frame.contains(it), "no \"$it\" in:\n$frame") }
    }

    @Test
    fun `the skills screen shows branches, tiers and a tier's unlocks, and back sends guide`() {
        TestGame.start()
        // Joins only when no player exists yet, because the command check below reads the player's
        // connection.
        if (TestGame.mc.player == null) GameServer.join()
        TestGame.mc.gui.setScreen(null)
        TestGame.mc.resizeDisplay(640, 360)
        TestGame.send("u8:19 u8:2 utf:\"\"")
        assertTrue(TestGame.screen() is HfSkillsScreen)
        AchievementsTest.sendChunks(2, 2, SKILLS + " " + UNLOCKS)
        shows("Добыча руды", "ур. 3", "Уровень 1", "✓ Открыто", "Уровень 5", "× Закрыто")

        TestGame.clickText("Уровень 5")
        shows("Уровень 5 · Закрыто", "Алмазная кирка", "Плавка", "+ Полное описание", "Копайте руду")

        val commands = TestGame.mc.player!!.connection.sentCommands
        // Emptied here so that only commands caused by the key presses below are compared.
        commands.clear()
        // The first escape leaves the tier detail without sending anything; only the second, from
        // the branch view, sends guide.
        TestGame.key(256)
        assertEquals(emptyList<String>(), commands)
        TestGame.key(256)
        assertEquals(listOf("guide"), commands)
    }

    companion object {
        /** One branch with an XP line and two tiers (level 1 unlocked, level 5 locked). */
        const val SKILLS = """u16:1 utf:"mining" utf:"Добыча руды" utf:"minecraft:iron_pickaxe" i32:3 i64:1200 f32:0.4
            i64:300 i64:1500 u16:1 utf:"Копайте руду" u16:2 i32:1 u8:1 utf:"minecraft:stone_pickaxe"
            utf:"Каменные инструменты" u16:0 i32:5 u8:0 utf:"minecraft:diamond_pickaxe" utf:"Алмазная кирка" u16:1 utf:"Лор""""

        /** The unlock section: magic, version, then the payload with one group for (mining, 5). */
        const val UNLOCKS = """i32:1329746737 u8:1 bytes:( u16:1 utf:"mining" i32:5 u16:1 utf:"smelt"
            utf:"minecraft:diamond_ore" utf:"block.minecraft.diamond_ore" utf:"Алмазная руда" )"""
    }
}
