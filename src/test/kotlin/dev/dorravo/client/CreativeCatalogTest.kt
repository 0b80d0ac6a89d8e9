/*
 * Tests the creative catalog that the server sends as payload 50 in chunks, each carrying its
 * index, the total chunk count and entries made of a category byte and a gzip NBT item. The game's
 * tab rebuild and shouldDisplay are driven by hand, with each mixin handler run as it would run at
 * the method's HEAD. rebuild moves the game's cached parameters into the mixin's shadow field and
 * back around the handler, then asks the game whether tabs were rebuilt. shown runs a copy of the
 * visibility handler defined at runtime from the mixin's bytecode, so the handler can receive the
 * tab as an argument.
 */
package dev.dorravo.client

import dev.dorravo.client.mixin.CreativeTabVisibilityMixin
import dev.dorravo.client.mixin.CreativeTabsCacheMixin
import host.GameServer
import java.io.ByteArrayOutputStream
import java.lang.invoke.MethodHandles
import net.kyori.adventure.nbt.BinaryTagIO
import net.kyori.adventure.nbt.CompoundBinaryTag
import net.minecraft.client.multiplayer.MultiPlayerGameMode
import net.minecraft.core.HolderLookup
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.resources.Identifier
import net.minecraft.world.flag.FeatureFlagSet
import net.minecraft.world.item.CreativeModeTab
import net.minecraft.world.item.CreativeModeTabs
import net.minecraft.world.level.GameType
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.objectweb.asm.ClassReader
import org.objectweb.asm.ClassWriter
import org.objectweb.asm.Opcodes
import org.objectweb.asm.tree.ClassNode
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable

class CreativeCatalogTest {
    @Test
    fun `catalog chunks fill the tabs, shown on the server in creative only, and the cache drops once per change`() {
        TestGame.start()
        // A first rebuild consumes any change left by earlier tests in this JVM, so the true and
        // false checks below reflect only these chunks.
        rebuild()
        // The game is shared by every test in the JVM, so the previous game mode is saved here and
        // restored in the finally block.
        val mode = TestGame.mc.gameMode
        val creative = MultiPlayerGameMode().apply { setLocalMode(GameType.CREATIVE) }
        TestGame.mc.gameMode = creative
        try {
            // Two chunks of a total of 2. The assertions below show categories 0, 1, 6 and 9
            // landing in materials, equipment, decor and other. The wrapped oak_stairs, nested
            // under "item" next to a DataVersion, still reads as plain oak_stairs.
            chunk(0, 2, entry(0, "iron_ingot"), entry(1, "diamond_sword"))
            chunk(1, 2, entry(6, "oak_stairs", wrapped = true), entry(9, "paper"))
            // Finishing the transfer drops the cache once: the first rebuild reports a rebuild,
            // and the second finds nothing changed.
            assertTrue(rebuild())
            assertFalse(rebuild())
            assertEquals("[1 minecraft:iron_ingot]", items("materials"))
            assertEquals("[1 minecraft:diamond_sword]", items("equipment"))
            assertEquals("[1 minecraft:oak_stairs]", items("decor"))
            assertEquals("[1 minecraft:paper]", items("other"))
            assertTrue(shown(tab("materials")))
            // rpg_food received no entries here and is not shown.
            assertFalse(shown(tab("rpg_food")))
            // In survival the catalog tab is hidden, while the vanilla combat tab still shows.
            creative.setLocalMode(GameType.SURVIVAL)
            assertFalse(shown(tab("materials")))
            assertTrue(shown(BuiltInRegistries.CREATIVE_MODE_TAB.getOptional(CreativeModeTabs.COMBAT.location()).get()))
            creative.setLocalMode(GameType.CREATIVE)
            // After leaving and rejoining, the catalog tab is hidden again even in creative, and
            // the next rebuild reports a change.
            GameServer.disconnect()
            GameServer.join()
            assertFalse(shown(tab("materials")))
            assertTrue(rebuild())
        } finally {
            TestGame.mc.gameMode = mode
        }
    }

    @Test
    fun `chunk assembly restarts, counts total 0 as 1, drops unreadable entries and forgets a half transfer on leaving`() {
        TestGame.start()
        // A second chunk with index 0 restarts assembly, so book is replaced by paper, and chunk 1
        // then completes the list as paper and bread.
        chunk(0, 2, entry(0, "book"))
        chunk(0, 2, entry(0, "paper"))
        chunk(1, 2, entry(0, "bread"))
        assertEquals("[1 minecraft:paper, 1 minecraft:bread]", materials())

        // A restart announced with total 3, followed by chunk 1 of total 2, leaves materials
        // holding only iron_ingot; book is gone.
        chunk(0, 3, entry(0, "book"))
        chunk(1, 2, entry(0, "iron_ingot"))
        assertEquals("[1 minecraft:iron_ingot]", materials())

        // Total 0 counts as 1, so this single chunk completes the transfer. Three entries are
        // dropped: three raw bytes that are not gzip NBT, a zero-length item, and the unknown item
        // "nope". Only the three paper remain.
        chunk(0, 0, "u8:0 bytes:(u8:1 u8:2 u8:3)", "u8:0 i32:0", entry(0, "nope"), entry(0, "paper", count = 3))
        assertEquals("[3 minecraft:paper]", materials())

        // The half transfer begun before the disconnect is forgotten, so chunk 1 alone yields
        // bread.
        chunk(0, 2, entry(0, "book"))
        GameServer.disconnect()
        GameServer.join()
        chunk(1, 2, entry(0, "bread"))
        assertEquals("[1 minecraft:bread]", materials())
    }

