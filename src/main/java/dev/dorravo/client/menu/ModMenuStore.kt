/*
 * Collects menu snapshots that the server sends in indexed chunks, one stream per kind, and stores
 * the decoded catalogs and board in volatile fields that the screens read. onOpen resets the data
 * for the requested tab, marks it as loading and opens its screen. onSnapshotChunk then fills that
 * data, clears the loading flag and refreshes the screen. A board chunk is kept only if its kind
 * equals boardKind, so onOpen for that board must run before its chunks arrive. Screen work is
 * posted through Minecraft.execute, and clear resets everything except tab and openKind.
 */
package dev.dorravo.client.menu

import java.util.concurrent.ConcurrentHashMap
import net.minecraft.client.Minecraft
import org.slf4j.LoggerFactory

/**
 * Client-side store for menu data sent by the server.
 *
 * Snapshot bytes arrive in chunks; once `count` chunks for a `kind` are collected
 * they are assembled and decoded via [ModMenuCodec]. Open/Refresh of the screen are
 * dispatched back onto the client thread.
 */
object ModMenuStore {
    private val log = LoggerFactory.getLogger("DorraVoClient")

    /**
     * Assigned on every onOpen call, even for an unknown tab, because it is set before the tab
     * check.
     */
    @Volatile var focusId: String = ""
        private set

    /**
     * Null means not yet received, reset by onOpen or clear, or failed to decode.
     */
    @Volatile var achievements: AchievementsCatalog? = null
        private set
    @Volatile var titles: TitlesCatalog? = null
        private set
    @Volatile var skills: SkillsCatalog? = null
        private set
    /**
     * True from onOpen until the matching snapshot completes, and cleared even when decoding
     * fails.
     */
    @Volatile var achievementsLoading: Boolean = false
        private set
    @Volatile var titlesLoading: Boolean = false
        private set
    @Volatile var skillsLoading: Boolean = false
        private set

    /** Board kind currently open, -1 when none. */
    @Volatile var boardKind: Int = -1
        private set
    /**
     * Holds the decoded payload for boardKind only.
     */
    @Volatile var board: BoardPayload? = null
        private set
    @Volatile var boardLoading: Boolean = false
        private set

    /**
     * Chooses the list on the achievements screen; onOpen sets it from the tab byte.
     */
    @Volatile var tab: ModMenuTab = ModMenuTab.ACHIEVEMENTS

    /**
     * Keyed by chunk index, so a repeated index overwrites its slot and the map size counts
     * distinct indices.
     */
    private val achChunks = ConcurrentHashMap<Int, ByteArray>()
    private var achChunkCount = 0

    private val titleChunks = ConcurrentHashMap<Int, ByteArray>()
    private var titleChunkCount = 0

    private val skillChunks = ConcurrentHashMap<Int, ByteArray>()
    private var skillChunkCount = 0

    /**
     * One map serves every board kind; onOpen clears it whenever a board opens.
     */
    private val boardChunks = ConcurrentHashMap<Int, ByteArray>()

    /** Which screen a fresh snapshot should open. */
    private enum class OpenKind { ACHIEVEMENTS, SKILLS, BOARD }
    /**
     * Records which screen family the latest onOpen chose.
     */
    private var openKind: OpenKind = OpenKind.ACHIEVEMENTS

    /**
     * Opens the screen for [tabByte] and resets the matching data while its snapshot loads.
     * 0 = achievements, 1 = titles, 2 = skills, 3..15 = board.
     */
    fun onOpen(tabByte: Int, focus: String) {
        focusId = focus
        when (tabByte) {
            in ModMenuProtocol.TAB_DAILY..ModMenuProtocol.TAB_ECONOMY_TERMINAL -> {
                // Board kinds 11 and up use the player GUI screen, the rest the board screen.
                openKind = OpenKind.BOARD
                // This value gates board chunks in onSnapshotChunk.
                boardKind = tabByte
                board = null
                boardLoading = true
                // Drops any partial chunks left from a board that was shown earlier.
                boardChunks.clear()
                if (tabByte >= 11) openPlayerGuiScreen() else openBoardScreen()
            }
            ModMenuProtocol.TAB_SKILLS -> {
                openKind = OpenKind.SKILLS
                skills = null
                skillsLoading = true
                skillChunks.clear()
                skillChunkCount = 0
                openSkillsScreen()
            }
            // Achievements and titles share one screen, so opening either resets both and waits
            // for both snapshots.
            ModMenuProtocol.TAB_ACHIEVEMENTS, ModMenuProtocol.TAB_TITLES -> {
                openKind = OpenKind.ACHIEVEMENTS
                tab = if (tabByte == ModMenuProtocol.TAB_TITLES) ModMenuTab.TITLES else ModMenuTab.ACHIEVEMENTS
                achievements = null
                titles = null
                achievementsLoading = true
                titlesLoading = true
                achChunks.clear()
                titleChunks.clear()
                achChunkCount = 0
                titleChunkCount = 0
                openAchievementsScreen()
            }
            else -> log.warn("Ignored unknown menu tab {}", tabByte)
        }
    }

