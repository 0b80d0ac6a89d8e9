/*
 * Fills menu, NPC, catalog and claim state from payloads 19, 42, 40, 50 and 60, checks that each
 * piece is set, then checks that a disconnect alone clears every one of them.
 */
package dev.dorravo.client

import dev.dorravo.client.menu.ModMenuStore
import dev.dorravo.client.npc.HfNpcUiStore
import dev.dorravo.client.xaero.HfClaimHighlights
import host.GameServer
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.util.zip.GZIPOutputStream
import net.minecraft.client.multiplayer.MultiPlayerGameMode
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.resources.Identifier
import net.minecraft.world.level.GameType
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class DisconnectTest {
    /** {id:"minecraft:book"} as gzip NBT, written as u8 values. */
    private fun bookNbt(): String {
        // Writes NBT by hand: a compound tag (type 10) with an empty name, a string tag (type 8)
        // "id" holding "minecraft:book", then the end tag 0, all gzip-compressed.
        val bytes = ByteArrayOutputStream()
        DataOutputStream(GZIPOutputStream(bytes)).use {
            it.writeByte(10); it.writeUTF("")
            it.writeByte(8); it.writeUTF("id"); it.writeUTF("minecraft:book")
            it.writeByte(0)
        }
        return bytes.toByteArray().joinToString(" ") { "u8:${it.toInt() and 0xFF}" }
    }

    @Test
    fun `disconnect clears menu, NPC, catalog and claim state`() {
        TestGame.start()
        val mode = TestGame.mc.gameMode
        // Creative mode is needed so that whether the materials tab is hidden depends on the
        // catalog data.
        TestGame.mc.gameMode = MultiPlayerGameMode().apply { setLocalMode(GameType.CREATIVE) }
        val materials = BuiltInRegistries.CREATIVE_MODE_TAB.getOptional(Identifier.fromNamespaceAndPath("dorravo", "materials")).get()
        try {
            TestGame.send("u8:19 u8:5 utf:\"focus\"")
            TestGame.send("u8:42 utf:\"g\" i32:-1 utf:\"G\" utf:\"\" utf:\"Привет\"")
            TestGame.send("u8:40 utf:\"n\" i32:-1 utf:\"N\" utf:\"\" u16:0 u16:0")
            TestGame.send("u8:50 u16:0 u16:1 u8:1 u8:0 bytes:(${bookNbt()})")
            TestGame.send("u8:60 i32:1 utf:\"world\" i32:0 i32:0 i64:1 utf:\"T\" utf:\"C\" utf:\"red\"")
            assertEquals(5, ModMenuStore.boardKind)
            assertTrue(HfNpcUiStore.hub != null && HfNpcUiStore.activeGreetings(System.currentTimeMillis()).isNotEmpty())
            assertFalse(HfCreativeCatalog.hides(materials))
            assertEquals(1, HfClaimHighlights.store.all().size)

            // No rejoin happens before the checks below, so they see the cleared state. The
            // finally block rejoins so later tests find a joined player.
            GameServer.disconnect()
            assertEquals(-1 to "", ModMenuStore.boardKind to ModMenuStore.focusId)
            assertFalse(ModMenuStore.boardLoading)
            assertNull(HfNpcUiStore.hub)
            assertTrue(HfNpcUiStore.activeGreetings(System.currentTimeMillis()).isEmpty())
            assertTrue(HfCreativeCatalog.hides(materials))
            assertTrue(HfClaimHighlights.store.all().isEmpty())
        } finally {
            GameServer.join()
            TestGame.mc.gameMode = mode
            TestGame.mc.gui.setScreen(null)
        }
    }
}
