/*
 * Shows skill branches, the tiers of the selected branch and that tier's details in one to three
 * panels, depending on how many columns ObsidianViewport gives for the width. Every frame,
 * extractRenderState clears and refills the actions list with each clickable target: its id,
 * clipped rect and run lambda. Mouse clicks, Tab, Enter/Space and PageUp/PageDown all resolve
 * against the targets of the most recently drawn frame. The fields branchId, tierLevel, filter,
 * query, cards and page decide what tiers() returns and which panel rects are non-empty. Each of
 * the three HfScrollState values is bound to one panel rect through scrollAreas. init calls
 * onCatalogUpdated, which keeps branchId and tierLevel pointing at entries that exist in
 * ModMenuStore.skills.
 */
package dev.dorravo.client.menu

import dev.dorravo.client.hud.HfUiAnim
import dev.dorravo.client.input.HfInput
import dev.dorravo.client.ui.HfFocusNavigation
import dev.dorravo.client.ui.HfLayoutMath
import dev.dorravo.client.ui.HfRect
import dev.dorravo.client.ui.HfScrollState
import dev.dorravo.client.ui.HfUiKit
import dev.dorravo.client.ui.obsidian.Obsidian
import dev.dorravo.client.ui.obsidian.ObsidianButton
import dev.dorravo.client.ui.obsidian.ObsidianViewport
import net.minecraft.client.gui.GuiGraphicsExtractor
import net.minecraft.client.gui.components.AbstractWidget
import net.minecraft.client.gui.components.EditBox
import net.minecraft.client.gui.screens.Screen
import net.minecraft.client.input.KeyEvent
import net.minecraft.client.input.MouseButtonEvent
import net.minecraft.network.chat.Component
import org.lwjgl.glfw.GLFW

class HfSkillsScreen : Screen(Component.literal("Навыки")) {

    /**
     * One interactive target recorded while drawing. id is the key for focus navigation. rect is
     * the hit area after clipping to its panel. widget is set only for vanilla widgets, so mouse
     * clicks reach the widget instead of run. reveal scrolls the target into view when Tab lands
     * on it. area is the scroll state PageUp/PageDown uses while this target is focused.
     */
    private data class Action(
        val id: String,
        val rect: HfRect,
        val widget: AbstractWidget? = null,
        val reveal: () -> Unit = {},
        val area: HfScrollState? = null,
        val run: () -> Unit,
    )

    /**
     * Rebuilt every frame. The order in which targets are added is the Tab order, and mouse hit
     * tests take the last match, so later-added targets win where rects overlap.
     */
    private val actions = ArrayList<Action>()
    private val focus = HfFocusNavigation()

    private val branchScroll = HfScrollState()
    private val tierScroll = HfScrollState()
    private val detailScroll = HfScrollState()

    /**
     * Stays empty until onCatalogUpdated picks a branch. While no branch matches, tiers() is empty
     * and drawDetail draws nothing.
     */
    private var branchId = ""
    /**
     * null means no tier is selected, and drawDetail then skips the whole tier section.
     */
    private var tierLevel: Int? = null
    private var filter = SkillTierFilter.ALL
    private var cards = false
    private var query = ""
    /**
     * The layout reads page only when there is no third column. PageUp/PageDown reads it on every
     * layout to choose a fallback panel.
     */
    private var page = "tiers" // branches / tiers / detail
    /**
     * Reset to false whenever a different tier is selected.
     */
    private var fullDescription = false

    private lateinit var search: EditBox
    private lateinit var mode: ObsidianButton
    private var branchesRect = HfRect(0, 0, 0, 0)
    private var tiersRect = HfRect(0, 0, 0, 0)
    private var detailRect = HfRect(0, 0, 0, 0)
    private var body = HfRect(0, 0, 0, 0)
    /**
     * Set when a primary press starts a scrollbar drag and cleared on release. While it is set,
     * mouseDragged sends every drag to that scrollbar.
     */
    private var dragged: Pair<HfRect, HfScrollState>? = null
    /**
     * Cleared at the start of each frame and refilled by drawDetail from keyboard focus or hover.
     * It is drawn after the widgets.
     */
    private var tooltip = ""

