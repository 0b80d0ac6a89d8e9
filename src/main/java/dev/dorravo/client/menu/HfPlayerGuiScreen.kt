/*
 * Draws and drives the player-facing board menus. Each frame, extractRenderState lays out the
 * frame through HfScreenLayout and clears hits, then picks one draw method by the type of
 * ModMenuStore.board; that method paints cards and records each clickable region as a Hit. A mouse
 * click takes the last Hit under the cursor, and Tab, Enter and Space walk and fire the same list
 * through keyboardHit, so input acts on the regions painted in the latest frame. activate handles
 * the local tags (select, category, reward and the modal tags) by changing the screen's own
 * selection state, and passes any other tag to send, which posts the Hit's action and arg with the
 * board kind and revision through HfClientChannel. The list-drawing methods share one
 * HfScrollState by setting scrollViewport and reporting their content height to it.
 */
package dev.dorravo.client.menu

import dev.dorravo.client.hud.HfUiAnim
import dev.dorravo.client.hud.HfUiChrome
import dev.dorravo.client.input.HfInput
import dev.dorravo.client.network.HfClientChannel
import dev.dorravo.client.ui.HfHandPicker
import dev.dorravo.client.ui.HfRect
import dev.dorravo.client.ui.HfScreenLayout
import dev.dorravo.client.ui.HfScrollState
import dev.dorravo.client.ui.HfUiKit
import dev.dorravo.client.ui.obsidian.Obsidian
import java.util.Locale
import net.minecraft.client.gui.GuiGraphicsExtractor
import net.minecraft.client.gui.components.PlayerSkinWidget
import net.minecraft.client.gui.screens.Screen
import net.minecraft.client.input.KeyEvent
import net.minecraft.client.input.MouseButtonEvent
import net.minecraft.network.chat.Component
import org.lwjgl.glfw.GLFW

/** The screen ModMenuStore opens for board kinds 11..15. */
class HfPlayerGuiScreen : HfBoardScreenBase()

/**
 * One screen draws whichever board ModMenuStore currently holds. Clickable areas are collected in
 * hits during drawing and are used by the next click or key. HfBoardScreen draws kinds 3..10
 * through [drawOther] and sends through [send].
 */
open class HfBoardScreenBase : Screen(Component.literal("Horizon Frontier")) {
    /**
     * A clickable region recorded while drawing. rect is the visible part of the control, local
     * decides how activate treats it, arg carries an id or value, and action is the protocol code
     * that send uses when local is not one of activate's own tags. Two Hits count as the same
     * control when local, arg and action match, whatever their rect, so keyboard focus survives a
     * redraw that moves the control.
     */
    protected data class Hit(
        val rect: HfRect,
        val local: String,
        val arg: String = "",
        val action: Int = 0,
    )

    /**
     * Shared by every list on every board. It is reset on reopen, when a report player is picked
     * and when the guide filter changes, so the new list starts at its top.
     */
    protected val scroll = HfScrollState()
    /**
     * Filled anew each frame by the draw methods and emptied after each activation, so no further
     * click or key acts until the next frame has refilled it.
     */
    protected val hits = ArrayList<Hit>()
    /**
     * A pool of twelve skin widgets built once. Widget i's skin supplier reads skinIds[i] when it
     * is asked, so placeSkin writes the id into that slot before drawing the widget.
     */
    private val skins = ArrayList<PlayerSkinWidget>(12)
    /**
     * Null until placeSkin first fills the slot; the supplier hands it as is to
     * HfPlayerFigure.skinOf.
     */
    private val skinIds = arrayOfNulls<String>(12)
    /**
     * The content area for the current frame, from HfScreenLayout. It stays a 1x1 rect until the
     * first draw. hovered and button both restrict themselves to it.
     */
    protected var viewport = HfRect(0, 0, 1, 1)
    /**
     * The outer frame, kept only so mouseClicked can locate the back button drawn by
     * HfUiKit.frame.
     */
    private var frameRect = HfRect(0, 0, 1, 1)
    /**
     * An empty rect means there is no scrollable list this frame. It is reset before every draw
     * and again in drawConfirm. The wheel only scrolls while the pointer is inside it, and the
     * scrollbar is drawn only when it is non-empty.
     */
    protected var scrollViewport = HfRect(0, 0, 0, 0)
    /**
     * Its meaning depends on the board: a player uuid on ReportBoard, or a contract id or the tag
     * "new" on ClanContractsBoard. Blank means nothing is selected.
     */
    private var selected = ""
    /**
     * The chosen report category id. Selecting a player clears it.
     */
    private var secondary = ""
    /**
     * The chosen reward as the text of a Long. The create-contract button appears only once this
     * parses with toLongOrNull.
     */
    private var rewardPreset = ""
    /**
     * True while the report confirmation modal is showing. It blocks wheel and Page-key scrolling
     * and scrollbar drags, and makes Escape and the back button close the modal instead of leaving
     * the screen.
     */
    private var confirming = false
    private var toast = ""
    /**
     * openT climbs by .22 per tick up to 1 (.22, .44, .66, .88, then 1.0 on the fifth tick) and
     * drives the fade-in alpha. toastT falls by .025 per tick from 1, so a toast lasts 40 ticks.
     */
    private var toastT = 0f; private var openT = 0f
    /**
     * The pointer position, cached in extractRenderState for hovered, placeSkin and the hand
     * picker, which are not given the mouse coordinates.
     */
    private var mouseXNow = 0; private var mouseYNow = 0
    private var draggingScroll = false
    /**
     * guideTooltip is cleared every frame and set again only while a card with a command is
     * hovered. guideFilter is 0 for all sections, or a group number from guideGroup.
     */
    private var guideTooltip = ""; private var guideFilter = 0
    /**
     * The control that has keyboard focus. It is matched against hits by sameAction and never by
     * identity, because every frame builds new Hit objects. Any click, wheel turn, Page key or
     * activation clears it.
     */
    private var keyboardHit: Hit? = null

    init {
        // The lambda captures index, so each widget always reads its own slot in skinIds.
        repeat(12) { index ->
            skins.add(PlayerSkinWidget(
                48, 64, minecraft.entityModels
            ) { HfPlayerFigure.skinOf(skinIds[index]) })
        }
    }

    override fun init() {
        // The widgets are registered hidden. placeSkin makes one visible only for its own draw
        // call, so the normal widget pass in super.extractRenderState leaves them out.
        skins.forEach { it.visible = false; addRenderableWidget(it) }
        // Every init resets the selection, the modal and the scroll position.
        onReopened()
    }

    /**
     * Public so that code outside the screen can clear all per-board choices, as init does.
     */
    fun onReopened() {
        selected = ""; secondary = ""; rewardPreset = ""; confirming = false; scroll.reset(); keyboardHit = null
    }

    /**
     * Takes a preselection from fresh data. A ReportBoard may supply a player and a category, each
     * used only when non-blank. A contract board with nothing selected picks its first contract
     * id, or stays blank when the list is empty.
     */
    fun onCatalogUpdated() {
        val current = ModMenuStore.board
        if (current is ReportBoard) { if (current.selectedPlayer.isNotBlank()) selected = current.selectedPlayer
            if (current.selectedCategory.isNotBlank()) secondary = current.selectedCategory }
        else if (current is ClanContractsBoard && selected.isBlank())
            selected = current.contracts.firstOrNull()?.id?.toString().orEmpty()
    }