    /**
     * Called when a snapshot chunk arrives.
     *
     * @param kind 0 = achievements, 1 = titles, 2 = skills, 3..15 = board
     * @param index 0-based chunk index
     * @param count total chunks for this `kind`
     * @param slice the chunk byte slice
     */
    fun onSnapshotChunk(kind: Int, index: Int, count: Int, slice: ByteArray) {
        // A kind completes when its distinct indices reach count; with count 3, chunks 2, 0 and 1
        // in any order finish on the third.
        when {
            kind == ModMenuProtocol.KIND_ACHIEVEMENTS -> {
                achChunkCount = count
                achChunks[index] = slice
                if (achChunks.size >= count) {
                    val bytes = assemble(achChunks, count)
                    // A decode failure is logged and leaves the field null, so the screen sees no
                    // catalog once loading ends.
                    achievements = runCatching { ModMenuCodec.readAchievements(bytes) }
                        .onFailure { log.warn("Failed to decode achievements snapshot", it) }
                        .getOrNull()
                    achievementsLoading = false
                    // Clearing here lets the next snapshot of this kind start from an empty map.
                    achChunks.clear()
                    refreshAchievementsScreen()
                }
            }
            kind == ModMenuProtocol.KIND_TITLES -> {
                titleChunkCount = count
                titleChunks[index] = slice
                if (titleChunks.size >= count) {
                    val bytes = assemble(titleChunks, count)
                    titles = runCatching { ModMenuCodec.readTitles(bytes) }
                        .onFailure { log.warn("Failed to decode titles snapshot", it) }
                        .getOrNull()
                    titlesLoading = false
                    titleChunks.clear()
                    // Titles live on the achievements screen, so they refresh that screen.
                    refreshAchievementsScreen()
                }
            }
            kind == ModMenuProtocol.KIND_SKILLS -> {
                skillChunkCount = count
                skillChunks[index] = slice
                if (skillChunks.size >= count) {
                    val bytes = assemble(skillChunks, count)
                    skills = runCatching { ModMenuCodec.readSkills(bytes) }
                        .onFailure { log.warn("Failed to decode skills snapshot", it) }
                        .getOrNull()
                    skillsLoading = false
                    skillChunks.clear()
                    refreshSkillsScreen()
                }
            }
            kind in ModMenuProtocol.KIND_DAILY..ModMenuProtocol.KIND_ECONOMY_TERMINAL -> {
                // board snapshot; ignore if it isn't the board being shown
                if (kind != boardKind) return
                boardChunks[index] = slice
                if (boardChunks.size >= count) {
                    val bytes = assemble(boardChunks, count)
                    board = runCatching { ModMenuCodec.readBoard(kind, bytes) }
                        .onFailure { log.warn("Failed to decode board snapshot", it) }
                        .getOrNull()
                    boardLoading = false
                    boardChunks.clear()
                    // Uses the same threshold of 11 as onOpen, so the refresh goes to the screen
                    // family that onOpen opened.
                    if (kind >= 11) refreshPlayerGuiScreen() else refreshBoardScreen()
                }
            }
            else -> {}
        }
    }

    /**
     * Server reports an action result. Update title state and the open screen.
     *
     * @param ok true if the action was accepted
     * @param equippedId the title id now equipped
     * @param message result message passed on to the open screen
     */
    fun onActionResult(ok: Boolean, equippedId: String, message: String) {
        // Sets the equipped bit on the entry whose id equals equippedId and clears it on all
        // others; with entries a, b and equippedId b, only b keeps the bit. With no titles loaded,
        // nothing changes.
        titles?.let { t ->
            val newEntries = t.entries.map {
                // bit 0 of flags marks the equipped title
                val flags = if (it.id == equippedId) it.flags or ModMenuProtocol.TitleFlags.EQUIPPED else it.flags and ModMenuProtocol.TitleFlags.EQUIPPED.inv()
                it.copy(flags = flags)
            }
            titles = t.copy(equippedId = equippedId, entries = newEntries)
        }
        // Unlike the open and refresh helpers, this checks and calls the current screen directly
        // on the calling thread rather than through execute.
        if (Minecraft.getInstance().gui.screen() is HfAchievementsScreen) {
            (Minecraft.getInstance().gui.screen() as HfAchievementsScreen).onActionResult(ok, equippedId, message)
        }
        if (Minecraft.getInstance().gui.screen() is HfBoardScreen) {
            (Minecraft.getInstance().gui.screen() as HfBoardScreen)
                .onActionResult(ok, message)
        }
        if (Minecraft.getInstance().gui.screen() is HfPlayerGuiScreen) {
            (Minecraft.getInstance().gui.screen() as HfPlayerGuiScreen)
                .onActionResult(ok, message)
        }
    }

