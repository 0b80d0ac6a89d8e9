/*
 * Builds seven creative-mode tabs on the client and fills them with item stacks that a server
 * sends in chunks. onChunk parses each chunk into (category, compressed NBT) pairs. After the last
 * chunk it hands the list to decodePending. decodePending needs the connection's registry access;
 * if that is not ready yet, the tick hook set up in register retries. A successful decode refills
 * the shared lists that each tab's icon and displayItems lambdas read, marks the server session
 * active, bumps sessionEpoch and sets tabsDirty. hides keeps a tab out of view unless the client
 * is on a server, in creative mode, and that tab has items.
 */
package dev.dorravo.client

import com.mojang.serialization.DynamicOps
import java.io.ByteArrayInputStream
import java.io.DataInputStream
import net.fabricmc.fabric.api.client.creativetab.v1.FabricCreativeModeInventoryScreen
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents
import net.fabricmc.fabric.api.creativetab.v1.FabricCreativeModeTab
import net.minecraft.client.Minecraft
import net.minecraft.core.Registry
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.NbtAccounter
import net.minecraft.nbt.NbtIo
import net.minecraft.nbt.NbtOps
import net.minecraft.nbt.Tag
import net.minecraft.network.chat.Component
import net.minecraft.resources.Identifier
import net.minecraft.world.item.CreativeModeTab
import net.minecraft.world.item.CreativeModeTabs
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items
import net.minecraft.world.level.GameType
import org.slf4j.LoggerFactory

object HfCreativeCatalog {
    private val log = LoggerFactory.getLogger("DorraVoClient")
    private const val CATEGORY_MATERIAL = 0
    private const val CATEGORY_EQUIPMENT = 1
    private const val CATEGORY_RPG_EQUIPMENT = 3
    private const val CATEGORY_RPG_ITEM = 4
    private const val CATEGORY_RPG_FOOD = 5
    private const val CATEGORY_DECOR = 6

    private val materials = ArrayList<ItemStack>()
    private val equipment = ArrayList<ItemStack>()
    private val other = ArrayList<ItemStack>()
    private val rpgEquipment = ArrayList<ItemStack>()
    private val rpgItems = ArrayList<ItemStack>()
    private val rpgFood = ArrayList<ItemStack>()
    private val decor = ArrayList<ItemStack>()

    /**
     * Collects (category, bytes) pairs across the chunks of one transfer; a fresh list replaces it
     * whenever a transfer starts, restarts or completes.
     */
    private var incoming = ArrayList<Pair<Int, ByteArray>>()
    private var expectedChunks = 0
    /**
     * Non-null means a finished transfer is still waiting to be decoded; the tick hook keeps
     * calling decodePending until this is cleared.
     */
    private var pendingBytes: List<Pair<Int, ByteArray>>? = null
    private var onServer = false
    /**
     * Goes up by one on each completed decode, so a changed value means the item lists were
     * rebuilt.
     */
    @Volatile var sessionEpoch: Int = 0
        private set
    @Volatile private var tabsDirty = false
    private var restoreCustomPage = false

    /**
     * Test-and-clear: after tabsDirty is set, this returns true once and then false until the flag
     * is set again.
     */
    fun consumeTabsDirty(): Boolean {
        if (!tabsDirty) return false
        tabsDirty = false
        return true
    }

    private lateinit var materialsTab: CreativeModeTab
    private lateinit var equipmentTab: CreativeModeTab
    private lateinit var otherTab: CreativeModeTab
    private lateinit var rpgEquipmentTab: CreativeModeTab
    private lateinit var rpgItemsTab: CreativeModeTab
    private lateinit var rpgFoodTab: CreativeModeTab
    private lateinit var decorTab: CreativeModeTab

    /**
     * Each tab keeps a reference to its list rather than a copy, so later refills show without
     * registering again. The tick hook runs in order: finish any pending decode, then fix the
     * page, then restore the custom page.
     */
    fun register() {
        materialsTab = registerTab("materials", "Материалы", { ItemStack(Items.IRON_INGOT) }, materials)
        equipmentTab = registerTab("equipment", "Снаряжение", { ItemStack(Items.DIAMOND_SWORD) }, equipment)
        otherTab = registerTab("other", "Прочее", { ItemStack(Items.BOOK) }, other)
        rpgEquipmentTab = registerTab("rpg_equipment", "RPG снаряжение", { ItemStack(Items.IRON_SWORD) }, rpgEquipment)
        rpgItemsTab = registerTab("rpg_items", "RPG предметы", { ItemStack(Items.BOOK) }, rpgItems)
        rpgFoodTab = registerTab("rpg_food", "RPG-еда", { ItemStack(Items.BREAD) }, rpgFood)
        decorTab = registerTab("decor", "Декор", { ItemStack(Items.OAK_STAIRS) }, decor)

        ClientTickEvents.END_CLIENT_TICK.register {
            pendingBytes?.let { decodePending() }
            rescueCreativePage()
            restoreCustomPageIfNeeded()
        }
    }

