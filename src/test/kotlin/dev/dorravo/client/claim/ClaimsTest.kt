/*
 * Tests claim handling: payload 60 replaces the claim map, 61 applies a delta, 62 sets a clan
 * colour, and the claim card sends request 63 and shows reply 64. It also tests the store directly
 * (regions, deltas, colours), the cluster labeler and world-name canonicalisation. World names
 * from the server are stored under canonical keys, so "world" is read back as minecraft:overworld.
 */
package dev.dorravo.client.claim

import dev.dorravo.client.TestGame
import dev.dorravo.client.config.HfClaimCardScreen
import dev.dorravo.client.xaero.HfClaimFilter
import dev.dorravo.client.xaero.HfClaimHighlights
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class ClaimsTest {
    private val store get() = HfClaimHighlights.store

    private fun claim(world: String, x: Int, z: Int, clan: Long, color: String = "red") =
        "utf:\"$world\" i32:$x i32:$z i64:$clan utf:\"T$clan\" utf:\"Clan $clan\" utf:\"$color\""

    private fun chunk(world: String, x: Int, z: Int, clan: Long) = ClaimChunk(world, x, z, clan, "T$clan", "Clan $clan", "red")

    @Test
    fun `claim map, colour and the claim card through the channel`() {
        TestGame.start()
        TestGame.send("u8:60 i32:3 ${claim("world", 0, 0, 7)} ${claim("world", 1, 0, 7)} ${claim("Mining", 5, 5, 8)}")
        // Adds a nether chunk at (2, 2) for clan 7, then removes one chunk, given as a count
        // followed by world, x and z: world (1, 0).
        TestGame.send("u8:61 i32:1 ${claim("world_nether", 2, 2, 7)} i32:1 utf:\"world\" i32:1 i32:0")
        // The new colour also reaches the nether chunk added by the delta, while clan 8 stays red.
        TestGame.send("u8:62 i64:7 utf:\"#00ff00\"")
        assertEquals(7L, store.get("minecraft:overworld", 0, 0)?.clanId)
        assertNull(store.get("minecraft:overworld", 1, 0))
        assertEquals("#00ff00", store.get("minecraft:the_nether", 2, 2)?.color)
        assertEquals("red", store.get("minecraft:mining", 5, 5)?.color)

        TestGame.mc.gui.setScreen(HfClaimCardScreen(null, 9L, "WLF", "Wolves", "blue"))
        // Drains earlier payloads so single() below sees only the refresh request.
        TestGame.sent()
        assertTrue(TestGame.frame().contains("Онлайн: загрузка…"))
        TestGame.clickText("Обновить")
        val sent = TestGame.sent().single()
        assertEquals(63 to 9L, sent.readUnsignedByte() to sent.readLong())
        // Reply for clan 9: relation 2 (ally), 5 members, 2 online named Ann and Bob, and a war
        // WLF 3:1 OUR. Because the war is present, the label becomes "враг (война)" instead of
        // "союз".
        TestGame.send("u8:64 i64:9 u8:2 i32:5 i32:2 u16:2 utf:\"Ann\" utf:\"Bob\" bool:true utf:\"WLF\" i32:3 i32:1 utf:\"OUR\"")
        val card = TestGame.frame()
        listOf("[WLF] Wolves", "Отношение: враг (война)", "Онлайн: 2 / 5", "Ann, Bob", "Война: WLF 3:1 OUR")
            .forEach { assertTrue(it in card, card) }
    }

    @Test
    fun `relation labels follow the reply, and a war wins`() {
        TestGame.start()
        // Relation bytes 0 to 3 map to neutral, own, ally and enemy. Value 4 and a clan with no
        // reply, -404, both read as neutral.
        fun reply(clan: Long, relation: Int) = TestGame.send("u8:64 i64:$clan u8:$relation i32:1 i32:0 u16:0 bool:false")
        assertEquals("нейтрал", HfClaimFilter.relationLabel(-404L))
        val labels = (0..4).map { reply(100L + it, it); HfClaimFilter.relationLabel(100L + it) }
        assertEquals(listOf("нейтрал", "ваш клан", "союз", "враг", "нейтрал"), labels)
    }

    @Test
    fun `store keeps one slot per canonical world and applies deltas in order`() {
        TestGame.start()
        val s = ClaimMapStore()
        s.replaceAll(listOf(chunk("world", 0, 0, 1), chunk("world", 2, 1, 1), chunk("world", 1, 1, 2), chunk("end", 0, 0, 1)))
        // With (0, 2, 1, 1) only the two chunks at z 1 come back. Lowering the third argument to 0
        // adds (0, 0). Swapping 0 and 2 returns nothing.
        assertEquals(listOf(1 to 1, 2 to 1), s.claimsInRegion("minecraft:overworld", 0, 2, 1, 1).map { it.chunkX to it.chunkZ })
        assertEquals(3, s.claimsInRegion("minecraft:overworld", 0, 2, 0, 1).size)
        assertTrue(s.claimsInRegion("minecraft:overworld", 2, 0, 0, 1).isEmpty())
        // The delta uses the canonical name and replaces clan 1's chunk at (0, 0) with clan 3.
        s.applyDelta(listOf(chunk("minecraft:overworld", 0, 0, 3)), emptyList())
        assertEquals(3L, s.get("minecraft:overworld", 0, 0)?.clanId)
        assertEquals(3, s.updateClanColor(1, "#123456").size)
        assertEquals(3L, s.get("minecraft:overworld", 0, 0)?.clanId)
        assertEquals("#123456", s.get("minecraft:overworld", 2, 1)?.color)
        assertEquals("red", s.get("minecraft:overworld", 1, 1)?.color)
        // Unknown chunks and unknown worlds remove nothing; a chunk both removed and added stays.
        s.applyDelta(listOf(chunk("end", 0, 0, 1)), listOf(chunk("world", 9, 9, 1), chunk("nowhere", 0, 0, 1), chunk("end", 0, 0, 1)))
        assertEquals(1L, s.get("minecraft:the_end", 0, 0)?.clanId)
        // Removing the last end chunk leaves that world with no claims.
        s.applyDelta(emptyList(), listOf(chunk("end", 0, 0, 1)))
        assertTrue(s.forCanonicalWorld("minecraft:the_end").isEmpty())
    }

    @Test
    fun `clusters join by edge per clan and world, and world names are canonical`() {
        // "world" and "overworld" both canonicalise to the overworld, so the two (1, 0) chunks are
        // one slot. (0, 0) and (1, 0) share an edge and form a cluster of 2, while (2, 1) touches
        // only a corner and stands alone.
        val labels = ClaimClusterLabeler.computeLabels(listOf(
            chunk("world", 0, 0, 1), chunk("world", 1, 0, 1), chunk("overworld", 1, 0, 1),
            chunk("world", 2, 1, 1), chunk("world", 0, 1, 2), chunk("nether", 0, 0, 1),
        ))
        assertEquals(
            listOf(
                Triple("minecraft:overworld", 1L, 2), Triple("minecraft:overworld", 1L, 1),
                Triple("minecraft:overworld", 2L, 1), Triple("minecraft:the_nether", 1L, 1),
            ),
            labels.map { Triple(it.world, it.clanId, it.chunkCount) },
        )
        // Chunks (0, 0) and (1, 0) span blocks 0 to 32 in x and 0 to 16 in z, which puts the
        // centre at 16, 8.
        assertEquals(16.0 to 8.0, labels[0].centerX to labels[0].centerZ)
        // Names are trimmed and lower-cased. DIM1 maps to the end and minecraft:world to the
        // overworld, a bare name gets the minecraft namespace, and another namespace is kept.
        val canon = listOf(" World_Nether ", "DIM1", "minecraft:world", "Mining", "mod:Sky").map(ClaimWorldCanon::canonical)
        assertEquals(listOf("minecraft:the_nether", "minecraft:the_end", "minecraft:overworld", "minecraft:mining", "mod:sky"), canon)
    }
}