    /**
     * Does not touch screens, tab, openKind or the recorded chunk counts.
     */
    fun clear() {
        achievements = null
        titles = null
        skills = null
        board = null
        boardKind = -1
        boardLoading = false
        boardChunks.clear()
        achievementsLoading = false
        titlesLoading = false
        skillsLoading = false
        achChunks.clear()
        titleChunks.clear()
        skillChunks.clear()
        focusId = ""
    }

    /**
     * The first pass sizes the output and the second copies slices in index order. For sizes 4, 0
     * and 2 the result has 6 bytes. A missing index adds nothing, and indices at or above count
     * are left out.
     */
    private fun assemble(chunks: Map<Int, ByteArray>, count: Int): ByteArray {
        var total = 0
        for (i in 0 until count) total += (chunks[i]?.size ?: 0)
        val out = ByteArray(total)
        var p = 0
        for (i in 0 until count) {
            val c = chunks[i] ?: ByteArray(0)
            System.arraycopy(c, 0, out, p, c.size)
            p += c.size
        }
        return out
    }

    /**
     * Posted to the client thread; it opens a new screen only when this one is not showing, and
     * otherwise tells the current screen to reload.
     */
    private fun openAchievementsScreen() {
        val mc = Minecraft.getInstance()
        mc.execute {
            if (mc.gui.screen() !is HfAchievementsScreen) {
                mc.gui.setScreen(HfAchievementsScreen())
            } else {
                (mc.gui.screen() as HfAchievementsScreen).onCatalogUpdated()
            }
        }
    }

    private fun openSkillsScreen() {
        val mc = Minecraft.getInstance()
        mc.execute {
            if (mc.gui.screen() !is HfSkillsScreen) {
                mc.gui.setScreen(HfSkillsScreen())
            } else {
                (mc.gui.screen() as HfSkillsScreen).onCatalogUpdated()
            }
        }
    }

    /**
     * Refresh helpers never open a screen; they only notify one that is already showing.
     */
    private fun refreshAchievementsScreen() {
        val mc = Minecraft.getInstance()
        mc.execute {
            if (mc.gui.screen() is HfAchievementsScreen) {
                (mc.gui.screen() as HfAchievementsScreen).onCatalogUpdated()
            }
        }
    }

    /**
     * An already showing board screen gets onReopened instead of onCatalogUpdated.
     */
    private fun openBoardScreen() {
        val mc = Minecraft.getInstance()
        mc.execute {
            if (mc.gui.screen() !is HfBoardScreen) {
                mc.gui.setScreen(HfBoardScreen())
            } else {
                (mc.gui.screen() as HfBoardScreen).onReopened()
            }
        }
    }

    private fun openPlayerGuiScreen() {
        val mc = Minecraft.getInstance()
        mc.execute {
            if (mc.gui.screen() !is HfPlayerGuiScreen) {
                mc.gui.setScreen(HfPlayerGuiScreen())
            } else {
                (mc.gui.screen() as HfPlayerGuiScreen).onReopened()
            }
        }
    }

    private fun refreshBoardScreen() {
        val mc = Minecraft.getInstance()
        mc.execute {
            if (mc.gui.screen() is HfBoardScreen) {
                (mc.gui.screen() as HfBoardScreen).onCatalogUpdated()
            }
        }
    }

    /**
     * A safe cast does the same check as the other refresh helpers.
     */
    private fun refreshPlayerGuiScreen() {
        val mc = Minecraft.getInstance()
        mc.execute {
            (mc.gui.screen() as? HfPlayerGuiScreen)?.onCatalogUpdated()
        }
    }

    private fun refreshSkillsScreen() {
        val mc = Minecraft.getInstance()
        mc.execute {
            if (mc.gui.screen() is HfSkillsScreen) {
                (mc.gui.screen() as HfSkillsScreen).onCatalogUpdated()
            }
        }
    }
}