    /**
     * The open animation measures from here. changed starts at the same time and is reset on each
     * branch or tier selection to restart the detail fade.
     */
    private val opened = System.nanoTime()
    private var changed = opened
    /**
     * Cached each frame so that hovered() can work inside drawing helpers that are not given the
     * mouse position.
     */
    private var mouseXNow = 0
    private var mouseYNow = 0
    /**
     * Stays false until the catalog first arrives, so the first-time page and focusId choices run
     * only once.
     */
    private var initialFocus = false

    /**
     * Two columns is neither narrow nor wide: the branch column and tiers are shown, and detail
     * opens as its own page.
     */
    private val narrow: Boolean
        get() = ObsidianViewport.columns(width) == 1

    private val wide: Boolean
        get() = ObsidianViewport.columns(width) == 3

    override fun init() {
        clearWidgets()
        // On the first init a narrow screen starts on the branch list. onCatalogUpdated, called
        // below, may still switch to detail.
        if (!initialFocus && narrow) {
            page = "branches"
        }
        // With two or more columns the branch list is always visible, so the branches page folds
        // into tiers. A detail page is kept.
        if (!narrow) {
            page = if (page == "detail") "detail" else "tiers"
        }
        val left = 12
        val searchTop = 36
        // Leaves 104 px for the mode button. For example, width 400 gives 400 - 24 - 104 = 272,
        // and the box is never narrower than 60.
        val searchWidth = (width - left * 2 - 104).coerceAtLeast(60)
        search = EditBox(
            font,
            left,
            searchTop + 1,
            searchWidth,
            18,
            Component.literal("Поиск уровней"),
        )
        search.value = query
        search.setHint(Component.literal("Поиск уровней и открытий…"))
        search.setTextColor(Obsidian.TEXT)
        // Typing changes the filtered tier list, so the scroll is reset and keyboard focus is
        // dropped, since its target may be gone.
        search.setResponder {
            query = it
            tierScroll.reset()
            focus.clear()
        }
        addRenderableWidget(search)
        // Mouse toggle between list and card layouts. The "mode" action in extractRenderState
        // repeats this for keyboard activation.
        mode = addRenderableWidget(
            ObsidianButton(
                width - 108,
                searchTop,
                96,
                20,
                Component.literal(if (cards) "Карточки" else "Список"),
            ) {
                cards = !cards
                it.message = Component.literal(if (cards) "Карточки" else "Список")
                tierScroll.reset()
            },
        )
        onCatalogUpdated()
    }

    /**
     * Returns early while there is no catalog, so an init before the data arrives keeps earlier
     * selections. On the first call with data it prefers the branch whose id equals
     * ModMenuStore.focusId and opens the detail page for focusId "xp". It then falls back to the
     * first branch, or "" for a catalog with no branches, and to the branch's first tier when
     * tierLevel is not among its tiers.
     */
    fun onCatalogUpdated() {
        val catalog = ModMenuStore.skills ?: return
        if (!initialFocus) {
            initialFocus = true
            branchId = catalog.branches.firstOrNull { it.id == ModMenuStore.focusId }?.id ?: branchId
            if (ModMenuStore.focusId == "xp") {
                page = "detail"
            }
        }
        if (catalog.branches.none { it.id == branchId }) {
            branchId = catalog.branches.firstOrNull()?.id.orEmpty()
        }
        val branch = branch()
        // The == true treats a missing branch as "leave tierLevel alone". A null tierLevel matches
        // no tier, so it becomes the first tier's level, or stays null when the branch has no
        // tiers.
        if (branch?.tiers?.none { it.level == tierLevel } == true) {
            tierLevel = branch.tiers.firstOrNull()?.level
        }
    }

    private fun branch(): ModSkillBranch? = ModMenuStore.skills
        ?.branches
        ?.firstOrNull { it.id == branchId }

    /**
     * ALL keeps every tier. Any other filter keeps tiers whose unlocked flag equals (filter ==
     * UNLOCKED), so the remaining value keeps locked tiers. The query is matched
     * case-insensitively as a substring of the level number, description, lore lines and
     * translated unlock names. For example, "3" matches tier 3, tier 13, and any text containing
     * 3.
     */
    private fun tiers(): List<ModSkillTier> = (branch()?.tiers ?: emptyList())
        .filter { tier ->
            (filter == SkillTierFilter.ALL || tier.unlocked == (filter == SkillTierFilter.UNLOCKED)) &&
                (query.isBlank() || (
                    listOf(tier.level.toString(), tier.description) + tier.lore +
                        tier.unlocks.map { Component.translatable(it.name).string }
                    ).any { it.contains(query, true) })
        }