    /**
     * Shows the server's reply as a toast at full time. Success also closes the confirm modal,
     * while failure leaves it open.
     */
    fun onActionResult(ok: Boolean, message: String) { toast = message; toastOk = ok; toastT = 1f; if (ok) confirming = false }
    private var toastOk = true

    override fun tick() { super.tick(); openT = (openT + .22f).coerceAtMost(1f); toastT = (toastT - .025f).coerceAtLeast(0f) }

    override fun keyPressed(event: KeyEvent): Boolean {
        // Tab cycles focus over the regions drawn in the last frame. With no focus, indexOfFirst
        // gives -1, so Tab moves to index 0 and Shift+Tab to the last entry. floorMod wraps in
        // both directions: with 5 hits, 4 + 1 gives 0 and 0 - 1 gives 4.
        if (event.key() == GLFW.GLFW_KEY_TAB && hits.isNotEmpty()) {
            val current = hits.indexOfFirst { hit -> keyboardHit.sameAction(hit) }
            val direction = if ((event.modifiers() and GLFW.GLFW_MOD_SHIFT) != 0) -1 else 1
            val next = if (current < 0 && direction < 0) hits.size - 1 else current + direction
            keyboardHit = hits[Math.floorMod(next, hits.size)]; return true
        }
        // Enter or Space fires the focused control only if the last frame drew it again; otherwise
        // the key falls through to the checks below.
        if (event.key() == GLFW.GLFW_KEY_ENTER || event.key() == GLFW.GLFW_KEY_SPACE) {
            val active = hits.firstOrNull { hit -> keyboardHit.sameAction(hit) }
            if (active != null) { activate(active); return true }
        }
        // A Page key scrolls by one page, the list height but at least 42 px, downward for Page
        // Down. The modal ignores these keys.
        if (!confirming && (event.key() == GLFW.GLFW_KEY_PAGE_DOWN || event.key() == GLFW.GLFW_KEY_PAGE_UP)) {
            keyboardHit = null; return scroll.wheel(if (event.key() == GLFW.GLFW_KEY_PAGE_DOWN) -1.0 else 1.0,
                scrollViewport.h.coerceAtLeast(42))
        }
        // Escape closes the modal first. Clearing hits drops the modal's buttons until the next
        // frame redraws the board.
        if (event.key() == GLFW.GLFW_KEY_ESCAPE && confirming) { confirming = false; hits.clear(); keyboardHit = null; return true }
        if (event.key() == GLFW.GLFW_KEY_ESCAPE) { goBack(); return true }
        return super.keyPressed(event)
    }

    override fun onClose() {
        val board = ModMenuStore.board
        // Mode 1 is the payment prompt, and closing the screen answers it with a decline.
        if (board is EconomyTerminalBoard && board.mode == 1) send(ModMenuProtocol.FEATURE_DECLINE)
        super.onClose()
    }

    override fun mouseScrolled(mouseX: Double, mouseY: Double, scrollX: Double, amount: Double): Boolean {
        // The modal swallows the wheel so the list behind it stays still.
        if (confirming) return true
        keyboardHit = null
        // The event is consumed only when the pointer is over the current list and scroll.wheel
        // returns true; otherwise it goes to the default handler.
        if (scrollViewport.contains(mouseX, mouseY) && scroll.wheel(amount)) return true
        return super.mouseScrolled(mouseX, mouseY, scrollX, amount)
    }

    override fun mouseClicked(event: MouseButtonEvent, doubleClick: Boolean): Boolean {
        // Any button other than the primary one goes straight to the default handling.
        if (!HfInput.isPrimaryClick(event.button())) return super.mouseClicked(event, doubleClick)
        keyboardHit = null
        // The back button is checked before anything else, the modal included, and while the modal
        // is up it only closes the modal.
        if (HfUiKit.backRect(frameRect).contains(event.x(), event.y())) {
            if (confirming) confirming = false else goBack(); return true
        }
        // A drag starts only on the scrollbar of the current list, and never while the modal is
        // up.
        if (!confirming && HfUiKit.beginScrollbarDrag(event.x(), event.y(), scrollViewport, scroll)) {
            draggingScroll = true; return true
        }
        if (!viewport.contains(event.x(), event.y())) return super.mouseClicked(event, doubleClick)
        // Clicks outside the content area, or on no region, go to the default handler. lastOrNull
        // picks the region added last, so a control drawn over a card, such as the bottom buttons
        // of the contract list, takes the click.
        val hit = hits.lastOrNull { it.rect.contains(event.x(), event.y()) } ?: return super.mouseClicked(event, doubleClick)
        activate(hit)
        return true
    }

    /**
     * A null focus never matches anything. rect is left out of the comparison on purpose, so the
     * same control is still found after the layout moves it.
     */
    private fun Hit?.sameAction(other: Hit) = this != null && local == other.local &&
        arg == other.arg && action == other.action

    /**
     * The local tags only change screen state. select switches the player or contract and clears
     * the category; category opens the report modal; confirm-report sends the uuid and the
     * category joined by '|'; guide-filter parses arg as the group index; reward stores the
     * preset. Every other tag, such as server, is sent with its own action and arg.
     */
    private fun activate(hit: Hit) {
        keyboardHit = null
        when (hit.local) {
            "select" -> { selected = hit.arg; secondary = ""; confirming = false; if (ModMenuStore.board is ReportBoard) scroll.reset() }
            "category" -> { secondary = hit.arg; confirming = true }
            "confirm-report" -> send(ModMenuProtocol.FEATURE_CONFIRM, "$selected|$secondary")
            "guide-filter" -> { guideFilter = hit.arg.toInt(); scroll.reset() }
            "cancel-modal" -> confirming = false
            "reward" -> rewardPreset = hit.arg
            else -> send(hit.action, hit.arg)
        }
        // The regions of this frame are discarded, and the next draw builds them again from the
        // new state.
        hits.clear()
    }

    override fun mouseDragged(event: MouseButtonEvent, horizontalDelta: Double, verticalDelta: Double): Boolean {
        // While a scrollbar drag is active, every drag event moves the list to follow the
        // pointer's y.
        if (draggingScroll) { HfUiKit.dragScrollbar(event.y(), scrollViewport, scroll); return true }
        return super.mouseDragged(event, horizontalDelta, verticalDelta)
    }

    override fun mouseReleased(event: MouseButtonEvent): Boolean {
        // Releasing any button ends a scrollbar drag.
        draggingScroll = false
        return super.mouseReleased(event)
    }

    /**
     * The action is dropped when the current board is not a PlayerGuiPayload. Otherwise it is sent
     * with the board kind and the revision of the board on screen.
     */
    protected open fun send(action: Int, arg: String = "") {
        val board = ModMenuStore.board as? PlayerGuiPayload ?: return
        HfClientChannel.sendPlayerGuiAction(
            ModMenuStore.boardKind, board.revision, action, arg)
    }