    // Returns to page 0 when the current creative page only holds pinned vanilla tabs.
    private fun rescueCreativePage() {
        val screen = Minecraft.getInstance().gui.screen() as? FabricCreativeModeInventoryScreen ?: return
        val page = screen.currentPage
        if (page == 0) return
        val hasOwnTabs = screen.getTabsOnPage(page).any { !isPinnedTab(it) }
        if (!hasOwnTabs) {
            screen.switchToPage(0)
        }
    }

    /**
     * A tab with no registry key counts as not pinned, so rescueCreativePage treats it as one of
     * the mod's own tabs.
     */
    private fun isPinnedTab(tab: CreativeModeTab): Boolean {
        val key = BuiltInRegistries.CREATIVE_MODE_TAB.getResourceKey(tab).orElse(null) ?: return false
        return key == CreativeModeTabs.SEARCH ||
            key == CreativeModeTabs.HOTBAR ||
            key == CreativeModeTabs.INVENTORY ||
            key == CreativeModeTabs.OP_BLOCKS
    }

    private fun creativeTabApiProbe(tab: CreativeModeTab): Boolean {
        return tab.shouldDisplay()
    }

    /**
     * Returns false before register has run and for any tab that is not one of the seven. Example:
     * on a server in creative mode with an empty decor list, only decorTab is hidden. A null
     * gameMode counts as not creative.
     */
    fun hides(tab: CreativeModeTab): Boolean {
        if (!::materialsTab.isInitialized) return false
        val items = when (tab) {
            materialsTab -> materials
            equipmentTab -> equipment
            otherTab -> other
            rpgEquipmentTab -> rpgEquipment
            rpgItemsTab -> rpgItems
            rpgFoodTab -> rpgFood
            decorTab -> decor
            else -> return false
        }
        val inCreative = Minecraft.getInstance().gameMode?.let {
            it.playerMode == GameType.CREATIVE
        } == true
        return !onServer || !inCreative || items.isEmpty()
    }

    /**
     * Drops any half-received or undecoded transfer but keeps the item lists. The page-restore
     * flag is armed only if items remain; it can act only after a later decode sets onServer
     * again.
     */
    fun leaveServer() {
        onServer = false
        incoming.clear()
        expectedChunks = 0
        pendingBytes = null
        restoreCustomPage = hasItems()
        tabsDirty = true
    }

    private fun hasItems(): Boolean =
        materials.isNotEmpty() || equipment.isNotEmpty() || other.isNotEmpty() ||
            rpgEquipment.isNotEmpty() || rpgItems.isNotEmpty() ||
            rpgFood.isNotEmpty() || decor.isNotEmpty()

    // Moves an open creative screen back to the page holding our tabs once they are shown again.
    private fun restoreCustomPageIfNeeded() {
        if (!restoreCustomPage || !onServer || !::materialsTab.isInitialized) return
        val screen = Minecraft.getInstance().gui.screen() as? FabricCreativeModeInventoryScreen ?: return
        val page = screen.getPage(materialsTab)
        // A negative page means the tab is on no page, likely because it is still hidden. The flag
        // stays set, so the next tick tries again.
        if (page < 0) return
        if (screen.currentPage != page) {
            screen.switchToPage(page)
        }
        restoreCustomPage = false
    }

    /**
     * Body layout: one unsigned count byte, then for each entry a category byte, a 4-byte length
     * and that many item bytes. Index 0, or a total that differs from the one expected, restarts
     * collection. Clamping to 1 makes a total of 0 act as a single chunk.
     */
    fun onChunk(index: Int, total: Int, body: ByteArray) {
        if (index == 0) {
            incoming = ArrayList()
            expectedChunks = total.coerceAtLeast(1)
        }
        if (total != expectedChunks) {
            incoming = ArrayList()
            expectedChunks = total.coerceAtLeast(1)
        }
        val input = DataInputStream(ByteArrayInputStream(body))
        val count = if (body.isEmpty()) 0 else input.readUnsignedByte()
        for (i in 0 until count) {
            val category = input.readUnsignedByte()
            val len = input.readInt()
            // An entry whose length is not positive or is longer than the whole body is dropped.
            if (len <= 0 || len > body.size) continue
            val itemBytes = ByteArray(len)
            input.readFully(itemBytes)
            incoming.add(category to itemBytes)
        }
        // Completes on the chunk whose index reaches the expected count. With total 3, the chunk
        // with index 2 triggers the decode.
        if (index + 1 >= expectedChunks) {
            pendingBytes = incoming.toList()
            incoming = ArrayList()
            decodePending()
        }
    }