    /**
     * Steps one level up: detail goes to tiers, and on a narrow screen tiers goes to branches.
     * Otherwise it leaves the screen, by sending the "guide" command when a player exists or
     * closing the screen when there is none.
     */
    private fun back() {
        if (page == "detail") {
            page = "tiers"
            focus.clear()
            return
        }
        if (narrow && page == "tiers") {
            page = "branches"
            focus.clear()
            return
        }
        val player = minecraft?.player
        if (player == null) {
            minecraft?.gui?.setScreen(null)
        } else {
            player.connection.sendCommand("guide")
        }
    }

    /**
     * Vanilla close requests go through back, so closing first walks back through this screen's
     * pages.
     */
    override fun onClose() = back()

    /**
     * Order matters here. actions is cleared before the draw helpers add their targets.
     * focus.retain runs after every target is added. super draws the widgets on top of the panels,
     * and the tooltip is queued last.
     */
    override fun extractRenderState(
        graphics: GuiGraphicsExtractor,
        mouseX: Int,
        mouseY: Int,
        partialTick: Float,
    ) {
        mouseXNow = mouseX
        mouseYNow = mouseY
        branchScroll.approachFrame()
        tierScroll.approachFrame()
        detailScroll.approachFrame()
        actions.clear()
        tooltip = ""
        // Same back rect that mouseClicked tests directly, so the two stay in agreement.
        actions.add(Action("back", HfUiKit.backRect(HfRect(6, 6, width - 12, height - 12)), run = ::back))
        actions.add(
            Action(
                "search",
                HfRect(search.x, search.y, search.width, search.height),
                widget = search,
            ) { setFocused(search) },
        )
        actions.add(
            Action(
                "mode",
                HfRect(mode.x, mode.y, mode.width, mode.height),
                widget = mode,
            ) {
                cards = !cards
                mode.message = Component.literal(if (cards) "Карточки" else "Список")
                tierScroll.reset()
            },
        )

        extractMenuBackground(graphics)
        // Rises from 0 to 1 over 180 ms after the screen is constructed. For example, 90 ms gives
        // 0.5.
        val open = if (HfUiAnim.enabled) {
            ((System.nanoTime() - opened) / 180000000f).coerceIn(0f, 1f)
        } else {
            1f
        }
        HfUiKit.frame(graphics, HfRect(6, 6, width - 12, height - 12), open, "Навыки", font)

        // Without a third column, 108 px is reserved for the "Профессии" button. For example,
        // width 400 gives (400 - 24 - 108) / 3 = 89 px per filter, drawn 85 wide with a 4 px gap.
        // The labels are picked by entry index.
        val filterWidth = (width - 24 - if (wide) 0 else 108) / 3
        SkillTierFilter.entries.forEachIndexed { index, value ->
            control(
                graphics,
                "filter:$index",
                HfRect(12 + index * filterWidth, 62, filterWidth - 4, 20),
                listOf("Все", "Открыто", "Закрыто")[index],
                filter == value,
            ) {
                filter = value
                tierScroll.reset()
                focus.clear()
            }
        }
        // Without a third column, this button swaps the body between the branch list and the
        // tiers.
        if (!wide) {
            control(
                graphics,
                "branches",
                HfRect(width - 116, 62, 104, 20),
                "Профессии",
                page == "branches",
            ) {
                page = if (page == "branches") "tiers" else "branches"
            }
        }

        // All panel rects are reset every frame, so only the current layout's panels are
        // non-empty. scrollAreas then matches only visible panels.
        body = HfRect(12, 90, width - 24, height - 108)
        branchesRect = HfRect(0, 0, 0, 0)
        tiersRect = HfRect(0, 0, 0, 0)
        detailRect = HfRect(0, 0, 0, 0)
        if (!wide && page == "branches") {
            branchesRect = body
        } else if (!wide && page == "detail") {
            detailRect = body
        } else {
            // A two- or three-column layout reserves 134 px for branches. A narrow tiers page
            // shows no branch column.
            val left = when {
                narrow -> 0
                else -> 134
            }
            // Subtracting 8 leaves a gap before the tiers. The narrow case gives a zero-width,
            // empty branch rect, which skips drawBranches.
            branchesRect = HfRect(body.x, body.y, left.takeIf { it != 0 }?.minus(8) ?: 0, body.h)
            // With three columns, detail gets 34% of the body. For example, body.w 600 gives 204,
            // leaving tiers 600 - 134 - 204 = 262 and detail 196 after its 8 px gap.
            val detail = if (wide) (body.w * 0.34f).toInt() else 0
            tiersRect = HfRect(body.x + left, body.y, body.w - left - detail, body.h)
            if (wide) {
                detailRect = HfRect(tiersRect.right + 8, body.y, detail - 8, body.h)
            }
        }

        // Without a catalog no panel draws, so only the header controls are registered as targets.
        if (ModMenuStore.skills == null) {
            val text = if (ModMenuStore.skillsLoading) {
                "Загрузка навыков…"
            } else {
                "Данные навыков недоступны"
            }
            graphics.text(font, text, body.x + 8, body.y + 12, Obsidian.MUTED, false)
        } else {
            if (!branchesRect.isEmpty) {
                drawBranches(graphics, open)
            }
            if (!tiersRect.isEmpty) {
                drawTiers(graphics, open)
            }
            if (!detailRect.isEmpty) {
                drawDetail(graphics, open)
            }
        }

        // Drops the focus id when its target was not registered this frame, for example after
        // filtering.
        focus.retain(actions.map { it.id })
        // The keyboard focus mark is a 1 px line along the top and bottom of the target's clipped
        // rect.
        actions.firstOrNull { it.id == focus.selected }?.rect?.let { rect ->
            graphics.fill(rect.x, rect.y, rect.right, rect.y + 1, Obsidian.TEXT)
            graphics.fill(rect.x, rect.bottom - 1, rect.right, rect.bottom, Obsidian.TEXT)
        }
        super.extractRenderState(graphics, mouseX, mouseY, partialTick)
        if (tooltip.isNotBlank()) {
            // When keyboard focus is on an unlock item, the tooltip is anchored at that item's
            // right edge instead of at the mouse.
            val focusedItem = actions.firstOrNull { it.id == focus.selected && it.id.startsWith("item:") }?.rect
            graphics.setTooltipForNextFrame(
                font,
                font.split(Component.literal(tooltip), minOf(280, width - 24)),
                focusedItem?.right ?: mouseX,
                focusedItem?.y ?: mouseY,
            )
        }
    }