    /**
     * Every frame redoes the layout, the resets and the whole drawing, so the layout follows the
     * window size and the hit list matches what was painted.
     */
    override fun extractRenderState(graphics: GuiGraphicsExtractor, mouseX: Int, mouseY: Int, delta: Float) {
        // Moves the scroll animation forward once per frame, before any list reads scroll.offset.
        scroll.approachFrame()
        extractMenuBackground(graphics)
        // The backdrop is drawn only when a board payload is present.
        when (ModMenuStore.board) {
            is BoardPayload -> HfUiKit.backdrop(graphics, width, height, 198670)
            else -> Unit
        }
        mouseXNow = mouseX
        mouseYNow = mouseY
        // The fade-in alpha follows openT through an ease-out cubic curve.
        val alpha = HfUiAnim.easeOutCubic(openT); val layout = HfScreenLayout.compute(width, height)
        // Per-frame reset. A draw method with a list must set scrollViewport again; otherwise the
        // scrollbar stays hidden and the wheel has no effect.
        frameRect = layout.frame; viewport = layout.content; scrollViewport = HfRect(0, 0, 0, 0); hits.clear(); guideTooltip = ""
        skins.forEach { it.visible = false }
        HfUiKit.frame(graphics, layout.frame, alpha, title(), font)
        // Board drawing is clipped to the content area. The finally block turns clipping off even
        // if a draw method throws.
        if (!viewport.isEmpty) {
            graphics.enableScissor(viewport.x, viewport.y, viewport.right, viewport.bottom)
            try {
                when (val board = ModMenuStore.board) {
                    is GuideBoard -> drawGuide(graphics, board, alpha)
                    is ReportBoard -> drawReport(graphics, board, alpha)
                    is ClanContractsBoard -> drawContracts(graphics, board, alpha)
                    is EconomyTerminalBoard -> drawTerminal(graphics, board, alpha)
                    is ExpeditionBoard -> drawExpedition(graphics, board, alpha)
                    else -> drawOther(graphics, board, alpha)
                }
            } finally {
                graphics.disableScissor()
            }
        }
        // Outlines the focused control with four one-pixel edges in the highlight color.
        hits.firstOrNull { keyboardHit.sameAction(it) }?.let { hit ->
            val color = HfUiAnim.withAlpha(HfUiChrome.TITLE_HOT, alpha)
            graphics.fill(hit.rect.x, hit.rect.y, hit.rect.right, hit.rect.y + 1, color)
            graphics.fill(hit.rect.x, hit.rect.bottom - 1, hit.rect.right, hit.rect.bottom, color)
            graphics.fill(hit.rect.x, hit.rect.y, hit.rect.x + 1, hit.rect.bottom, color)
            graphics.fill(hit.rect.right - 1, hit.rect.y, hit.rect.right, hit.rect.bottom, color)
        }
        if (!scrollViewport.isEmpty) HfUiKit.scrollbar(graphics, scrollViewport, scroll, alpha)
        // Widgets are drawn after the board, then the tooltip and the toast on top of them.
        super.extractRenderState(graphics, mouseX, mouseY, delta)
        if (guideTooltip.isNotBlank()) graphics.setTooltipForNextFrame(font, Component.literal(guideTooltip), mouseX, mouseY)
        // The toast fades only over the last eighth of its time. toastT * 8 stays capped at 1
        // until toastT drops below .125; for example, toastT .0625 gives opacity .5.
        if (toastT > 0f && toast.isNotBlank()) HfUiKit.toast(graphics, font, viewport, toast, (toastT * 8f).coerceAtMost(1f), toastOk)
    }

    /** Draws a board not named above; with none, says whether one is still loading. */
    protected open fun drawOther(graphics: GuiGraphicsExtractor, board: BoardPayload?, alpha: Float) {
        graphics.text(font, if (ModMenuStore.boardLoading) "Загрузка…" else "Нет данных", viewport.x, viewport.y, Obsidian.MUTED, false)
    }

    /**
     * From the guide, back closes the screen. From any other board it runs the guide command
     * through the player's connection instead.
     */
    private fun goBack() {
        confirming = false
        // Leaving a terminal in mode 1 declines the payment, as onClose and "Отмена" do.
        (ModMenuStore.board as? EconomyTerminalBoard)?.let { if (it.mode == 1) send(ModMenuProtocol.FEATURE_DECLINE) }
        if (ModMenuStore.boardKind == ModMenuProtocol.KIND_GUIDE) minecraft.gui.setScreen(null)
        else minecraft.player?.connection?.sendCommand("guide")
    }

    /**
     * Two layouts. In compact mode (the flag is set or the content area is under 520 px wide)
     * everything is stacked and the whole page scrolls. In the wide mode the banner and the cards
     * stay fixed, and only the leader table under them scrolls.
     */
    private fun drawExpedition(graphics: GuiGraphicsExtractor, board: ExpeditionBoard, alpha: Float) {
        val compact = board.compact || viewport.w < 520
        val compactScroll = if (compact) scroll.offset else 0
        // Each leader row takes 28 px, a 24 px card plus a 4 px gap. For example, 5 leaders give
        // 140 px, for a content height of 224 + 140 = 364.
        val leaderHeight = board.leaders.size * 28
        val contentHeight = 224 + leaderHeight
        // Room for the scrollbar is reserved only when the compact page overflows.
        val contentWidth = if (compact && contentHeight > viewport.h) viewport.withoutScrollbar(true).w else viewport.w
        // Phases 0 to 2 each have their own color; any other phase uses the accent color.
        val phaseColor = listOf(0xFF62C370.toInt(), 0xFFE0A84B.toInt(), 0xFFE05260.toInt()).getOrElse(board.phase) { HfUiChrome.ACCENT }
        // In compact mode the banner moves up with the scroll, and everything below it is placed
        // relative to it.
        val banner = HfRect(viewport.x, viewport.y - compactScroll, contentWidth, if (compact) 44 else 58)
        HfUiKit.card(graphics, banner, alpha, danger = board.phase == 2)
        HfUiKit.item(graphics, ModMenuIcons.itemStack(if (board.phase == 2) "minecraft:fire_charge" else "minecraft:recovery_compass"), banner.x + 10, banner.y + 12, alpha, 1.2f)
        val phaseName = listOf("РАЗВЕДКА", "НАПРЯЖЕНИЕ", "КРИТИЧЕСКАЯ ФАЗА").getOrElse(board.phase) { "ЭКСПЕДИЦИЯ" }
        graphics.text(font, phaseName, banner.x + 38, banner.y + 9, HfUiAnim.withAlpha(phaseColor, alpha), false)
        graphics.text(font, "День ${board.day}/${board.totalDays} · ваш вклад ${board.selfScore}", banner.x + 38, banner.y + 25, HfUiAnim.withAlpha(Obsidian.MUTED, alpha), false)

        val gap = 8
        val cardY = banner.bottom + gap
        // In the wide mode the two cards sit side by side, each getting half of the width that
        // remains after the gap.
        val cardWidth = if (compact) contentWidth else (viewport.w - gap) / 2
        progressCard(graphics, HfRect(viewport.x, cardY, cardWidth, 68), "minecraft:diamond_pickaxe", "ОБЩАЯ ЦЕЛЬ", board.objectiveName, board.objectiveCurrent, board.objectiveTarget, board.objectiveComplete, alpha)
        val secondY = if (compact) cardY + 68 + gap else cardY
        val secondX = if (compact) viewport.x else viewport.x + cardWidth + gap
        progressCard(graphics, HfRect(secondX, secondY, cardWidth, 68), "minecraft:writable_book", "ЛИЧНЫЙ КОНТРАКТ", board.personalName.ifBlank { "Контракт появится после входа" }, board.personalCurrent, board.personalTarget, board.personalComplete, alpha)

        val leaderTop = secondY + 68 + 12
        // Compact mode uses the whole content area as the scroll region. The wide mode uses the
        // area below the table title, with its height clamped at 0.
        val leaderViewport = if (compact) viewport else HfRect(viewport.x, leaderTop + 12, viewport.w, (viewport.bottom - leaderTop - 12).coerceAtLeast(0))
        // In compact mode the total runs from the top of the content to the end of the table.
        // leaderTop has already been moved up by compactScroll, so adding compactScroll back keeps
        // the measured height the same at every scroll position.
        val totalHeight = if (compact) leaderTop - viewport.y + 16 + leaderHeight + compactScroll else leaderHeight
        val leaderList = leaderViewport.withoutScrollbar(totalHeight > leaderViewport.h)
        scrollViewport = leaderViewport
        HfUiKit.sectionTitle(graphics, font, "Таблица вклада", leaderList.x, leaderTop, alpha)
        // In the wide mode the rows shift by scroll.offset here. In compact mode they have already
        // shifted through leaderTop.
        var y = leaderTop + 16 - if (compact) 0 else scroll.offset
        if (!leaderList.isEmpty) {
            graphics.enableScissor(leaderList.x, leaderList.y, leaderList.right, leaderList.bottom)
            try {
                board.leaders.forEachIndexed { index, leader ->
                    val row = HfRect(leaderList.x, y, leaderList.w, 24)
                    // Rows outside the clipped table are skipped. y still advances, so the
                    // following rows keep their places.
                    if (row.intersects(leaderList)) {
                        HfUiKit.card(graphics, row, alpha, selected = leader.self)
                        // Lists narrower than 400 px show only the score, without kills and mined
                        // counts.
                        val scoreText = if (leaderList.w < 400) leader.score.toString()
                        else "${leader.score} · ⚔ ${leader.kills} · ⛏ ${leader.mined}"
                        val scoreWidth = font.width(scoreText)
                        // The name is shortened to leave room for the score and 24 px of padding.
                        graphics.text(font, HfUiKit.ellipsize(font, "#${index + 1} ${leader.name}", leaderList.w - scoreWidth - 24), leaderList.x + 7, y + 7, HfUiAnim.withAlpha(Obsidian.TEXT, alpha), false)
                        graphics.text(font, scoreText, leaderList.right - scoreWidth - 8, y + 7, HfUiAnim.withAlpha(if (leader.self) Obsidian.JADE else Obsidian.MUTED, alpha), false)
                    }
                    y += 28
                }
                // With no leaders, a placeholder card takes the place of the rows.
                if (board.leaders.isEmpty()) {
                    val empty = HfRect(leaderList.x, leaderTop + 18, leaderList.w, 48)
                    HfUiKit.card(graphics, empty, alpha)
                    graphics.text(font, "Вклад ещё никто не внёс", leaderList.x + 12, leaderTop + 28, HfUiAnim.withAlpha(Obsidian.TEXT, alpha), false)
                    graphics.text(font, HfUiKit.ellipsize(font, "Добыча и бои в разломе появятся здесь.", leaderList.w - 24), leaderList.x + 12, leaderTop + 44, HfUiAnim.withAlpha(Obsidian.MUTED, alpha), false)
                }
            } finally {
                graphics.disableScissor()
            }
        }
        // The content height and page height are given to the scroll state after drawing. The page
        // height passed is at least 1.
        scroll.update(totalHeight, leaderViewport.h.coerceAtLeast(1))
    }