    /**
     * Payload 50 is laid out as u16 index, u16 total, u8 entry count, then the entries. send ticks
     * twice so the client handles it.
     */
    private fun chunk(index: Int, total: Int, vararg entries: String) =
        TestGame.send("u8:50 u16:$index u16:$total u8:${entries.size} ${entries.joinToString(" ")}")

    /** One catalog entry: u8 category, then the item's gzip NBT with its i32 length. */
    private fun entry(category: Int, item: String, count: Int = 1, wrapped: Boolean = false): String {
        var tag = CompoundBinaryTag.builder().putString("id", "minecraft:$item").putInt("count", count).build()
        if (wrapped) tag = CompoundBinaryTag.builder().put("item", tag).putInt("DataVersion", 4000).build()
        val out = ByteArrayOutputStream()
        BinaryTagIO.writer().write(tag, out, BinaryTagIO.Compression.GZIP)
        // Bytes are masked with 255 because Kotlin's Byte is signed: a byte of -1 is written as
        // u8:255.
        return "u8:$category bytes:(${out.toByteArray().joinToString(" ") { "u8:${it.toInt() and 255}" }})"
    }

    private fun tab(path: String): CreativeModeTab =
        BuiltInRegistries.CREATIVE_MODE_TAB.getOptional(Identifier.fromNamespaceAndPath("dorravo", path)).get()

    private fun items(path: String) = tab(path).displayItems.toString()

    /**
     * Rebuilds first so displayItems reflects the latest catalog. The rebuild result is ignored
     * here.
     */
    private fun materials() = rebuild().let { items("materials") }

    private val lookup = object : HolderLookup.Provider {}
    /**
     * The handler is looked up by name. single fails if the mixin declares no such method or more
     * than one.
     */
    private val cacheHandler = CreativeTabsCacheMixin::class.java.declaredMethods
        .single { it.name == "hfDropStaleCache" }.apply { isAccessible = true }

    /**
     * CACHED_PARAMETERS is static, so get and set take null as the receiver.
     */
    private fun cache(owner: Class<*>) = owner.getDeclaredField("CACHED_PARAMETERS").apply { isAccessible = true }

    /**
     * The game's tryRebuildTabContents with the cache mixin at its HEAD; the mixin's shadow field is
     * the game's own cache, so it is copied in before the handler and back after it.
     */
    private fun rebuild(): Boolean {
        // Order matters. If the field were not copied back after the handler, whatever the handler
        // dropped would never reach the game's cache, and tryRebuildTabContents would see the old
        // parameters.
        cache(CreativeTabsCacheMixin::class.java).set(null, cache(CreativeModeTabs::class.java).get(null))
        cacheHandler.invoke(null, FeatureFlagSet.of(), true, lookup, CallbackInfoReturnable<Boolean>("tryRebuildTabContents", false))
        cache(CreativeModeTabs::class.java).set(null, cache(CreativeTabsCacheMixin::class.java).get(null))
        return CreativeModeTabs.tryRebuildTabContents(FeatureFlagSet.of(), true, lookup)
    }

    /** The tab's shouldDisplay with the visibility mixin at its HEAD. */
    private fun shown(tab: CreativeModeTab): Boolean {
        // The callback is cancellable so the handler can cancel and set the return value. When it
        // does not cancel, the tab's own shouldDisplay decides.
        val cir = CallbackInfoReturnable<Boolean>("shouldDisplay", true)
        visibilityHandler.invoke(null, tab, cir)
        return if (cir.isCancelled) cir.returnValue else tab.shouldDisplay()
    }

    private companion object {
        /**
         * The handler merged into CreativeModeTab as the host's mixin does (there `this` is the tab):
         * its bytecode is copied into a static method whose first argument is the tab.
         */
        val visibilityHandler by lazy {
            val mixin = ClassNode()
            CreativeTabVisibilityMixin::class.java.getResourceAsStream("CreativeTabVisibilityMixin.class")
                .use { ClassReader(it).accept(mixin, ClassReader.SKIP_FRAMES or ClassReader.SKIP_DEBUG) }
            val handler = mixin.methods.single { it.name == "hfHideOffServer" }
            handler.access = Opcodes.ACC_PUBLIC or Opcodes.ACC_STATIC
            // Prepending CreativeModeTab makes local slot 0 the tab. In a static method slot 0 is
            // the first parameter, so bytecode that loaded `this` now loads the tab argument.
            handler.desc = "(Lnet/minecraft/world/item/CreativeModeTab;" + handler.desc.removePrefix("(")
            val host = ClassNode().apply {
                version = mixin.version
                access = Opcodes.ACC_PUBLIC
                name = "dev/dorravo/client/HostedTabVisibility"
                superName = "java/lang/Object"
                methods.add(handler)
            }
            val writer = object : ClassWriter(COMPUTE_FRAMES) {
                // Returning Object for every type merge keeps frame computation from loading
                // classes through the class loader.
                override fun getCommonSuperClass(a: String, b: String) = "java/lang/Object"
            }
            host.accept(writer)
            // Lookup.defineClass requires the new class to be in the lookup class's package, which
            // is why the host class is named under dev/dorravo/client.
            MethodHandles.lookup().defineClass(writer.toByteArray()).methods.single { it.name == "hfHideOffServer" }
        }
    }
}