    /**
     * Rows are placed on a 38 px pitch and drawn 34 px tall. The scroll range is updated before
     * drawing, so the offset is already limited to the current content height.
     */
    private fun drawBranches(graphics: GuiGraphicsExtractor, open: Float) {
        val area = branchesRect
        val branches = ModMenuStore.skills?.branches ?: emptyList()
        branchScroll.update(branches.size * 38, area.h)
        val content = area.withoutScrollbar(branchScroll.max > 0)
        HfUiKit.clipped(graphics, content) {
            branches.forEachIndexed { index, branch ->
                val rect = HfRect(
                    content.x,
                    content.y + index * 38 - branchScroll.offset,
                    content.w,
                    34,
                )
                // Rows scrolled out of view get an empty clip but are still registered, so Tab can
                // reach them and reveal scrolls them back in.
                val clip = rect.intersection(content)
                actions.add(
                    Action(
                        "branch:${branch.id}",
                        clip,
                        reveal = { branchScroll.reveal(index * 38, index * 38 + 34, area.h) },
                        area = branchScroll,
                    ) {
                        // Picking a different branch resets both scrolls and selects its first
                        // tier. Re-picking the current branch keeps the tier.
                        if (branchId != branch.id) {
                            tierScroll.reset()
                            detailScroll.reset()
                            tierLevel = branch.tiers.firstOrNull()?.level
                        }
                        branchId = branch.id
                        page = "tiers"
                        // Restarts the detail fade.
                        changed = System.nanoTime()
                    },
                )
                if (clip.isEmpty) {
                    return@forEachIndexed
                }
                HfUiKit.card(graphics, rect, open, clip.hovered(), branch.id == branchId)
                HfUiKit.item(graphics, ModMenuIcons.itemStack(branch.iconKey), rect.x + 6, rect.y + 5, open)
                graphics.text(
                    font,
                    HfUiKit.ellipsize(font, branch.name, rect.w - 32),
                    rect.x + 28,
                    rect.y + 5,
                    Obsidian.TEXT,
                    false,
                )
                graphics.text(
                    font,
                    "ур. ${branch.level}",
                    rect.x + 28,
                    rect.y + 16,
                    Obsidian.MUTED,
                    false,
                )
                HfUiKit.progress(
                    graphics,
                    HfRect(rect.x + 28, rect.bottom - 5, rect.w - 36, 2),
                    branch.progress,
                    open,
                )
            }
        }
        HfUiKit.scrollbar(graphics, area, branchScroll, open)
    }