    /**
     * Draws one goal card; the card is drawn as selected when done is true.
     */
    private fun progressCard(graphics: GuiGraphicsExtractor, rect: HfRect, icon: String, title: String, description: String, current: Int, target: Int, done: Boolean, alpha: Float) {
        HfUiKit.card(graphics, rect, alpha, selected = done)
        HfUiKit.item(graphics, ModMenuIcons.itemStack(icon), rect.x + 8, rect.y + 11, alpha, 1.15f)
        HfUiKit.sectionTitle(graphics, font, title, rect.x + 34, rect.y + 7, alpha)
        graphics.text(font, HfUiKit.ellipsize(font, description, rect.w - 42), rect.x + 34, rect.y + 23, HfUiAnim.withAlpha(Obsidian.TEXT, alpha), false)
        // The ratio is 0 when target is 0 or negative, otherwise current / target; for example, 30
        // of 120 gives .25. Values above 1 are passed on as they are.
        val ratio = if (target <= 0) 0f else current.toFloat() / target
        HfUiKit.progress(graphics, HfRect(rect.x + 34, rect.y + 42, rect.w - 42, 7), ratio, alpha)
        graphics.text(font, if (done) "Выполнено" else "$current/$target", rect.x + 34, rect.y + 53, HfUiAnim.withAlpha(Obsidian.MUTED, alpha), false)
    }