    /**
     * Returns without changes, leaving pendingBytes set, when there is no connection or registry
     * access yet. Otherwise it clears all seven lists first, so each decode replaces the whole
     * catalog. Category 2 and any unknown category land in other.
     */
    private fun decodePending() {
        val bytes = pendingBytes ?: return
        val connection = Minecraft.getInstance().connection ?: return
        val access = connection.registryAccess() ?: return
        val ctx = access.createSerializationContext(NbtOps.INSTANCE)
        materials.clear()
        equipment.clear()
        other.clear()
        rpgEquipment.clear()
        rpgItems.clear()
        rpgFood.clear()
        decor.clear()
        var failed = 0
        for ((category, itemBytes) in bytes) {
            val stack = decodeStack(itemBytes, ctx)
            // Counts both bytes that could not be read or parsed and stacks that decode to empty.
            if (stack == null || stack.isEmpty) {
                failed++
                continue
            }
            when (category) {
                CATEGORY_MATERIAL -> materials += stack
                CATEGORY_EQUIPMENT -> equipment += stack
                CATEGORY_RPG_EQUIPMENT -> rpgEquipment += stack
                CATEGORY_RPG_ITEM -> rpgItems += stack
                CATEGORY_RPG_FOOD -> rpgFood += stack
                CATEGORY_DECOR -> decor += stack
                else -> other += stack
            }
        }
        pendingBytes = null
        onServer = true
        sessionEpoch++
        tabsDirty = true
        log.info(
            "Creative catalog: {} materials, {} equipment, {} other, {} rpg gear, {} rpg items, {} rpg food, {} decor{}",
            materials.size,
            equipment.size,
            other.size,
            rpgEquipment.size,
            rpgItems.size,
            rpgFood.size,
            decor.size,
            if (failed > 0) " ($failed unreadable)" else "",
        )
    }

    /**
     * Reads gzip-compressed NBT under the default size quota, unwraps an "item" compound if
     * present, and strips DataVersion before parsing with the item codec. resultOrPartial logs
     * codec errors and keeps a partial result if there is one. Any empty result becomes null.
     */
    private fun decodeStack(bytes: ByteArray, ctx: DynamicOps<Tag>): ItemStack? {
        val tag = runCatching {
            NbtIo.readCompressed(ByteArrayInputStream(bytes), NbtAccounter.defaultQuota())
        }.getOrElse {
            log.warn("Creative item NBT read failed: {}", it.message)
            return null
        }
        val item = itemCompound(tag)
        item.remove("DataVersion")

        return ItemStack.CODEC
            .parse(ctx, item)
            .resultOrPartial { msg -> log.warn("Creative item parse: {}", msg) }
            .orElse(ItemStack.EMPTY)
            .takeIf { !it.isEmpty }
    }

    /**
     * Uses the nested "item" compound when the tag has one; otherwise the whole tag is treated as
     * the item.
     */
    private fun itemCompound(tag: CompoundTag): CompoundTag =
        tag.getCompound("item").orElse(null) ?: tag

    /**
     * The tab reads the list it was given each time it builds its icon or contents. The icon is a
     * copy of the first item, or the fallback when the list is empty. The tab is registered under
     * the "dorravo" namespace with the given path.
     */
    private fun registerTab(path: String, title: String, fallbackIcon: () -> ItemStack, items: List<ItemStack>): CreativeModeTab {
        val tab = FabricCreativeModeTab.builder()
            .title(Component.literal(title))
            .icon { items.firstOrNull()?.copy() ?: fallbackIcon() }
            .displayItems { _, output ->
                for (stack in items) {
                    // Hands out copies so the creative screen never holds the stored stacks
                    // themselves.
                    output.accept(stack.copy())
                }
            }
            .build()
        return Registry.register(
            BuiltInRegistries.CREATIVE_MODE_TAB,
            Identifier.fromNamespaceAndPath("dorravo", path),
            tab,
        )
    }
}