    /**
     * Lays out first at full width. If the rows overflow, it lays out again inside the scrollbar
     * gutter, because the narrower width may change the column count. Rows use ceiling division,
     * so 7 tiers in 3 columns need 3 rows.
     */
    private fun drawTiers(graphics: GuiGraphicsExtractor, open: Float) {
        val area = tiersRect
        val all = tiers()
        val rowHeight = if (cards) 64 else 44
        // The card layout asks HfLayoutMath.gridColumns for a column count, while the list layout
        // always uses a single column.
        fun columns(width: Int) = if (cards) HfLayoutMath.gridColumns(width, 3, 120, 6) else 1
        var content = area
        var columns = columns(content.w)
        var rows = (all.size + columns - 1) / columns
        if (rows * rowHeight > area.h) {
            content = area.withoutScrollbar(true)
            columns = columns(content.w)
            rows = (all.size + columns - 1) / columns
        }
        // Columns are separated by 6 px. For example, content 380 px wide with 3 columns gives
        // (380 - 12) / 3 = 122.
        val tileWidth = (content.w - (columns - 1) * 6) / columns
        tierScroll.update(rows * rowHeight, area.h)
        HfUiKit.clipped(graphics, content) {
            if (all.isEmpty()) {
                graphics.text(
                    font,
                    "Нет уровней по фильтру",
                    content.x + 6,
                    content.y + 12,
                    Obsidian.MUTED,
                    false,
                )
            }
            all.forEachIndexed { index, tier ->
                val column = index % columns
                val row = index / columns
                val x = content.x + column * (tileWidth + 6)
                val y = content.y + row * rowHeight - tierScroll.offset
                // The list layout shifts each card 20 px right to make room for the timeline
                // stripe and level badge drawn at x.
                val rect = HfRect(
                    x + if (cards) 0 else 20,
                    y,
                    tileWidth - if (cards) 0 else 20,
                    rowHeight - 5,
                )
                val clip = rect.intersection(content)
                actions.add(
                    Action(
                        "tier:${tier.level}",
                        clip,
                        reveal = {
                            tierScroll.reveal(row * rowHeight, row * rowHeight + rowHeight - 5, area.h)
                        },
                        area = tierScroll,
                    ) {
                        // Choosing a different tier resets the detail scroll and collapses the
                        // full description. Without a third column, detail opens as its own page.
                        if (tierLevel != tier.level) {
                            detailScroll.reset()
                            fullDescription = false
                        }
                        tierLevel = tier.level
                        changed = System.nanoTime()
                        if (!wide) {
                            page = "detail"
                        }
                    },
                )
                if (clip.isEmpty) {
                    return@forEachIndexed
                }
                if (!cards) {
                    // The 1 px stripe spans the full row pitch, so consecutive rows form one
                    // continuous line. The badge sits 9 px down.
                    graphics.fill(x + 8, y, x + 9, y + rowHeight, Obsidian.EDGE)
                    HfUiKit.card(graphics, HfRect(x, y + 9, 18, 18), open, selected = tier.unlocked)
                    // The level number is centred in the 18 px badge.
                    val mark = tier.level.toString()
                    graphics.text(
                        font,
                        mark,
                        x + (18 - font.width(mark)) / 2,
                        y + 14,
                        if (tier.unlocked) Obsidian.JADE else Obsidian.MUTED,
                        false,
                    )
                }
                HfUiKit.card(
                    graphics,
                    rect,
                    open,
                    clip.hovered(),
                    tier.level == tierLevel,
                )
                HfUiKit.item(
                    graphics,
                    ModMenuIcons.itemStack(tier.iconKey),
                    rect.x + 6,
                    rect.y + 7,
                    open,
                )
                graphics.text(
                    font,
                    "Уровень ${tier.level}",
                    rect.x + 28,
                    rect.y + 7,
                    Obsidian.TEXT,
                    false,
                )
                graphics.text(
                    font,
                    if (tier.unlocked) "✓ Открыто" else "× Закрыто",
                    rect.x + 28,
                    rect.y + 21,
                    if (tier.unlocked) Obsidian.JADE else Obsidian.MUTED,
                    false,
                )
            }
        }
        HfUiKit.scrollbar(graphics, area, tierScroll, open)
    }