    /**
     * Draws a hero card, four filter tabs, and then a grid of section cards that scrolls under the
     * tabs.
     */
    private fun drawGuide(g: GuiGraphicsExtractor, board: GuideBoard, alpha: Float) {
        val compact = viewport.h < 270; val heroH = 44
        val hero = HfRect(viewport.x, viewport.y, viewport.w, heroH)
        HfUiKit.card(g, hero, alpha, selected = true)
        HfUiKit.item(g, ModMenuIcons.itemStack(if (board.starter) "minecraft:compass" else "minecraft:written_book"), hero.x + 14, hero.y + 13, alpha, 1.45f)
        val heading = if (board.starter) "ВАША ИСТОРИЯ НАЧИНАЕТСЯ" else "ВАШ СЛЕД В ЭТОМ МИРЕ"
        g.text(font, HfUiKit.ellipsize(font, heading, hero.w - 64), hero.x + 46, hero.y + 10, HfUiAnim.withAlpha(HfUiChrome.TITLE_HOT, alpha), false)
        val subtitle = if (board.starter) board.stepText.ifBlank { board.activeStep } else "Развивайтесь. Объединяйтесь. Исследуйте."
        g.text(font, HfUiKit.ellipsize(font, subtitle, hero.w - 64), hero.x + 46, hero.y + 25, HfUiAnim.withAlpha(Obsidian.MUTED, alpha), false)

        val compactFilters = listOf("Все","Развитие","Мир","Общение")
        // The content width minus 12 px (three 4 px gaps) is split into four tabs; for example,
        // 412 px gives 100 px per tab.
        val filterWidth = (viewport.w - 12) / compactFilters.size
        compactFilters.forEachIndexed { index, label ->
            val rect = HfRect(viewport.x + index * (filterWidth + 4), hero.bottom + 7, filterWidth, 22)
            HfUiKit.button(g, font, rect, label, alpha, hovered(rect), primary = guideFilter == index)
            if (guideFilter == index) g.fill(rect.x + 4, rect.bottom - 2, rect.right - 4, rect.bottom - 1, HfUiAnim.withAlpha(Obsidian.JADE, alpha))
            // The tab's index goes in arg, and activate parses it back with toInt.
            hits.add(Hit(rect, "guide-filter", index.toString()))
        }

        // Filter 0 keeps every section. The others keep the sections whose id guideGroup maps to
        // that number.
        val filteredSections = board.sections.filter { guideFilter == 0 || guideGroup(it.id) == guideFilter }
        val gap = 8; val cardHeight = 58; val stride = cardHeight + gap
        val cardTop = hero.bottom + 37
        val measureViewport = HfRect(viewport.x, cardTop, viewport.w, (viewport.bottom - cardTop).coerceAtLeast(0))
        // The column count follows the width through drawGuideColumnsFor, and the row count rounds
        // up; for example, 7 sections in 2 columns give 4 rows. If the grid, rows * 66 - 8 px
        // tall, overflows, the columns are recounted without the scrollbar lane, which can drop a
        // column, and the rows are counted again.
        var columns = drawGuideColumnsFor(measureViewport.w); var rows = ((filteredSections.size + columns - 1) / columns)
        if (rows * stride - gap > measureViewport.h) {
            columns = drawGuideColumnsFor(measureViewport.withoutScrollbar(true).w)
            rows = (filteredSections.size + columns - 1) / columns
        }
        // Whether to reserve room for the scrollbar is decided from the recounted rows.
        val listViewport = measureViewport.withoutScrollbar(rows * stride - gap > measureViewport.h)
        scrollViewport = measureViewport
        // The card width subtracts 10 px of right padding and one gap between each pair of
        // columns.
        val width = (listViewport.w - 10 - gap * (columns - 1)) / columns
        scroll.update((rows * stride - gap).coerceAtLeast(0), measureViewport.h)
        if (!listViewport.isEmpty) {
            g.enableScissor(listViewport.x, listViewport.y, listViewport.right, listViewport.bottom)
            try {
                filteredSections.forEachIndexed { index, section ->
                    val x = listViewport.x + index % columns * (width + gap); val y = cardTop + index / columns * stride - scroll.offset
                    // Only the visible part of a card is used for hover and for its Hit, so a card
                    // cut off at the edge can't be clicked outside the list.
                    val rect = HfRect(x, y, width, cardHeight); val visible = rect.intersection(listViewport)
                    if (!visible.isEmpty) {
                        val cardHovered = hovered(visible)
                        HfUiKit.card(g, rect, alpha, cardHovered)
                        g.fill(x + 9, y + 10, x + 35, y + 36, HfUiAnim.withAlpha(HfUiChrome.ACCENT, alpha * if (cardHovered) .25f else .12f))
                        HfUiKit.item(g, ModMenuIcons.itemStack(section.iconKey.ifBlank { guideIcon(section.id) }), x + 14, y + 15, alpha, if (cardHovered) 1.2f else 1f)
                        g.text(font, HfUiKit.ellipsize(font, section.title, width - 65), x + 44, y + 12, HfUiAnim.withAlpha(Obsidian.TEXT, alpha), false)
                        HfUiKit.wrapped(g, font, section.description, HfRect(x + 44, y + 28, width - 60, 25), Obsidian.MUTED, alpha, 2)
                        // The tooltip shows the section's command with exactly one leading slash.
                        if (cardHovered && section.command.isNotBlank()) { guideTooltip = "/" + section.command.removePrefix("/") }
                        g.text(font, "›", rect.right - 13, y + 12, HfUiAnim.withAlpha(if (cardHovered) HfUiChrome.TITLE_HOT else HfUiChrome.ACCENT, alpha), false)
                        // The section id goes to send under the server tag with action 0.
                        hits.add(Hit(visible, "server", section.id))
                    }
                }
                if (filteredSections.isEmpty()) g.text(font, "Разделов пока нет", viewport.x + 12, cardTop + 16, HfUiAnim.withAlpha(Obsidian.MUTED, alpha), false)
            } finally {
                g.disableScissor()
            }
        }
    }

    /**
     * Groups 1 and 3 list their ids explicitly, and any other id falls into group 2.
     */
    private fun guideGroup(id: String): Int = when (id) {
        "profile", "achievements", "skills", "cosmetics", "daily", "jobs", "crafts" -> 1
        "chat", "party", "clan", "contracts", "report", "donate" -> 3
        else -> 2
    }

    /**
     * A blank selection shows the grid of players. Otherwise the category list for the chosen
     * player is shown, with the confirm modal drawn over it while confirming.
     */
    private fun drawReport(g: GuiGraphicsExtractor, board: ReportBoard, alpha: Float) {
        if (selected.isBlank()) {
            val players = viewport
            // One column per 112 px, kept between 2 and 6, with rows 100 px tall (a 92 px card
            // plus 8 px). For example, 500 px gives 4 columns, so 9 players need 3 rows, 300 px in
            // all.
            var columns = (players.w / 112).coerceIn(2,6)
            var rows = (board.players.size + columns - 1) / columns
            if (rows * 100 > players.h) {
                columns = (players.withoutScrollbar(true).w / 112).coerceIn(2, 6)
                rows = (board.players.size + columns - 1) / columns
            }
            val listViewport = players.withoutScrollbar(rows * 100 > players.h)
            scrollViewport = players
            val cellWidth = listViewport.w / columns
            if (!listViewport.isEmpty) {
                g.enableScissor(listViewport.x, listViewport.y, listViewport.right, listViewport.bottom)
                try {
                    board.players.forEachIndexed { i, p ->
                        val col = i % columns; val row = i / columns; val x = listViewport.x + col * cellWidth
                        val y = listViewport.y + row * 100 - scroll.offset; val rect = HfRect(x + 2, y, cellWidth - 4, 92)
                        if (rect.intersects(listViewport)) {
                            val visible = rect.intersection(listViewport)
                            HfUiKit.card(g, rect, alpha, hovered(visible))
                            // The skin slot wraps at 12, so players 0 and 12 use the same widget
                            // and slot, which placeSkin overwrites on each draw.
                            placeSkin(g, i % skins.size, p.uuid, x + (cellWidth - 44) / 2, y, 44, 66, listViewport)
                            g.text(font, HfUiKit.ellipsize(font, p.name, cellWidth - 8), x + 4, y + 72, HfUiAnim.withAlpha(Obsidian.TEXT, alpha), false)
                            hits.add(Hit(visible, "select", p.uuid))
                        }
                    }
                } finally {
                    g.disableScissor()
                }
            }
            // The content height counts whole 100 px rows.
            scroll.update(rows * 100, players.h)
            // With no players, a centered notice card of at most 360 px is shown.
            if (board.players.isEmpty()) {
                val width = viewport.w.coerceAtMost(360); val rect = HfRect(viewport.x + (viewport.w - width) / 2, viewport.y + (viewport.h - 92) / 2, width, 92)
                HfUiKit.card(g, rect, alpha); HfUiKit.item(g, ModMenuIcons.itemStack("minecraft:player_head"),
                    rect.x + 18, rect.y + 20, alpha, 1.5f)
                g.text(font, "Некого выбирать", rect.x + 54, rect.y + 18, HfUiAnim.withAlpha(Obsidian.TEXT, alpha), false)
                g.text(font, "Сейчас на сервере нет других игроков.", rect.x + 54, rect.y + 36, HfUiAnim.withAlpha(Obsidian.MUTED, alpha), false)
                g.text(font, "Вернитесь позже или закройте экран.", rect.x + 54, rect.y + 50, HfUiAnim.withAlpha(Obsidian.MUTED, alpha), false)
            }
        } else {
            val player = board.players.firstOrNull { it.uuid == selected }
            // select with an empty arg clears the player and returns to the grid.
            button(g, HfRect(viewport.x, viewport.y, 112, 20), "← Игроки", "select", "")
            g.text(font, "Жалоба на ${player?.name ?: "игрока"}", viewport.x + 124, viewport.y + 7, HfUiAnim.withAlpha(Obsidian.TEXT, alpha), false)
            var columns = if (viewport.w < 520) 1 else 2; val top = viewport.y + 30
            val categoryViewport = HfRect(viewport.x, top, viewport.w, (viewport.bottom - top).coerceAtLeast(0))
            // Two columns from 520 px wide. It falls back to one when the list overflows and the
            // width left after the scrollbar lane is under 520.
            if (((board.categories.size + columns - 1) / columns) * 48 > categoryViewport.h && categoryViewport.withoutScrollbar(true).w < 520) columns = 1
            val listViewport = categoryViewport.withoutScrollbar(((board.categories.size + columns - 1) / columns) * 48 > categoryViewport.h)
            scrollViewport = categoryViewport
            // Columns are separated by 7 px; the category rows are 41 px tall on a 48 px stride.
            val width = (listViewport.w - 7 * (columns - 1)) / columns
            if (!listViewport.isEmpty) {
                g.enableScissor(listViewport.x, listViewport.y, listViewport.right, listViewport.bottom)
                try {
                    board.categories.forEachIndexed { i, c ->
                        val col = i % columns; val row = i / columns; val x = listViewport.x + col * (width + 7)
                        val y = top + row * 48 - scroll.offset; val rect = HfRect(x, y, width, 41); val visible = rect.intersection(listViewport)
                        if (!visible.isEmpty) {
                            HfUiKit.card(g, rect, alpha, hovered(visible), c.id == secondary)
                            g.text(font, HfUiKit.ellipsize(font, c.name, width - 14), x + 7, y + 7, HfUiAnim.withAlpha(Obsidian.TEXT, alpha), false)
                            g.text(font, HfUiKit.ellipsize(font, c.description, width - 14), x + 7, y + 22, HfUiAnim.withAlpha(Obsidian.MUTED, alpha), false)
                            hits.add(Hit(visible, "category", c.id))
                        }
                    }
                } finally {
                    g.disableScissor()
                }
            }
            // The modal is drawn last so it covers the list. drawConfirm clears the list's hits,
            // so only its two buttons respond.
            scroll.update(((board.categories.size + columns - 1) / columns) * 48, categoryViewport.h); if (confirming) return drawConfirm(g,
            "Отправить жалобу?", "Категория: ${board.categories.firstOrNull { it.id == secondary }?.name ?: ""}", alpha, "confirm-report")
        }
    }

