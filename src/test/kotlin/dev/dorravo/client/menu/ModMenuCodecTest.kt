/*
 * Tests menu snapshot decoding at two levels: direct codec calls on encoded bytes, and snapshots
 * sent through the client. It checks that truncated data yields no menu, that chunks join by index
 * and reset on reopen, and that the skill unlock section is validated as a whole. The unlocks
 * helper builds that section by hand: a header of magic int, version byte and body length int,
 * then a body of groups. Each rejected case breaks one rule.
 */
package dev.dorravo.client.menu

import dev.dorravo.client.TestGame
import dev.dorravo.client.menu.AchievementsTest.Companion.ACHIEVEMENTS
import dev.dorravo.client.menu.AchievementsTest.Companion.sendChunks
import dev.dorravo.client.menu.SkillsTest.Companion.SKILLS
import dev.dorravo.client.menu.SkillsTest.Companion.UNLOCKS
import host.GameServer
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.EOFException
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class ModMenuCodecTest {
    private fun open(tab: Int) {
        TestGame.start()
        TestGame.mc.gui.setScreen(null)
        TestGame.mc.resizeDisplay(640, 360)
        TestGame.send("u8:19 u8:$tab utf:\"\"")
    }

    @Test
    fun `a truncated snapshot decodes to nothing, and a bad unlock section drops only the unlocks`() {
        val bytes = GameServer.encode(ACHIEVEMENTS.replace('\n', ' '))
        // With the last 3 bytes dropped, the direct decoder runs out of input and throws
        // EOFException.
        assertThrows(EOFException::class.java) { ModMenuCodec.readAchievements(bytes.copyOf(bytes.size - 3)) }

        open(0)
        // The first 20 bytes are sent as a complete one-chunk snapshot. The store ends with no
        // achievements and not loading, and the screen draws its empty text.
        TestGame.send("u8:20 u8:0 u16:0 u16:1 " + bytes.copyOf(20).joinToString(" ") { "u8:${it.toInt() and 255}" })
        assertNull(ModMenuStore.achievements)
        assertFalse(ModMenuStore.achievementsLoading)
        repeat(4) { TestGame.ticks(1); Thread.sleep(40); TestGame.frame() }
        assertTrue(TestGame.frame().contains("Пусто"), TestGame.frame())

        open(2)
        // UNLOCKS with each `u8:1 ` rewritten as `u8:2 ` fails the unlock checks. Skill tiers 1
        // and 5 still decode, each without unlocks.
        sendChunks(2, 1, SKILLS + " " + UNLOCKS.replace("u8:1 ", "u8:2 "))
        val tiers = ModMenuStore.skills!!.branches.single().tiers
        assertEquals(listOf(1, 5), tiers.map { it.level })
        assertTrue(tiers.all { it.unlocks.isEmpty() })
    }

    @Test
    fun `chunks join by index, and a reopen starts the snapshot over`() {
        open(0)
        // Chunks sent as 2, 0, 1 still rebuild the two entries in order.
        sendChunks(0, 3, ACHIEVEMENTS, order = listOf(2, 0, 1))
        assertEquals(listOf("a1", "a2"), ModMenuStore.achievements!!.entries.map { it.id })

        // Chunk 0 from one open and chunk 1 after reopening never combine, so the snapshot stays
        // loading and empty.
        open(0)
        sendChunks(0, 2, ACHIEVEMENTS, order = listOf(0))
        open(0)
        sendChunks(0, 2, ACHIEVEMENTS, order = listOf(1))
        assertTrue(ModMenuStore.achievementsLoading)
        assertNull(ModMenuStore.achievements)
    }

    @Test
    fun `the unlock section is rejected whole when any check fails`() {
        // Two groups share an id at levels 5 and 6, so keys are (id, level) pairs, kept in the
        // order read.
        val ok = unlocks { writeShort(2); group("mining", 5, 1); group("mining", 6, 2) }
        assertEquals(listOf("mining" to 5, "mining" to 6), ok.keys.toList())
        assertEquals(SkillUnlock("smelt", "minecraft:iron_ingot", "Железо", "d"), ok["mining" to 5]!!.single())
        // Four groups of 4096 entries each are accepted.
        assertEquals(4, unlocks { writeShort(4); repeat(4) { group("g$it", 1, 4096) } }.size)

        // In order: wrong magic; wrong version; a length one byte past the body; 17 entries with
        // 65 000-character descriptions; 4097 groups; 4097 entries in one group; one entry past
        // four full groups; a repeated (id, level); a trailing byte; fewer groups than declared.
        // Each must give an empty map, not a partial one.
        val rejected = listOf(
            unlocks(magic = 1) { writeShort(1); group("a", 1, 1) },
            unlocks(version = 2) { writeShort(1); group("a", 1, 1) },
            unlocks(extraLength = 1) { writeShort(1); group("a", 1, 1) },
            unlocks { writeShort(1); group("a", 1, 17, "x".repeat(65_000)) },
            unlocks { writeShort(4097); repeat(4097) { group("g$it", 1, 0) } },
            unlocks { writeShort(1); group("a", 1, 4097) },
            unlocks { writeShort(5); repeat(4) { group("g$it", 1, 4096) }; group("g4", 1, 1) },
            unlocks { writeShort(2); group("a", 1, 1); group("a", 1, 1) },
            unlocks { writeShort(1); group("a", 1, 1); writeByte(0) },
            unlocks { writeShort(2); group("a", 1, 1) },
        )
        rejected.forEachIndexed { i, map -> assertTrue(map.isEmpty(), "case $i") }
    }

    private fun unlocks(
        magic: Int = SkillUnlockCodec.MAGIC,
        version: Int = SkillUnlockCodec.VERSION,
        extraLength: Int = 0,
        payload: DataOutputStream.() -> Unit,
    ): Map<Pair<String, Int>, List<SkillUnlock>> {
        // The body is written first so its size can go in the header. extraLength makes that size
        // disagree with the body.
        val body = ByteArrayOutputStream().also { DataOutputStream(it).payload() }.toByteArray()
        val out = ByteArrayOutputStream()
        DataOutputStream(out).run { writeInt(magic); writeByte(version); writeInt(body.size + extraLength); write(body) }
        return SkillUnlockCodec.read(DataInputStream(ByteArrayInputStream(out.toByteArray())))
    }

    /**
     * A group is its id, level and entry count, then that many entries of four strings. Only the
     * description varies.
     */
    private fun DataOutputStream.group(id: String, level: Int, count: Int, description: String = "d") {
        writeUTF(id)
        writeInt(level)
        writeShort(count)
        repeat(count) { writeUTF("smelt"); writeUTF("minecraft:iron_ingot"); writeUTF("Железо"); writeUTF(description) }
    }
}