    /**
     * Returns without drawing when no branch is selected. A running y starts at content.y minus
     * the scroll offset. line() wraps text to the content width and advances y by 11 px per
     * wrapped line. The final y is used to update detailScroll afterwards, so max always reflects
     * the previous frame's content.
     */
    private fun drawDetail(graphics: GuiGraphicsExtractor, open: Float) {
        val branch = branch() ?: return
        val tier = branch.tiers.firstOrNull { it.level == tierLevel }
        val area = detailRect
        HfUiKit.card(graphics, area, open)
        val scrollRect = area.inset(8)
        // Reserves the scrollbar gutter only when the previous frame found the content scrollable,
        // ending the content 12 px before the card's right edge.
        val content = if (detailScroll.max > 0) {
            HfRect(scrollRect.x, scrollRect.y, (area.right - 12 - scrollRect.x).coerceAtLeast(1), scrollRect.h)
        } else {
            scrollRect
        }
        // Fades the detail text in over 140 ms after the last selection change.
        val fade = if (HfUiAnim.enabled) ((System.nanoTime() - changed) / 140000000f).coerceIn(0f, 1f) else 1f
        var y = content.y - detailScroll.offset
        fun line(text: String, color: Int = Obsidian.TEXT) {
            font.split(Component.literal(text), content.w.coerceAtLeast(1)).forEach { part ->
                graphics.text(font, part, content.x, y, Obsidian.alpha(color, fade), false)
                y += 11
            }
        }
        HfUiKit.clipped(graphics, content) {
            line(branch.name)
            line("Уровень ${branch.level} · ${branch.xp} XP", Obsidian.MUTED)
            y += 5
            HfUiKit.progress(graphics, HfRect(content.x, y, content.w, 5), branch.progress, open * fade)
            y += 12
            line("До следующего: ${branch.xpToNext} XP", Obsidian.MUTED)
            y += 10
            if (tier != null) {
                line(
                    "Уровень ${tier.level} · ${if (tier.unlocked) "Открыто" else "Закрыто"}",
                    if (tier.unlocked) Obsidian.JADE else Obsidian.GOLD,
                )
                if (tier.description.isNotBlank()) {
                    line(tier.description, Obsidian.MUTED)
                }
                // A tier without unlocks shows its lore directly. With unlocks, the lore is shown
                // only behind the toggle below.
                if (tier.unlocks.isEmpty()) {
                    tier.lore.forEach(::line)
                } else {
                    // groupBy keeps groups in first-seen order. Cells are 23 px on a 26 px pitch,
                    // with columns = content.w / 26 and at least one. For example, 200 px gives 7
                    // columns, and 10 entries take 2 rows.
                    tier.unlocks.groupBy { it.group }.forEach { (group, entries) ->
                        y += 8
                        line(groupName(group), Obsidian.JADE)
                        val columns = (content.w / 26).coerceAtLeast(1)
                        entries.forEachIndexed { index, unlock ->
                            val itemRect = HfRect(
                                content.x + (index % columns) * 26,
                                y + (index / columns) * 26,
                                23,
                                23,
                            )
                            // The id includes level, group and index, so ids differ between items
                            // of one tier and stay stable while that tier is shown.
                            val id = "item:${tier.level}:$group:$index"
                            val tip = listOf(
                                Component.translatable(unlock.name).string,
                                groupName(group),
                                unlock.description,
                            ).filter(String::isNotBlank).joinToString("\n")
                            // Converts the item's screen y into content space by adding back the
                            // current offset, so reveal works whatever the scroll position is when
                            // it runs.
                            val reveal = itemRect.y - content.y + detailScroll.offset
                            actions.add(
                                Action(
                                    id,
                                    itemRect.intersection(content),
                                    reveal = { detailScroll.reveal(reveal, reveal + 23, content.h) },
                                    area = detailScroll,
                                ) {
                                    tooltip = tip
                                },
                            )
                            // While keyboard focus is on this item, its tooltip is shown every
                            // frame.
                            if (focus.selected == id) {
                                tooltip = tip
                            }
                            if (!itemRect.intersection(content).isEmpty) {
                                HfUiKit.card(graphics, itemRect, open * fade, itemRect.intersection(content).hovered())
                                HfUiKit.item(
                                    graphics,
                                    ModMenuIcons.itemStack(unlock.itemKey),
                                    itemRect.x + 4,
                                    itemRect.y + 4,
                                    open * fade,
                                )
                                // Hovering sets the tooltip after the focus check, so the hovered
                                // item wins over a focused one drawn earlier.
                                if (itemRect.intersection(content).hovered()) {
                                    tooltip = listOf(
                                        Component.translatable(unlock.name).string,
                                        groupName(group),
                                        unlock.description,
                                    ).filter(String::isNotBlank).joinToString("\n")
                                }
                            }
                        }
                        // Advances past the grid by the ceiling number of rows.
                        y += ((entries.size + columns - 1) / columns) * 26
                    }
                    y += 8
                    // Same content-space conversion as the item reveal.
                    val row = y - content.y + detailScroll.offset
                    val toggle = HfRect(content.x, y, content.w, 22)
                    HfUiKit.button(
                        graphics,
                        font,
                        toggle,
                        if (fullDescription) "− Полное описание" else "+ Полное описание",
                        open,
                        toggle.intersection(content).hovered(),
                    )
                    actions.add(
                        Action(
                            "description",
                            toggle.intersection(content),
                            reveal = { detailScroll.reveal(row, row + 22, content.h) },
                            area = detailScroll,
                        ) { fullDescription = !fullDescription },
                    )
                    // 22 px for the toggle plus a 6 px gap.
                    y += 28
                    if (fullDescription) {
                        tier.lore.forEach(::line)
                    }
                }
            }
            // The XP section is drawn for any branch, whether or not a tier is selected.
            y += 12
            line("Как получать опыт", Obsidian.JADE)
            branch.xpLines.forEach { line(it, Obsidian.MUTED) }
        }
        // Total content height plus 8 px of bottom padding, converted back from screen space by
        // adding the offset.
        detailScroll.update(y - content.y + detailScroll.offset + 8, content.h)
        HfUiKit.scrollbar(graphics, area, detailScroll, open)
    }