    /**
     * The composer takes the place of the list when there are no contracts or when "new" is
     * selected. With contracts present it also gets a button back to the list.
     */
    private fun drawContracts(graphics: GuiGraphicsExtractor, board: ClanContractsBoard, alpha: Float) {
        if (board.contracts.isEmpty() || selected == "new") {
            drawContractComposer(graphics, board, alpha, board.contracts.isEmpty())
            if (board.contracts.isNotEmpty()) button(graphics, HfRect(viewport.x, viewport.bottom - 26, 120, 22), "К списку", "select", "")
            return
        }
        // From 640 px wide, the list takes 56% and a detail panel fills the rest; for example, 800
        // px gives a 448 px list. Narrower screens use the full width and put the action buttons
        // along the bottom.
        val wide = viewport.w >= 640
        val listWidth = if (wide) (viewport.w * .56f).toInt() else viewport.w
        val listViewport = HfRect(viewport.x, viewport.y, listWidth, viewport.h)
        // Each contract takes 58 px, a 52 px card plus a 6 px gap.
        val contentViewport = listViewport.withoutScrollbar(board.contracts.size * 58 > listViewport.h)
        scrollViewport = listViewport
        var y = contentViewport.y - scroll.offset
        if (!contentViewport.isEmpty) {
            graphics.enableScissor(contentViewport.x, contentViewport.y, contentViewport.right, contentViewport.bottom)
            try {
                board.contracts.forEach { contract ->
                    val rect = HfRect(contentViewport.x, y, contentViewport.w, 52); val visible = rect.intersection(contentViewport)
                    if (!visible.isEmpty) {
                        HfUiKit.card(graphics, rect, alpha, hovered(visible), selected == contract.id.toString())
                        HfUiKit.item(graphics, ModMenuIcons.itemStack(contract.material), rect.x + 8, rect.y + 10, alpha)
                        graphics.text(font, "${pretty(contract.material)} ×${contract.amount}", rect.x + 34, rect.y + 8, HfUiAnim.withAlpha(Obsidian.TEXT, alpha), false)
                        graphics.text(font, "${money(contract.reward)} · у вас ${contract.owned}", rect.x + 34, rect.y + 26, HfUiAnim.withAlpha(Obsidian.MUTED, alpha), false)
                        hits.add(Hit(visible, "select", contract.id.toString()))
                    }
                    y += 58
                }
            } finally {
                graphics.disableScissor()
            }
        }
        scroll.update(board.contracts.size * 58, listViewport.h)
        val selectedContract = board.contracts.firstOrNull { it.id.toString() == selected }
        // The detail panel starts 10 px right of the list and runs to the right edge of the
        // viewport.
        if (wide && selectedContract != null) {
            val detail = HfRect(viewport.x + listWidth + 10, viewport.y, viewport.right - (viewport.x + listWidth + 10), viewport.h)
            HfUiKit.card(graphics, detail, alpha, selected = true)
            HfUiKit.item(graphics, ModMenuIcons.itemStack(selectedContract.material), detail.x + 12, detail.y + 14, alpha, 1.4f)
            graphics.text(font, pretty(selectedContract.material), detail.x + 42, detail.y + 14, HfUiAnim.withAlpha(Obsidian.TEXT, alpha), false)
            graphics.text(font, "Нужно ${selectedContract.amount}", detail.x + 12, detail.y + 48, HfUiAnim.withAlpha(Obsidian.MUTED, alpha), false)
            graphics.text(font, "В инвентаре ${selectedContract.owned}", detail.x + 12, detail.y + 64, HfUiAnim.withAlpha(Obsidian.MUTED, alpha), false)
            graphics.text(font, "Награда ${money(selectedContract.reward)}", detail.x + 12, detail.y + 84, HfUiAnim.withAlpha(-13461, alpha), false)
            // button draws this one disabled, with no Hit, when the contract's owned count is
            // below its amount.
            button(graphics, HfRect(detail.x + 12, detail.y + 112, detail.w - 24, 24), "Сдать заказ", "server", selectedContract.id.toString(), ModMenuProtocol.FEATURE_FULFILL, "minecraft:chest")
            // Only members who can manage contracts get the cancel button.
            if (board.canManage) button(graphics, HfRect(detail.x + 12, detail.y + 142, detail.w - 24, 22), "Отменить заказ", "server", selectedContract.id.toString(), ModMenuProtocol.FEATURE_CANCEL, "minecraft:barrier")
        } else if (selectedContract != null && !wide) {
            button(graphics, HfRect(viewport.x, viewport.bottom - 26, (viewport.w - 8) / 2, 22), "Сдать", "server", selectedContract.id.toString(), ModMenuProtocol.FEATURE_FULFILL, "minecraft:chest")
            if (board.canManage) button(graphics, HfRect(viewport.x + viewport.w / 2, viewport.bottom - 26, (viewport.w - 8) / 2, 22), "Отменить", "server", selectedContract.id.toString(), ModMenuProtocol.FEATURE_CANCEL, "minecraft:barrier")
        }
        if (board.canManage && selected == "new") drawContractComposer(graphics, board, alpha, false)
        else if (board.canManage && selectedContract == null) {
            // Managers with no contract selected get a button that selects "new", which brings up
            // the composer in the next frame.
            button(graphics, HfRect(viewport.right - 168, viewport.bottom - 26, 158, 22), "Новый контракт", "select", "new", icon = "minecraft:writable_book")
        }
    }

    /**
     * For managers on screens wide enough, the hand picker sits on the left and the card on the
     * right, at most 440 px wide. Otherwise the card is centered, and the picker goes under it
     * when there is room.
     */
    private fun drawContractComposer(graphics: GuiGraphicsExtractor, board: ClanContractsBoard, alpha: Float, empty: Boolean) {
        val handCell = 20; val handWidth = HfHandPicker.width(handCell)
        val sideWidth = if (board.canManage && viewport.w >= handWidth + 280) handWidth else 0
        // With no side picker, the card is capped at 480 px when the list is empty and otherwise
        // takes the full width.
        val cardWidth = if (sideWidth > 0) (viewport.w - sideWidth - 12).coerceAtMost(440) else viewport.w.coerceAtMost(if (empty) 480 else viewport.w)
        val cardHeight = 196
        val cardX = if (sideWidth > 0) viewport.right - cardWidth else viewport.x + (viewport.w - cardWidth) / 2
        // The card is centered vertically only for an empty list with no side picker, and never
        // placed above the viewport top.
        val cardY = if (empty && sideWidth == 0) viewport.y + ((viewport.h - cardHeight) / 2).coerceAtLeast(0) else viewport.y
        // Each picker slot is registered as a server Hit carrying the slot number and the
        // hand-selection action.
        if (sideWidth > 0) HfHandPicker.draw(graphics, font, viewport.x, viewport.y, handCell, mouseXNow, mouseYNow) { slot, rect ->
            hits.add(Hit(rect, "server", slot.toString(), ModMenuProtocol.FEATURE_HAND))
        }
        val card = HfRect(cardX, cardY, cardWidth, cardHeight)
        HfUiKit.card(graphics, card, alpha, selected = true)
        val heroMaterial = board.handMaterial.ifBlank { "minecraft:writable_book" }
        HfUiKit.item(graphics, ModMenuIcons.itemStack(heroMaterial), cardX + 14, cardY + 14, alpha, 1.3f)
        graphics.text(font, if (empty) "Заказов пока нет" else "Новый контракт", cardX + 44, cardY + 12, HfUiAnim.withAlpha(Obsidian.TEXT, alpha), false)
        // Shows the held material and amount when there is one, and otherwise an instruction that
        // depends on the manage right.
        graphics.text(font, board.handMaterial.ifBlank {
            if (board.canManage) "Выберите ресурс в инвентаре" else "Возьмите ресурс в основную руку"
        }.let { if (board.handMaterial.isNotBlank()) "${pretty(board.handMaterial)} ×${board.handAmount}" else it }, cardX + 44, cardY + 28, HfUiAnim.withAlpha(Obsidian.MUTED, alpha), false)
        // Members who can't manage see only a note, and no preset or create buttons are drawn.
        if (!board.canManage) {
            graphics.text(font, "Создавать заказы могут офицеры клана.", cardX + 14, cardY + 64, HfUiAnim.withAlpha(Obsidian.MUTED, alpha), false); return
        }
        graphics.text(font, "Награда из казны", cardX + 14, cardY + 58, HfUiAnim.withAlpha(Obsidian.TEXT, alpha), false)
        // At most six presets, two per row on a 26 px stride; for example, index 3 lands in column
        // 1, row 1.
        board.rewardPresets.take(6).forEachIndexed { index, reward ->
            val width = (cardWidth - 28 - 8) / 2
            val rect = HfRect(cardX + 14 + index % 2 * (width + 8), cardY + 76 + index / 2 * 26, width, 22)
            val activeReward = rewardPreset == reward.toString()
            button(graphics, rect, if (activeReward) "• ${money(reward)}" else money(reward), "reward", reward.toString())
        }
        // The create button appears only after a preset is chosen, and it sends that preset as its
        // arg.
        if (rewardPreset.toLongOrNull() != null) {
            button(graphics, HfRect(cardX + 14, cardY + 160, cardWidth - 28, 24), "Создать контракт", "server", rewardPreset, ModMenuProtocol.FEATURE_CREATE, "minecraft:writable_book")
        }
        if (sideWidth == 0) {
            val gridTop = cardY + cardHeight + 10
            // The picker under the card is drawn only if it fits above the viewport bottom with a
            // 4 px margin.
            if (gridTop + HfHandPicker.height(handCell) <= viewport.bottom - 4) {
                HfHandPicker.draw(graphics, font, cardX, gridTop, handCell, mouseXNow, mouseYNow) { slot, rect ->
                    hits.add(Hit(rect, "server", slot.toString(), ModMenuProtocol.FEATURE_HAND))
                }
            }
        }
    }

    /**
     * A centered box at most 430 px wide, 184 px tall in setup mode 0 and 142 px in the payment
     * mode, clipped to the bottom of the content area.
     */
    private fun drawTerminal(g: GuiGraphicsExtractor, board: EconomyTerminalBoard, alpha: Float) {
        val width = viewport.w.coerceAtMost(430); val x = viewport.x + (viewport.w - width) / 2; val boxY = viewport.y + 8; val box = HfRect(x, boxY, width,
        Math.min(if (board.mode == 0) 184 else 142, viewport.bottom - boxY))
        HfUiKit.card(g, box, alpha, selected = true)
        g.text(font, if (board.mode == 0) "НАСТРОЙКА ТЕРМИНАЛА" else "ПОДТВЕРЖДЕНИЕ ПЛАТЕЖА", x + 12, box.y + 12, HfUiAnim.withAlpha(Obsidian.TEXT, alpha), false)
        g.text(font, "Комиссия: ${money(board.fee)}", x + 12, box.y + 35, HfUiAnim.withAlpha(Obsidian.TEXT, alpha), false)
        g.text(font, "Баланс: ${money(board.balance)}", x + 12, box.y + 51, HfUiAnim.withAlpha(Obsidian.MUTED, alpha), false)
        g.text(font, "Вход ${board.inputFace}  →  выход ${board.outputFace}", x + 12, box.y + 67, HfUiAnim.withAlpha(Obsidian.MUTED, alpha), false)
        if (board.mode == 0) {
            // Six step buttons in a 3 by 2 grid. arg carries the signed delta, and the action code
            // is decrement for negative steps and increment for positive ones.
            listOf(-1000,-100,-10,10,100,1000).forEachIndexed { i, delta ->
                val rect = HfRect(x + 12 + i % 3 * ((width - 32) / 3 + 4), box.y + 91 + i / 3 * 25, (width - 32) / 3, 21)
                button(g, rect, if (delta > 0) "+$delta" else delta.toString(), "server", delta.toString(),
                    if (delta < 0) ModMenuProtocol.FEATURE_DECREMENT else ModMenuProtocol.FEATURE_INCREMENT)
            }
            button(g, HfRect(x + 12, box.y + 146, width - 24, 22), "Повернуть направление", "server", action = ModMenuProtocol.FEATURE_ROTATE)
        } else {
            g.text(font, "Списать средства и подать сигнал?", x + 12, box.y + 88, HfUiAnim.withAlpha(Obsidian.MUTED, alpha), false)
            // button draws the pay button disabled, with no Hit, while the balance is below the
            // fee.
            button(g, HfRect(x + 12, box.y + 108, (width - 30) / 2, 22), "Оплатить", "server", action = ModMenuProtocol.FEATURE_CONFIRM, icon = "minecraft:gold_ingot")
            button(g, HfRect(x + 18 + (width - 30) / 2, box.y + 108, (width - 30) / 2, 22), "Отмена", "server", action = ModMenuProtocol.FEATURE_DECLINE, icon = "minecraft:barrier")
        }
    }
    /**
     * Clears hits and scrollViewport so the list behind the modal can't be clicked or scrolled. It
     * dims the content and centers a card of at most 300 by 108 px.
     */
    private fun drawConfirm(g: GuiGraphicsExtractor, title: String, body: String, alpha: Float, confirm: String) {
        hits.clear(); scrollViewport = HfRect(0, 0, 0, 0); val width = Math.min(300, viewport.w); val height = Math.min(108, viewport.h)
        val rect = HfRect(viewport.x + (viewport.w - width) / 2, viewport.y + (viewport.h - height) / 2, width, height)
        g.fill(viewport.x, viewport.y, viewport.right, viewport.bottom, HfUiAnim.withAlpha(0xB0000000.toInt(), alpha))
        HfUiKit.card(g, rect, alpha, selected = true)
        g.text(font, title, rect.x + 12, rect.y + 13, HfUiAnim.withAlpha(Obsidian.TEXT, alpha), false)
        g.text(font, HfUiKit.ellipsize(font, body, rect.w - 24), rect.x + 12, rect.y + 34, HfUiAnim.withAlpha(Obsidian.MUTED, alpha), false)
        // The two buttons share the card width minus 30 px of padding, and each is at least 1 px
        // wide.
        val buttonWidth = ((rect.w - 30) / 2).coerceAtLeast(1)
        button(g, HfRect(rect.x + 12, rect.bottom - 34, buttonWidth, 22), "Отправить", confirm, icon = "minecraft:bell")
        button(g, HfRect(rect.x + 18 + buttonWidth, rect.bottom - 34, buttonWidth, 22), "Отмена", "cancel-modal")
    }