    /**
     * Maps known group ids to labels. Unknown ids are shown as they are.
     */
    private fun groupName(id: String): String = when (id) {
        "break" -> "Добыча"
        "plant" -> "Посадка"
        "craft" -> "Крафт"
        "equip" -> "Экипировка"
        "smelt" -> "Плавка"
        "usage" -> "Использование"
        "smith" -> "Кузнечное дело"
        else -> id
    }

    /**
     * Uses the mouse position cached at frame start. Callers pass clipped rects so hidden parts do
     * not count as hovered.
     */
    private fun HfRect.hovered() = contains(mouseXNow, mouseYNow)

    /**
     * Draws with an animation value of 1f, so the header controls skip the open animation.
     */
    private fun control(
        graphics: GuiGraphicsExtractor,
        id: String,
        rect: HfRect,
        text: String,
        selected: Boolean,
        run: () -> Unit,
    ) {
        HfUiKit.button(graphics, font, rect, text, 1f, rect.hovered(), primary = selected)
        actions.add(Action(id, rect, run = run))
    }

    /**
     * mouseScrolled and mouseClicked take the first entry that matches.
     */
    private fun scrollAreas(): List<Pair<HfRect, HfScrollState>> = listOf(
        branchesRect to branchScroll,
        tiersRect to tierScroll,
        detailRect to detailScroll,
    )