    /**
     * Does nothing when no part of the control lies in the viewport, and uses the visible part as
     * its Hit. A pay button with too small a balance, or a fulfil button whose contract is missing
     * or short of items, is drawn disabled with a shortage label and adds no Hit.
     */
    protected fun button(g: GuiGraphicsExtractor, rect: HfRect, label: String, local: String, arg: String = "", action: Int = 0, icon: String = "") {
        val visible = rect.intersection(viewport); if (visible.isEmpty) return
        val hasIcon = icon.isNotBlank() && rect.h >= 16
        val enabled = when (val board = ModMenuStore.board) {
            is EconomyTerminalBoard -> action != ModMenuProtocol.FEATURE_CONFIRM || board.balance >= board.fee
            is ClanContractsBoard -> if (action != ModMenuProtocol.FEATURE_FULFILL) true else
                board.contracts.firstOrNull { it.id.toString() == arg }?.let { it.owned >= it.amount } ?: false
            else -> true
        }
        val shown = if (enabled) label else if (ModMenuStore.board is EconomyTerminalBoard) "Не хватает монет" else "Не хватает ресурсов"
        // Clips the control to the viewport while it is drawn.
        if (!viewport.isEmpty) {
            g.enableScissor(viewport.x, viewport.y, viewport.right, viewport.bottom)
            try {
                // A button counts as primary when it carries an action or its tag contains
                // confirm. It counts as danger for the cancel action and for confirm-report.
                HfUiKit.button(g, font, rect, shown, 1f, hovered(visible), enabled, primary =
                action != 0 || local.contains("confirm"), danger = action == ModMenuProtocol.FEATURE_CANCEL || local == "confirm-report",
                    indent = if (hasIcon) 16 else 0)
                // The icon is dimmed to .4 when the button is disabled.
                if (hasIcon) HfUiKit.item(g, ModMenuIcons.itemStack(icon), rect.x + 3, rect.y + (rect.h - 16) / 2, if (enabled) 1f else .4f)
            } finally {
                g.disableScissor()
            }
        }
        if (enabled) hits.add(Hit(visible, local, arg, action))
    }

    /**
     * Skips a slot out of range and a box that misses the clip. It writes the uuid first so the
     * skin supplier reads it, draws the widget directly in the given box, and then hides it again
     * so the screen's widget pass does not draw it a second time.
     */
    protected fun placeSkin(g: GuiGraphicsExtractor, index: Int, uuid: String, x: Int, y: Int, width: Int, height: Int, clip: HfRect) {
        if (index !in skins.indices) return
        val rect = HfRect(x, y, width, height)
        if (!rect.intersects(clip)) return
        skinIds[index] = uuid
        val widget = skins[index]
        widget.visible = true; widget.x = x; widget.y = y; widget.setWidth(width); widget.setHeight(height)
        widget.extractRenderState(g, mouseXNow, mouseYNow, 0f); widget.visible = false
    }

    /**
     * The pointer must be inside both the rect and the viewport, so controls that stick out of the
     * list don't light up.
     */
    protected fun hovered(rect: HfRect) = rect.contains(mouseXNow, mouseYNow) && viewport.contains(mouseXNow, mouseYNow)
    /**
     * Drops the namespace, lower-cases the rest, turns underscores into spaces and capitalizes the
     * first letter; for example, minecraft:iron_ingot becomes Iron ingot.
     */
    private fun pretty(raw: String) = raw.substringAfter(':').lowercase(Locale.ROOT).replace('_', ' ')
        .replaceFirstChar { it.uppercase(Locale.ROOT) }
    /**
     * Formats the number with the default locale's grouping and turns commas into spaces; with a
     * comma-grouping locale, 1234567 becomes "1 234 567 мон.".
     */
    private fun money(value: Long) = "${String.format("%,d", value).replace(',', ' ')} мон."
    private fun guideIcon(id: String) = when(id){
        "profile" -> "minecraft:player_head"
        "achievements" -> "minecraft:nether_star"
        "skills" -> "minecraft:experience_bottle"
        "cosmetics" -> "minecraft:leather_helmet"
        "jobs" -> "minecraft:iron_pickaxe"
        "crafts" -> "minecraft:crafting_table"
        "auction" -> "minecraft:chest"
        "exchange" -> "minecraft:emerald"
        "expeditions" -> "minecraft:recovery_compass"
        "daily" -> "minecraft:clock"
        "contracts" -> "minecraft:writable_book"
        "report" -> "minecraft:bell"
        "party" -> "minecraft:campfire"
        "clan" -> "minecraft:white_banner"
        else -> "minecraft:book"
    }

    /**
     * For example, a width of 600 gives 2 columns and 760 gives 3.
     */
    private fun drawGuideColumnsFor(width: Int): Int = when {
        width < 440 -> 1
        width < 760 -> 2
        else -> 3
    }
    /**
     * The title depends on the board kind, and any kind not listed falls back to the default
     * title.
     */
    protected open fun title() = when (ModMenuStore.boardKind) {
        ModMenuProtocol.KIND_EXPEDITION -> "Полевой планшет"
        ModMenuProtocol.KIND_GUIDE -> "Хроники"
        ModMenuProtocol.KIND_REPORT -> "Жалоба"
        ModMenuProtocol.KIND_CLAN_CONTRACTS -> "Клановые контракты"
        ModMenuProtocol.KIND_ECONOMY_TERMINAL -> "Экономический терминал"
        else -> "Horizon Frontier"
    }
}