    /**
     * Wheeling over a panel scrolls it and drops keyboard focus. Anywhere else it defers to the
     * vanilla handling.
     */
    override fun mouseScrolled(
        mouseX: Double,
        mouseY: Double,
        horizontalAmount: Double,
        verticalAmount: Double,
    ): Boolean {
        val area = scrollAreas().firstOrNull { (rect, _) -> rect.contains(mouseX, mouseY) }
            ?: return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount)
        focus.clear()
        return area.second.wheel(verticalAmount)
    }

    /**
     * Only primary clicks are handled. The checks run in order: back button, scrollbar drag start,
     * then the topmost target without a widget. Widget targets fall through to super so the
     * EditBox and button receive the click. actions is cleared after run so targets recorded
     * before the state change cannot be hit again before the next frame.
     */
    override fun mouseClicked(event: MouseButtonEvent, doubleClick: Boolean): Boolean {
        if (!HfInput.isPrimaryClick(event.button())) {
            return false
        }
        focus.clear()
        if (HfUiKit.backRect(HfRect(6, 6, width - 12, height - 12)).contains(event.x(), event.y())) {
            back()
            return true
        }
        scrollAreas().firstOrNull { (rect, state) ->
            HfUiKit.beginScrollbarDrag(event.x(), event.y(), rect, state)
        }?.let {
            dragged = it
            return true
        }
        val action = actions.lastOrNull { it.widget == null && it.rect.contains(event.x(), event.y()) }
        if (action != null) {
            action.run()
            actions.clear()
            return true
        }
        return super.mouseClicked(event, doubleClick)
    }

    /**
     * While a scrollbar drag is active, every drag moves that scrollbar.
     */
    override fun mouseDragged(event: MouseButtonEvent, dx: Double, dy: Double): Boolean =
        dragged?.let { (rect, state) ->
            HfUiKit.dragScrollbar(event.y(), rect, state)
            true
        } ?: super.mouseDragged(event, dx, dy)

    override fun mouseReleased(event: MouseButtonEvent): Boolean {
        dragged = null
        return super.mouseReleased(event)
    }

    /**
     * Tab first moves keyboard focus to a focused widget so navigation continues from it. It then
     * steps through targets in the order they were added, backwards with Shift. It passes the
     * target's widget, or null, to setFocused, and reveals the target.
     */
    override fun keyPressed(event: KeyEvent): Boolean {
        if (event.key() == GLFW.GLFW_KEY_ESCAPE) {
            back()
            return true
        }
        if (event.key() == GLFW.GLFW_KEY_TAB) {
            actions.firstOrNull { it.widget?.isFocused == true }?.let {
                focus.select(it.id)
            }
            val id = focus.move(actions.map { it.id }, event.modifiers() and GLFW.GLFW_MOD_SHIFT != 0)
            val target = actions.firstOrNull { it.id == id }
            setFocused(target?.widget)
            target?.reveal?.invoke()
            return true
        }
        // Ignored while the search box has focus, so typing Space and pressing Enter stay with the
        // text field.
        if (!search.isFocused && (event.key() == GLFW.GLFW_KEY_ENTER || event.key() == GLFW.GLFW_KEY_SPACE)) {
            actions.firstOrNull { it.id == focus.selected }?.let {
                it.run()
                focus.clear()
                actions.clear()
                return true
            }
        }
        if (event.key() == GLFW.GLFW_KEY_PAGE_UP || event.key() == GLFW.GLFW_KEY_PAGE_DOWN) {
            // Scrolls the panel of the focused target, or else the panel matching page. PageDown
            // passes a negative amount and PageUp a positive one.
            val state = actions.firstOrNull { it.id == focus.selected }?.area
                ?: if (page == "branches") branchScroll else if (page == "detail") detailScroll else tierScroll
            focus.clear()
            state.wheel(if (event.key() == GLFW.GLFW_KEY_PAGE_DOWN) -1.0 else 1.0, body.h)
            return true
        }
        // Ctrl+F moves the vanilla focus and the keyboard focus id to the search box together.
        if (event.key() == GLFW.GLFW_KEY_F && event.modifiers() and GLFW.GLFW_MOD_CONTROL != 0) {
            setFocused(search)
            focus.select("search")
            return true
        }
        return super.keyPressed(event)
    }
}
