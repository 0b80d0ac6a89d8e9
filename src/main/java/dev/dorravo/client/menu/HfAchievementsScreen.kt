/*
 * Presents the achievement and title catalogs held in ModMenuStore as a three-pane screen: a
 * category column, an entry list and a detail pane. The list can be drawn as rows, as a card grid,
 * or as a pannable, zoomable graph. init computes pane geometry, with overrides below widths of
 * 760 and 480, where the page field decides which single pane or pair of panes is shown.
 * rebuildRows turns the current tab's catalog into Row values filtered by category, status filter
 * and search text, then resets the scroll bounds. Input handlers change selection and scroll and
 * call rebuildRows and rebuildActionButtons. tick runs the open and close fades, and
 * extractRenderState advances time-based motion before drawing everything. Equip and unequip
 * requests go out through HfClientChannel, and onActionResult is expected to report back to clear
 * the pending flag.
 */
package dev.dorravo.client.menu

import dev.dorravo.client.hud.HfChipButton
import dev.dorravo.client.hud.HfUiAnim
import dev.dorravo.client.hud.HfUiChrome
import dev.dorravo.client.input.HfInput
import dev.dorravo.client.network.HfClientChannel
import dev.dorravo.client.ui.HfFocusNavigation
import dev.dorravo.client.ui.HfLayoutMath
import dev.dorravo.client.ui.HfRect
import dev.dorravo.client.ui.HfScrollState
import dev.dorravo.client.ui.HfUiKit

import kotlin.math.abs
import kotlin.math.sin

import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphicsExtractor
import net.minecraft.client.gui.components.EditBox
import net.minecraft.client.gui.screens.Screen
import net.minecraft.client.input.KeyEvent
import net.minecraft.client.input.MouseButtonEvent
import net.minecraft.client.resources.sounds.SimpleSoundInstance
import net.minecraft.network.chat.Component
import net.minecraft.sounds.SoundEvents
import net.minecraft.world.item.ItemStack

import org.lwjgl.glfw.GLFW

class HfAchievementsScreen : Screen(Component.literal("Достижения")) {

	/**
	 * Seeded from the store here and read from it again on every init, so a tab chosen through
	 * switchTab survives re-layouts.
	 */
	private var tab: ModMenuTab = ModMenuStore.tab
	private var filter = AchFilter.ALL
	private var viewMode = ModViewMode.LIST
	/**
	 * A null value makes buildAchievementRows or buildTitleRows pick the catalog's first category
	 * and write it back.
	 */
	private var categoryId: String? = null
	private var searchQuery = ""
	/**
	 * rebuildRows replaces this with the first row's id whenever it no longer names a row, so it
	 * is null only when the row list is empty.
	 */
	private var selectedId: String? = null

	private lateinit var searchBox: EditBox
	private var equipButton: HfChipButton? = null
	private var unequipButton: HfChipButton? = null

	/**
	 * Holds "list", "categories" or "detail". It only matters below a width of 760; at that width
	 * and above, all three show* properties are true regardless of its value.
	 */
	private var page = "list"
	/**
	 * Only the very first init may force the categories page on a narrow screen. Later re-inits
	 * keep whatever page the user navigated to.
	 */
	private var firstLayout = true
	private var panelX0 = 0
	private var panelY0 = 0
	private var panelX1 = 0
	private var panelY1 = 0
	private var catX0 = 0
	private var catX1 = 0
	private var listX0 = 0
	private var listX1 = 0
	private var detailX0 = 0
	private var detailX1 = 0
	private var filterRowY = 0
	/**
	 * Left and right bounds for the filter chip grid. They match the category column on wide
	 * layouts and span the whole panel on narrow ones.
	 */
	private var headerCatX0 = 0
	private var headerCatX1 = 0

	/**
	 * drawDetail temporarily shifts this by the detail scroll offset while detail content is
	 * drawn, then restores it. Any code that reads it mid-draw sees the shifted value.
	 */
	private var contentTop = 0
	private var contentBottom = 0
	private val detailScroll = HfScrollState()
	/**
	 * Bottom y of the last detail line drawn, written by the detail drawers and used to size the
	 * detail scroll range.
	 */
	private var detailEnd = 0
	/**
	 * The entry whose detail is currently laid out. When selection moves to a different entry,
	 * drawDetail resets the detail scroll to the top.
	 */
	private var detailId: String? = null
	/**
	 * The last store focus id that was applied, so the same id is not applied again on later
	 * catalog updates.
	 */
	private var consumedFocus = ""
	/**
	 * Tracks which FocusAction id keyboard navigation currently points at. Its ids come from
	 * focusActions, which is rebuilt from live geometry.
	 */
	private val navigation = HfFocusNavigation()

	/**
	 * Open progress in the range 0 to 1. It gains 0.24 per tick, so it is capped at 1 on the fifth
	 * tick (4 × 0.24 = 0.96, then 1.2 is capped).
	 */
	private var openT = 0f
	private var closing = false
	/**
	 * Close progress. It gains 0.34 per tick, so the screen is dismissed on the third tick after
	 * closing starts (3 × 0.34 = 1.02, capped to 1).
	 */
	private var closeT = 0f
	/**
	 * Nanosecond timestamp of the previous rendered frame. Per-frame motion uses wall-clock time
	 * rather than ticks.
	 */
	private var lastFrameNs = 0L
	/**
	 * Shared fade factor applied to vanilla widgets. It is recomputed each tick from openT or
	 * closeT.
	 */
	private var widgetFade = 0f

	private val listScrollState = HfScrollState()
	private val catScrollState = HfScrollState()
	private var draggingListScroll = false
	private var draggingCatScroll = false
	/**
	 * Horizontal graph pan in screen pixels. It is always clamped to the range 0 to maxWebPanX.
	 */
	private var webPanX = 0
	/**
	 * Vertical graph pan. It mirrors listScrollState's offset, so the list scrollbar, the wheel
	 * and dragging all move the graph vertically.
	 */
	private var webPanY = 0
	private var webZoom = 1f
	private var webDragging = false
	private var webDragLastX = 0
	private var webDragLastY = 0
	/**
	 * Node positions, edges and extent for graph mode. It is null unless the achievements tab is
	 * in graph mode.
	 */
	private var webLayout: ModAchievementGraphLayout.Result? = null
	private var modeBtnX0 = 0
	private var modeBtnY0 = 0
	private var modeBtnX1 = 0
	private var modeBtnY1 = 0
	private var compactChrome = false

	/**
	 * Example: at width 600, categories show on the list and categories pages but not on the
	 * detail page. Below 480 they show only on the categories page.
	 */
	private val showCategories: Boolean
		get() = width >= 760 || page != "detail" && (width >= 480 || page == "categories")
	private val showList: Boolean
		get() = width >= 760 || page == "list"
	private val showDetail: Boolean
		get() = width >= 760 || page == "detail"

	/**
	 * Writing this jumps the list scroll straight to the value, while reading it returns the
	 * current offset.
	 */
	private var scroll: Int
		get() = listScrollState.offset
		set(value) {
			listScrollState.snap(value)
		}
	/**
	 * Writing this sets the scroll limit on the shared state, which also pulls the current offset
	 * back inside the new range.
	 */
	private var maxScroll: Int
		get() = listScrollState.max
		set(value) {
			listScrollState.clamp(value)
		}

	private var catScroll: Int
		get() = catScrollState.offset
		set(value) {
			catScrollState.snap(value)
		}
	private var maxCatScroll: Int
		get() = catScrollState.max
		set(value) {
			catScrollState.clamp(value)
		}
	/**
	 * Stagger clock for row entrance, from 0 to 1. It restarts when rows are rebuilt with
	 * animation.
	 */
	private var listAppearT = 0f
	/**
	 * Vertical slide-in amount, from 1 to 0. It is scaled by 8 px in drawing and in hit testing.
	 */
	private var listSlide = 0f
	/**
	 * Detail pane fade, from 0 to 1. It restarts on each new selection.
	 */
	private var cardFade = 1f
	/**
	 * Animated detail progress bar value. It chases the selected entry's progress each frame.
	 */
	private var cardProgressAnim = 0f
	private var selectedIndicatorY = 0f
	private var shimmerT = 0f
	private var flashSuccess = 0f
	private var flashError = 0f
	/**
	 * True between sending an equip or unequip request and receiving onActionResult. While set,
	 * further requests are ignored.
	 */
	private var pendingEquip = false
	private var statusToast = ""
	/**
	 * Seconds left to show the status toast. The toast is fully opaque until its last second and
	 * then fades with the remaining time.
	 */
	private var statusToastT = 0f
	private var statusToastOk = true

	/**
	 * Index of the row under the cursor, or -1. It is recomputed every frame by advanceMotion.
	 */
	private var rowHoverIndex = -1
	/**
	 * Per-row hover and click-punch animation values, limited to the first 128 row indices. Rows
	 * past that read 0 through getOrElse and are never punched.
	 */
	private val rowHover = FloatArray(128)
	private val rowPunch = FloatArray(128)
	private var rows: List<Row> = emptyList()

	/**
	 * One shape shared by both tabs. Title rows fill it with fixed rarity and completion values,
	 * and achievement rows always have no glyph and are never equipped.
	 */
	private data class Row(
		val id: String,
		val title: String,
		val subtitle: String,
		val iconKey: String,
		val glyphCodepoint: Int,
		val rarity: Int,
		val progress: Float,
		val completed: Boolean,
		val locked: Boolean,
		val equipped: Boolean
	)

	/**
	 * Runs on first open and on every resize or page change. It rebuilds all geometry and widgets
	 * while keeping selection, filters, scroll and open progress.
	 */
	override fun init() {
		if (firstLayout) {
			firstLayout = false
			if (width < 480) page = "categories"
		}
		// At widths of 480 and above, the categories page does not exist on its own, so it is
		// folded into the list page.
		if (width >= 480 && page == "categories") page = "list"
		// Removes the previous search box and action buttons before new ones are added below.
		clearWidgets()
		closing = false
		closeT = 0f
		// openT is kept across re-inits so that page switches do not replay the open fade. Only a
		// practically zero value is snapped to exactly 0.
		if (openT < 0.01f) openT = 0f
		lastFrameNs = System.nanoTime()

		val layout = ModMenuLayout.compute(width, height, 2)
		panelX0 = layout.panelX0
		panelY0 = layout.panelY0
		panelX1 = layout.panelX1
		panelY1 = layout.panelY1
		catX0 = layout.catX0
		catX1 = layout.catX1
		listX0 = layout.listX0
		listX1 = layout.listX1
		detailX0 = layout.detailX0
		detailX1 = layout.detailX1
		filterRowY = layout.filterRowY
		contentTop = layout.contentTop
		contentBottom = layout.contentBottom
		modeBtnX0 = layout.modeBtnX0
		modeBtnY0 = layout.modeBtnY0
		modeBtnX1 = layout.modeBtnX1
		modeBtnY1 = layout.modeBtnY1
		compactChrome = layout.compactChrome
		headerCatX0 = catX0
		headerCatX1 = catX1

		// Narrow override. Example: at width 600 the category column is 140 px wide and the list
		// starts 8 px to its right. Below 480, the list occupies the same span as the categories,
		// since only one of them shows at a time.
		if (width < 760) {
			catX0 = panelX0 + 10
			catX1 = if (width < 480) panelX1 - 10 else catX0 + 140
			listX0 = if (width < 480) catX0 else catX1 + 8
			listX1 = panelX1 - 10
			detailX0 = panelX0 + 10
			detailX1 = panelX1 - 10
			filterRowY = panelY0 + 64
			headerCatX0 = panelX0 + 10
			headerCatX1 = panelX1 - 10
			contentTop = filterRowY + 42
			modeBtnX1 = panelX1 - 10
			modeBtnX0 = modeBtnX1 - 82
			modeBtnY0 = panelY0 + 44
			modeBtnY1 = modeBtnY0 + 16
		}

		// A fresh EditBox is created on each init. Copying searchQuery back into it keeps the
		// typed text across re-layouts.
		searchBox = EditBox(font, layout.searchX, layout.searchY, layout.searchW, 16, Component.literal("Поиск"))
		// On narrow screens the search box sits left of the mode button on the same row, leaving a
		// 4 px gap before the button.
		if (width < 760) {
			searchBox.x = panelX0 + 10
			searchBox.y = modeBtnY0
			searchBox.width = modeBtnX0 - panelX0 - 14
		}
		searchBox.value = searchQuery
		searchBox.setMaxLength(64)
		searchBox.setHint(Component.literal("Поиск…"))
		// Every edit re-filters immediately with the entrance animation. The query is trimmed, so
		// surrounding spaces never affect matching.
		searchBox.setResponder { text ->
			searchQuery = text.trim()
			rebuildRows(animate = true)
		}
		addRenderableWidget(searchBox)

		tab = ModMenuStore.tab
		applyFocusFromStore()
		// The rows must exist before rebuildActionButtons, which looks up the selected title.
		rebuildRows(animate = false)
		rebuildActionButtons()
		widgetFade = 0f
	}

	/**
	 * Entry point used when the store's catalogs change. Ignored once closing has begun, because
	 * widgets are being hidden.
	 */
	fun onCatalogUpdated() {
		if (closing) return
		applyFocusFromStore()
		rebuildRows(animate = true)
		rebuildActionButtons()
	}

	/**
	 * Clears the pending flag first, so the rebuilt buttons show their normal labels. Both
	 * outcomes rebuild rows, so the equipped markers reread the store. A blank failure message
	 * falls back to a default text.
	 */
	fun onActionResult(ok: Boolean, equippedId: String, message: String) {
		pendingEquip = false
		if (ok) {
			flashSuccess = 1f
			playXp()
			statusToast = message
			statusToastOk = true
			statusToastT = 1.8f
			rebuildRows(animate = false)
			rebuildActionButtons()
		} else {
			flashError = 1f
			statusToast = message.ifBlank { "Не удалось" }
			statusToastOk = false
			statusToastT = 1.8f
			rebuildRows(animate = false)
			rebuildActionButtons()
		}
	}

	/**
	 * A focus id from the store is applied once, when it first matches a loaded category or entry;
	 * consumedFocus stops the same id from overriding the user's later choices. Ids are checked in
	 * this order: achievement categories, achievement entries, title categories, title entries.
	 * The tab itself is not changed here.
	 */
	private fun applyFocusFromStore() {
		val focus = ModMenuStore.focusId
		if (focus.isBlank() || focus == consumedFocus) return
		val achievements = ModMenuStore.achievements
		if (achievements != null && achievements.categories.any { it.id == focus }) {
			categoryId = focus
			consumedFocus = focus
			return
		}
		if (achievements != null && achievements.entries.any { it.id == focus }) {
			// first is guaranteed to find a match here, because the any check just above succeeded
			// on the same predicate.
			val entry = achievements.entries.first { it.id == focus }
			categoryId = entry.categoryId
			selectedId = entry.id
			consumedFocus = focus
			return
		}
		val titles = ModMenuStore.titles
		if (titles != null && titles.categories.any { it.id == focus }) {
			categoryId = focus
			consumedFocus = focus
			return
		}
		if (titles != null && titles.entries.any { it.id == focus }) {
			val entry = titles.entries.first { it.id == focus }
			categoryId = entry.categoryId
			selectedId = entry.id
			consumedFocus = focus
		}
	}

	/**
	 * Graph mode exists only for achievements. On the titles tab a stored graph choice is shown as
	 * a list.
	 */
	private fun effectiveViewMode(): ModViewMode =
		if (tab == ModMenuTab.TITLES && viewMode == ModViewMode.WEB) ModViewMode.LIST else viewMode

	private fun availableViewModes(): List<ModViewMode> =
		if (tab == ModMenuTab.TITLES) listOf(ModViewMode.LIST, ModViewMode.CARDS) else ModViewMode.entries.toList()

	/**
	 * Steps to the next mode the current tab allows, wrapping to the first. On titles this toggles
	 * between list and cards. An unknown current mode counts as index 0.
	 */
	private fun cycleViewMode(): ModViewMode {
		val modes = availableViewModes()
		val index = modes.indexOf(effectiveViewMode()).coerceAtLeast(0)
		return modes[(index + 1) % modes.size]
	}

	/**
	 * Rebuilds rows from the store, re-picks the selection, rebuilds the graph layout, then
	 * recomputes every scroll bound. The bounds must follow the rows because they depend on the
	 * row count.
	 */
	private fun rebuildRows(animate: Boolean) {
		rows = when (tab) {
			ModMenuTab.ACHIEVEMENTS -> buildAchievementRows()
			ModMenuTab.TITLES -> buildTitleRows()
		}
		// Keeps the selection if it is still in the filtered rows; otherwise it moves to the first
		// row, or to null when there are no rows.
		if (selectedId == null || rows.none { it.id == selectedId }) selectedId = rows.firstOrNull()?.id
		// The graph is laid out only from entries that survived filtering and search, so hidden
		// achievements never become nodes or edge endpoints.
		webLayout = if (tab == ModMenuTab.ACHIEVEMENTS && viewMode == ModViewMode.WEB) {
			val entries = ModMenuStore.achievements?.entries.orEmpty()
				.filter { entry -> rows.any { it.id == entry.id } }
			ModAchievementGraphLayout.layout(entries)
		} else null
		// Example: 12 list rows give contentH 480. With a 300 px viewport, maxScroll is 180. For
		// cards, 7 rows in 3 columns make 3 card rows, giving 156 px.
		val viewH = (contentBottom - contentTop).coerceAtLeast(1)
		val contentH = when (effectiveViewMode()) {
			ModViewMode.LIST -> rows.size * ROW_H
			ModViewMode.CARDS -> {
				val cols = cardColumns()
				((rows.size + cols - 1) / cols) * CARD_H
			}
			ModViewMode.WEB -> webLayout?.height ?: 0
		}
		// Graph mode scrolls over the zoomed layout height plus a 48 px margin, so the bottom
		// nodes can be pulled above the legend.
		maxScroll = if (effectiveViewMode() == ModViewMode.WEB) {
			((webLayout?.height ?: 0) * webZoom).toInt().let { (it - viewH + 48).coerceAtLeast(0) }
		} else {
			(contentH - viewH).coerceAtLeast(0)
		}
		// When cards overflow, the grid height is recomputed from the list width minus 12, with
		// the same column rules as cardColumns.
		if (viewMode == ModViewMode.CARDS && maxScroll > 0) {
			// grid height
			val cols = HfLayoutMath.gridColumns((listX1 - listX0 - 12).coerceAtLeast(1), 2, 80, 6)
			val rowsPx = ((rows.size + cols - 1) / cols) * CARD_H
			maxScroll = (rowsPx - viewH).coerceAtLeast(0)
		}
		// Keeps the graph's vertical pan equal to the freshly clamped list offset.
		if (effectiveViewMode() == ModViewMode.WEB) {
			webPanY = scroll
			clampWebPan()
		}
		val cats = currentCategories()
		// Example: 10 categories of 32 px in a 200 px viewport give a maximum category scroll of
		// 120.
		maxCatScroll = (cats.size * CAT_H - viewH).coerceAtLeast(0)
		if (animate) {
			listAppearT = 0f
			listSlide = 1f
			cardFade = 0f
			cardProgressAnim = 0f
			if (effectiveViewMode() == ModViewMode.WEB) {
				webPanX = 0
				webPanY = 0
				scroll = 0
				val layout = webLayout
				val viewW = (listX1 - listX0 - 24).coerceAtLeast(1)
				val viewHeight = (contentBottom - contentTop - 24).coerceAtLeast(1)
				// Fits the graph into the viewport and shrinks it by 6 %. Example: a view of 400
				// by 300 and a layout of 800 by 300 give min(0.5, 1.0) × 0.94 = 0.47, which is
				// then raised to the 0.55 minimum.
				webZoom = if (layout == null) 1f else minOf(viewW / layout.width.toFloat(), viewHeight / layout.height.toFloat()) * 0.94f
				webZoom = webZoom.coerceIn(WEB_ZOOM_MIN, 1f)
				// The scroll bound is recomputed with the new zoom, since the earlier value used
				// the zoom from before the fit.
				maxScroll = (webContentHeight() - (contentBottom - contentTop) + 48).coerceAtLeast(0)
				clampWebPan()
			}
		}
		// Brings the selection into view after the new bounds apply.
		ensureSelectedVisible()
	}

	private fun webContentWidth(): Int = ((webLayout?.width ?: 0) * webZoom).toInt()

	private fun webContentHeight(): Int = ((webLayout?.height ?: 0) * webZoom).toInt()

	/**
	 * Example: zoomed content 600 px wide in a 400 px list gives 600 − 384 + 40 = 256 px of
	 * horizontal pan.
	 */
	private fun maxWebPanX(): Int = (webContentWidth() - (listX1 - listX0 - 16).coerceAtLeast(1) + 40).coerceAtLeast(0)

	/**
	 * Clamps horizontal pan, then derives vertical pan from the clamped list offset, so the two
	 * vertical values never drift apart.
	 */
	private fun clampWebPan() {
		webPanX = webPanX.coerceIn(0, maxWebPanX())
		listScrollState.clamp(maxScroll)
		webPanY = listScrollState.offset
	}

	/**
	 * Maps layout coordinates to the screen. The origin sits 8 px inside the list's top-left
	 * corner, is scaled by the zoom, then shifted by the pan.
	 */
	private fun webScreenX(layoutX: Int): Int = listX0 + 8 + (layoutX * webZoom).toInt() - webPanX

	private fun webScreenY(layoutY: Int): Int = contentTop + 8 + (layoutY * webZoom).toInt() - webPanY

	/**
	 * Screen-space node size used for hit tests, culling and visibility. The minimums keep
	 * far-zoomed nodes clickable.
	 */
	private fun webNodeW(): Int = (148 * webZoom).toInt().coerceAtLeast(48)

	private fun webNodeH(): Int = (44 * webZoom).toInt().coerceAtLeast(28)

	/**
	 * Zooms while keeping the layout point under the cursor fixed on screen. Example: the cursor
	 * 100 px into the graph, pan 0 and zoom 1 give a world x of 100. At zoom 1.12 the pan becomes
	 * 12, so that point stays under the cursor.
	 */
	private fun zoomWebAt(mx: Int, my: Int, factor: Float) {
		val oldZoom = webZoom
		val newZoom = (oldZoom * factor).coerceIn(WEB_ZOOM_MIN, WEB_ZOOM_MAX)
		// Skips the work when the clamp leaves the zoom unchanged, for example when zooming
		// further in at the maximum.
		if (abs(newZoom - oldZoom) < 0.001f) return
		val worldX = (mx - listX0 - 8 + webPanX) / oldZoom
		val worldY = (my - contentTop - 8 + webPanY) / oldZoom
		webZoom = newZoom
		// The scroll bound must be refreshed before the new scroll is clamped, because it depends
		// on the zoomed height.
		maxScroll = (webContentHeight() - (contentBottom - contentTop).coerceAtLeast(1) + 48).coerceAtLeast(0)
		webPanX = (worldX * newZoom - (mx - listX0 - 8)).toInt()
		scroll = (worldY * newZoom - (my - contentTop - 8)).toInt().coerceIn(0, maxScroll)
		webPanY = scroll
		clampWebPan()
	}

	/**
	 * Also writes the resolved category back into categoryId, so a null choice settles on the
	 * first category. Entries pass three filters in turn: category, status filter, then a search
	 * over name and description.
	 */
	private fun buildAchievementRows(): List<Row> {
		val catalog = ModMenuStore.achievements ?: return emptyList()
		val cat = categoryId ?: catalog.categories.firstOrNull()?.id
		this.categoryId = cat
		return catalog.entries.asSequence()
			.filter { entry -> cat == null || entry.categoryId == cat }
			.filter { matchesFilter(it) }
			.filter { entry -> matchesSearch(entry.name, entry.description) }
			.map { entry ->
				Row(
					id = entry.id,
					title = entry.name,
					subtitle = rarityLabel(entry.rarity),
					iconKey = entry.iconKey,
					glyphCodepoint = 0,
					rarity = entry.rarity,
					progress = entry.progress01,
					completed = entry.completed,
					locked = entry.skillLocked || entry.takenByOther,
					equipped = false
				)
			}
			.toList()
	}

	/**
	 * Unlike achievements, titles ignore the status filter. Search also covers the plain display
	 * text.
	 */
	private fun buildTitleRows(): List<Row> {
		val catalog = ModMenuStore.titles ?: return emptyList()
		val cat = categoryId ?: catalog.categories.firstOrNull()?.id
		this.categoryId = cat
		return catalog.entries.asSequence()
			.filter { entry -> cat == null || entry.categoryId == cat }
			.filter { entry -> matchesSearch(entry.name, entry.description, entry.displayPlain) }
			.map { entry ->
				Row(
					id = entry.id,
					title = entry.name,
					subtitle = when {
						entry.equipped -> "Надет"
						entry.displayPlain.isNotBlank() -> entry.displayPlain
						else -> ""
					},
					iconKey = entry.iconKey,
					glyphCodepoint = entry.glyphCodepoint,
					rarity = 2,
					progress = if (entry.equipped) 1f else 0f,
					completed = true,
					locked = false,
					equipped = entry.equipped
				)
			}
			.toList()
	}

	/**
	 * Being taken by another player is not a LOCKED case. Such entries show only under ALL, or
	 * under COMPLETED when they are also completed.
	 */
	private fun matchesFilter(entry: ModAchievementEntry): Boolean {
		return when (filter) {
			AchFilter.ALL -> true
			AchFilter.COMPLETED -> entry.completed
			AchFilter.IN_PROGRESS -> !entry.completed && !entry.skillLocked && !entry.takenByOther
			AchFilter.LOCKED -> entry.skillLocked && !entry.completed
		}
	}

	/**
	 * Case-insensitive substring match against any of the given texts. An empty query matches
	 * everything.
	 */
	private fun matchesSearch(vararg parts: String): Boolean {
		if (searchQuery.isEmpty()) return true
		val q = searchQuery.lowercase()
		return parts.any { it.lowercase().contains(q) }
	}

	/**
	 * Removes any existing buttons, then adds at most one full-width button at the bottom of the
	 * detail pane. It shows only on the titles tab, with the detail pane visible and a title
	 * selected.
	 */
	private fun rebuildActionButtons() {
		equipButton?.let { removeWidget(it) }
		unequipButton?.let { removeWidget(it) }
		equipButton = null
		unequipButton = null
		if (tab != ModMenuTab.TITLES || closing || !showDetail) return
		val entry = selectedTitle() ?: return
		val fullW = (detailX1 - detailX0 - 16).coerceAtLeast(60)
		val y = contentBottom - 28
		if (entry.equipped) {
			unequipButton = HfChipButton(detailX0 + 8, y, fullW, 22, Component.literal("Снять титул")) { requestUnequip() }.also { addRenderableWidget(it) }
		} else {
			// The equip label changes while a request is pending. The unequip button has no
			// pending label.
			val label = if (pendingEquip) "Надевается…" else "Надеть титул"
			equipButton = HfChipButton(detailX0 + 8, y, fullW, 22, Component.literal(label)) {
				requestEquip(entry.id)
			}.also { addRenderableWidget(it) }
		}
	}

	/**
	 * Looks up the selected entry in the live store rather than in rows, so the detail reflects
	 * fields that Row does not keep.
	 */
	private fun selectedAchievement(): ModAchievementEntry? {
		val id = selectedId ?: return null
		return ModMenuStore.achievements?.entries?.firstOrNull { it.id == id }
	}

	private fun selectedTitle(): ModTitleEntry? {
		val id = selectedId ?: return null
		return ModMenuStore.titles?.entries?.firstOrNull { it.id == id }
	}

	/**
	 * Guarded by pendingEquip, so repeated clicks send one request until onActionResult clears the
	 * flag. The buttons are rebuilt to show the pending label.
	 */
	private fun requestEquip(titleId: String) {
		if (pendingEquip) return
		pendingEquip = true
		playClick()
		flashSuccess = 0.35f
		HfClientChannel.sendMenuAction(ModMenuProtocol.ACTION_EQUIP_TITLE, titleId)
		rebuildActionButtons()
	}

	/**
	 * Sends the unequip action with an empty argument, and is blocked by the same pending flag as
	 * equipping.
	 */
	internal fun requestUnequip() {
		if (pendingEquip) return
		pendingEquip = true
		playClick()
		HfClientChannel.sendMenuAction(ModMenuProtocol.ACTION_UNEQUIP_TITLE, "")
		rebuildActionButtons()
	}

	/**
	 * While closing, widgets are hidden and faded out, and the screen is cleared once closeT
	 * reaches 1. Otherwise the open fade advances and the search box is kept visible.
	 */
	override fun tick() {
		super.tick()
		if (closing) {
			closeT = (closeT + 0.34f).coerceAtMost(1f)
			widgetFade = (1f - HfUiAnim.easeOutCubic(closeT)).coerceIn(0f, 1f)
			hideInteractiveWidgets()
			fadeWidgets(widgetFade)
			if (closeT >= 1f) minecraft.gui.setScreen(null)
			return
		}
		openT = (openT + 0.24f).coerceAtMost(1f)
		widgetFade = HfUiAnim.easeOutCubic(openT)
		fadeWidgets(widgetFade)
		// Guards the lateinit field in case a tick arrives before the first init.
		if (this::searchBox.isInitialized) {
			searchBox.visible = true
			searchBox.setAlpha(widgetFade)
		}
	}

	/**
	 * Hides and unfocuses the widgets so no input reaches them during the close fade.
	 */
	private fun hideInteractiveWidgets() {
		if (this::searchBox.isInitialized) {
			searchBox.visible = false
			searchBox.isFocused = false
		}
		equipButton?.visible = false
		unequipButton?.visible = false
	}

	/**
	 * Picks the pane under the cursor in this order: detail, list, categories. A non-finite or
	 * zero wheel delta is consumed without effect.
	 */
	override fun mouseScrolled(mouseX: Double, mouseY: Double, horizontal: Double, vertical: Double): Boolean {
		if (!vertical.isFinite() || vertical == 0.0) return true
		// Прокрутка панели деталей
		if (showDetail && mouseX >= detailX0 && mouseX < detailX1 && mouseY >= contentTop && mouseY < contentBottom) {
			return detailScroll.wheel(vertical)
		}
		// Прокрутка списка; в режиме графа Ctrl — зум, Shift — сдвиг вбок
		if (showList && mouseX >= listX0 && mouseX <= listX1 && mouseY >= contentTop && mouseY <= contentBottom) {
			if (effectiveViewMode() == ModViewMode.WEB) {
				val ctrl = HfInput.isDown(minecraft, GLFW.GLFW_KEY_LEFT_CONTROL) || HfInput.isDown(minecraft, GLFW.GLFW_KEY_RIGHT_CONTROL)
				val shift = HfInput.isDown(minecraft, GLFW.GLFW_KEY_LEFT_SHIFT) || HfInput.isDown(minecraft, GLFW.GLFW_KEY_RIGHT_SHIFT)
				if (ctrl) {
					// Ctrl-wheel zooms by 12 % per notch. 0.89285713 is the reciprocal of 1.12, so
					// one notch in and one notch out return to the same zoom unless a limit
					// clipped it.
					val factor = if (vertical > 0) 1.12f else 0.89285713f
					zoomWebAt(mouseX.toInt(), mouseY.toInt(), factor)
					return true
				}
				// With Shift, a positive wheel delta moves the graph view left by 32 px.
				val step = (Math.signum(vertical) * 32).toInt()
				if (shift) webPanX = (webPanX - step).coerceIn(0, maxWebPanX())
				else listScrollState.wheel(vertical, 32)
				return true
			}
			// List mode scrolls one full row per notch, and cards scroll 26 px per notch.
			val step = when (effectiveViewMode()) {
				ModViewMode.LIST -> ROW_H
				ModViewMode.CARDS -> 26
				ModViewMode.WEB -> 32
			}
			listScrollState.wheel(vertical, step)
			return true
		}
		if (showCategories && mouseX >= catX0 && mouseX <= catX1 && mouseY >= contentTop && mouseY <= contentBottom) {
			catScrollState.wheel(vertical, 40)
			return true
		}
		return true
	}

	/**
	 * Hit tests run in a fixed order: back button, scrollbars, mode button, tabs, filters,
	 * categories, graph, entries. Scrollbars are checked before entries, so grabbing a thumb never
	 * selects the row under it.
	 */
	override fun mouseClicked(event: MouseButtonEvent, doubleClick: Boolean): Boolean {
		if (closing) return true
		if (!HfInput.isPrimaryClick(event.button())) return false
		// Mouse use drops keyboard focus, so the focus outline disappears.
		navigation.clear()
		val mx = event.x.toInt()
		val my = event.y.toInt()
		// Same rectangle as the back button drawn in drawHeader and the "back" focus action.
		if (mx in (panelX0 + 6)..<(panelX0 + 32) && my in (panelY0 + 5)..<(panelY0 + 27)) {
			backPage()
			return true
		}
		if (showList && HfUiKit.beginScrollbarDrag(event.x, event.y, listFull(), listScrollState)) {
			draggingListScroll = true
			return true
		}
		if (showCategories && HfUiKit.beginScrollbarDrag(event.x, event.y, catFull(), catScrollState)) {
			draggingCatScroll = true
			return true
		}

		// Changing mode resets scroll, pan and zoom before rebuilding, so the new mode starts at
		// its origin.
		if (hitModeButton(mx, my)) {
			viewMode = cycleViewMode()
			playClick()
			scroll = 0
			webPanX = 0
			webPanY = 0
			webZoom = 1f
			rebuildRows(animate = true)
			return true
		}

		if (hitTab(mx, my, ModMenuTab.ACHIEVEMENTS)) {
			switchTab(ModMenuTab.ACHIEVEMENTS)
			return true
		}
		if (hitTab(mx, my, ModMenuTab.TITLES)) {
			switchTab(ModMenuTab.TITLES)
			return true
		}

		if (tab == ModMenuTab.ACHIEVEMENTS) {
			for (f in AchFilter.entries) {
				if (hitFilter(mx, my, f)) {
					if (filter != f) {
						filter = f
						playClick()
						rebuildRows(animate = true)
					}
					return true
				}
			}
		}

		// Category rows are offset by the category scroll. Only the part inside the content band
		// counts, so a half-hidden row's clipped part does not respond.
		for ((i, cat) in currentCategories().withIndex()) {
			val y = contentTop + i * CAT_H - catScroll
			if (showCategories && mx in catBody().x until catBody().right && my in y until y + CAT_H - 2 && my < contentBottom && my >= contentTop) {
				if (categoryId != cat.id) {
					categoryId = cat.id
					playClick()
					scroll = 0
					webPanX = 0
					webPanY = 0
					webZoom = 1f
					rebuildRows(animate = true)
				}
				// On the narrowest layout, choosing a category moves straight to the list page.
				// The following init relays out for that page.
				if (width < 480) {
					page = "list"
					init()
				}
				return true
			}
		}

		// In graph mode a click on a node selects it. A click on empty graph space starts a
		// drag-pan instead.
		if (showList && effectiveViewMode() == ModViewMode.WEB && mx in listX0 until listX1 && my in contentTop until contentBottom) {
			val hitId = hitWebNode(mx, my)
			if (hitId != null) {
				selectedId = hitId
				if (width < 760) { page = "detail"; init() }
				cardFade = 0f
				cardProgressAnim = 0f
				playClick()
				rebuildActionButtons()
				return true
			}
			webDragging = true
			webDragLastX = mx
			webDragLastY = my
			return true
		}

		val hit = hitContentIndex(mx, my)
		if (hit >= 0) {
			val row = rows[hit]
			selectedId = row.id
			// Below 760 only one of list and detail shows, so selecting an entry switches to the
			// detail page.
			if (width < 760) { page = "detail"; init() }
			cardFade = 0f
			cardProgressAnim = 0f
			// Punch animation is tracked only for the first 128 indices.
			if (hit < rowPunch.size) rowPunch[hit] = 1f
			playClick()
			rebuildActionButtons()
			// On titles, a double click also toggles the equipped state of the clicked title.
			if (tab == ModMenuTab.TITLES && doubleClick) {
				val title = selectedTitle() ?: return true
				if (title.equipped) requestUnequip() else requestEquip(title.id)
			}
			return true
		}
		return super.mouseClicked(event, doubleClick)
	}

	/**
	 * Scrollbar drags take priority over graph panning. The graph's vertical pan is kept in step
	 * with the list offset in both cases.
	 */
	override fun mouseDragged(event: MouseButtonEvent, dx: Double, dy: Double): Boolean {
		if (draggingListScroll) {
			HfUiKit.dragScrollbar(event.y, listFull(), listScrollState)
			if (effectiveViewMode() == ModViewMode.WEB) webPanY = scroll
			return true
		}
		if (draggingCatScroll) {
			HfUiKit.dragScrollbar(event.y, catFull(), catScrollState)
			return true
		}
		if (webDragging && effectiveViewMode() == ModViewMode.WEB) {
			val mx = event.x.toInt()
			val my = event.y.toInt()
			// Drag deltas come from the last recorded mouse position, so moving the mouse right
			// moves the graph right by reducing the pan.
			val mdx = mx - webDragLastX
			val mdy = my - webDragLastY
			webDragLastX = mx
			webDragLastY = my
			webPanX = (webPanX - mdx).coerceIn(0, maxWebPanX())
			scroll = (scroll - mdy).coerceIn(0, maxScroll)
			webPanY = scroll
			return true
		}
		return super.mouseDragged(event, dx, dy)
	}

	/**
	 * Any drag ends on release, and the event is swallowed if a drag was active, so widgets never
	 * receive a stray release.
	 */
	override fun mouseReleased(event: MouseButtonEvent): Boolean {
		val wasDragging = webDragging || draggingListScroll || draggingCatScroll
		webDragging = false
		draggingListScroll = false
		draggingCatScroll = false
		if (wasDragging) return true
		return super.mouseReleased(event)
	}

	/**
	 * One keyboard-reachable target: a stable id for navigation, its rectangle for the outline,
	 * and what Enter or Space runs.
	 */
	private data class FocusAction(val id: String, val rect: HfRect, val run: () -> Unit)

	/**
	 * Rebuilt on every call from current geometry and state, and the list order is the Tab order.
	 * Row and category rectangles are intersected with their pane bodies, so scrolled-out targets
	 * get empty rectangles and no outline.
	 */
	private fun focusActions(): List<FocusAction> {
		val actions = mutableListOf<FocusAction>()
		actions += FocusAction("back", HfRect(panelX0 + 6, panelY0 + 5, 26, 22)) { backPage() }
		actions += FocusAction("search", HfRect(searchBox.x, searchBox.y, searchBox.width, searchBox.height)) { setFocused(searchBox) }
		for (item in ModMenuTab.entries) {
			actions += FocusAction("tab:$item", toHfRect(tabRect(item))) { switchTab(item) }
		}
		actions += FocusAction("mode", HfRect(modeBtnX0, modeBtnY0, modeBtnX1 - modeBtnX0, modeBtnY1 - modeBtnY0)) {
			viewMode = cycleViewMode()
			scroll = 0
			webPanX = 0
			webPanY = 0
			webZoom = 1f
			rebuildRows(animate = true)
		}
		if (tab == ModMenuTab.ACHIEVEMENTS) {
			for (item in AchFilter.entries) {
				// Unlike a mouse click, this keyboard path plays no click sound and rebuilds even
				// when the filter is unchanged.
				actions += FocusAction("filter:$item", toHfRect(filterRect(item))) {
					filter = item
					rebuildRows(animate = true)
				}
			}
		}
		if (showCategories) {
			for ((index, category) in currentCategories().withIndex()) {
				val y = contentTop + index * CAT_H - catScroll
				actions += FocusAction("category:${category.id}", HfRect(catBody().x, y, catBody().w, CAT_H - 2).intersection(catBody())) {
					// The keyboard category path resets scroll and pan but keeps the current graph
					// zoom, whereas the mouse path also resets the zoom to 1.
					if (categoryId != category.id) {
						categoryId = category.id
						scroll = 0
						webPanX = 0
						webPanY = 0
						rebuildRows(animate = true)
					}
					if (width < 480) {
						page = "list"
						init()
					}
				}
			}
		}
		if (showList) {
			rows.forEachIndexed { index, row ->
				val rect = when (effectiveViewMode()) {
					ModViewMode.LIST -> HfRect(listBody().x, contentTop + index * ROW_H - scroll, listBody().w, ROW_H - 2)
					ModViewMode.CARDS -> {
						val cols = cardColumns()
						val colW = (listBody().w - 6 * (cols - 1)) / cols
						HfRect(listBody().x + (index % cols) * (colW + 6), contentTop + (index / cols) * CARD_H - scroll, colW, CARD_H - 4)
					}
					ModViewMode.WEB -> {
						val pos = webLayout?.positions?.get(row.id)
						HfRect(listX0 + 8 + ((pos?.x ?: 0) * webZoom).toInt() - webPanX, contentTop + 8 + ((pos?.y ?: 0) * webZoom).toInt() - webPanY, webNodeW(), webNodeH())
					}
				}
				// Activating a row on a narrow screen opens its detail page, where the init
				// rebuilds buttons. Wide layouts only rebuild the action buttons.
				actions += FocusAction("row:${row.id}", rect.intersection(listBody())) {
					selectedId = row.id
					if (width < 760) {
						page = "detail"
						init()
					} else rebuildActionButtons()
				}
			}
		}
		/**
		 * Focus target with an empty action. It exists so that Page Up and Page Down can be routed
		 * to the detail pane.
		 */
		if (showDetail) actions += FocusAction("detail", HfRect(detailX0, contentTop, detailX1 - detailX0, contentBottom - contentTop)) { }
		equipButton?.takeIf { it.active && it.visible }?.let { button ->
			actions += FocusAction("equip", HfRect(button.x, button.y, button.width, button.height)) { selectedTitle()?.let { requestEquip(it.id) } }
		}
		unequipButton?.takeIf { it.active && it.visible }?.let { button ->
			actions += FocusAction("unequip", HfRect(button.x, button.y, button.width, button.height)) { requestUnequip() }
		}
		return actions
	}

	/**
	 * Keys are handled in this order: Escape, Tab navigation, Enter or Space on a focused target,
	 * Ctrl+F, paging, search box input, then arrows and Enter for selection. Each branch that
	 * returns stops the later ones.
	 */
	override fun keyPressed(event: KeyEvent): Boolean {
		if (closing) return true
		if (event.key() == GLFW.GLFW_KEY_ESCAPE) { backPage(); return true }
		if (event.key() == GLFW.GLFW_KEY_TAB) {
			// If the search box already holds focus, navigation is synced to it first, so Tab
			// moves on from the search field.
			if (searchBox.isFocused) navigation.select("search")
			val actions = focusActions()
			val nextId = navigation.move(actions.map { it.id }, (event.modifiers() and GLFW.GLFW_MOD_SHIFT) != 0)
			setFocused(if (nextId == "search") searchBox else null)
			// Tabbing onto a row also selects it, just as clicking would.
			nextId?.takeIf { it.startsWith("row:") }?.let { id -> selectedId = id.removePrefix("row:"); ensureSelectedVisible(); rebuildActionButtons() }
			nextId?.takeIf { it.startsWith("category:") }?.let { id ->
				val index = currentCategories().indexOfFirst { it.id == id.removePrefix("category:") }
				// Scrolls the category column minimally to show the focused category. Example:
				// index 7 gives a top of 224; in a 200 px view at scroll 0, the bottom at 256
				// exceeds 200, so the scroll becomes 56. An unknown id gives index −1 and clamps
				// to 0.
				val top = index * CAT_H
				catScroll = when {
					top < catScroll -> top
					top + CAT_H > catScroll + contentBottom - contentTop -> top + CAT_H - (contentBottom - contentTop)
					else -> catScroll
				}.coerceIn(0, maxCatScroll)
			}
			return true
		}
		// Enter or Space runs the focused target only when one is selected; otherwise they fall
		// through to the selection handling below.
		if (!searchBox.isFocused && event.key() in listOf(GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_SPACE)) {
			focusActions().firstOrNull { it.id == navigation.selected }?.run?.let { action -> action(); return true }
		}
		if (event.key() == GLFW.GLFW_KEY_F && (event.modifiers() and GLFW.GLFW_MOD_CONTROL) != 0) { setFocused(searchBox); return true }
		if (event.key() == GLFW.GLFW_KEY_PAGE_DOWN || event.key() == GLFW.GLFW_KEY_PAGE_UP) {
			val direction = if (event.key() == GLFW.GLFW_KEY_PAGE_DOWN) 1 else -1
			// A page is one content-band height. Wheel direction is inverted because a positive
			// wheel value scrolls upward.
			val delta = direction * (contentBottom - contentTop)
			// Paging goes to the detail pane when it is the only visible content pane or when it
			// holds focus, to categories when a category holds focus, and to the list otherwise.
			if (showDetail && (!showList || navigation.selected == "detail")) detailScroll.wheel(if (delta > 0) -1.0 else 1.0, abs(delta))
			else if (navigation.selected?.startsWith("category:") == true) catScrollState.wheel(if (delta > 0) -1.0 else 1.0, abs(delta))
			else listScrollState.wheel(if (delta > 0) -1.0 else 1.0, abs(delta))
			return true
		}
		// While the search box has focus, the remaining keys go to the box instead of moving the
		// selection.
		if (searchBox.isFocused) return super.keyPressed(event)
		when (event.key()) {
			GLFW.GLFW_KEY_UP -> { moveSelection(-1); return true }
			GLFW.GLFW_KEY_DOWN -> { moveSelection(1); return true }
			GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> {
				// On narrow layouts Enter first opens the detail page. Only then does Enter on
				// titles toggle the equipped state.
				if (width < 760 && showList && selectedId != null) { page = "detail"; init(); return true }
				if (tab == ModMenuTab.TITLES) {
					val title = selectedTitle() ?: return true
					if (title.equipped) requestUnequip() else requestEquip(title.id)
					return true
				}
			}
		}
		return super.keyPressed(event)
	}

	/**
	 * Moves the selection by delta rows in row order, stopping at the first and last row rather
	 * than wrapping.
	 */
	private fun moveSelection(delta: Int) {
		if (rows.isEmpty()) return
		val idx = rows.indexOfFirst { it.id == selectedId }.coerceAtLeast(0)
		val next = (idx + delta).coerceIn(0, rows.lastIndex)
		selectedId = rows[next].id
		cardFade = 0f
		cardProgressAnim = 0f
		ensureSelectedVisible()
		rebuildActionButtons()
	}

	/**
	 * Scrolls as little as possible to bring the selection into view. Example in list mode: index
	 * 10 has a top of 400 and a bottom of 440. With a 300 px view at scroll 0, the scroll becomes
	 * 140.
	 */
	private fun ensureSelectedVisible() {
		val idx = rows.indexOfFirst { it.id == selectedId }
		if (idx < 0) return
		when (effectiveViewMode()) {
			ModViewMode.LIST -> {
				val top = idx * ROW_H
				val bottom = top + ROW_H
				val viewH = contentBottom - contentTop
				if (top < scroll) scroll = top
				else if (bottom > scroll + viewH) scroll = (bottom - viewH).coerceAtLeast(0)
			}
			ModViewMode.CARDS -> {
				// In cards mode the row index is the selection's grid row, not its list position.
				val row = idx / cardColumns()
				val top = row * CARD_H
				val bottom = top + CARD_H
				val viewH = contentBottom - contentTop
				if (top < scroll) scroll = top
				else if (bottom > scroll + viewH) scroll = (bottom - viewH).coerceAtLeast(0)
			}
			// Graph mode checks the zoomed node box against both axes and pans each axis
			// independently. Vertical pan goes through scroll so the scrollbar follows.
			ModViewMode.WEB -> {
				val id = selectedId ?: return
				val pos = webLayout?.positions?.get(id) ?: return
				val viewH = contentBottom - contentTop
				val viewW = listX1 - listX0
				val nodeW = webNodeW()
				val nodeH = webNodeH()
				val sx = (pos.x * webZoom).toInt()
				val sy = (pos.y * webZoom).toInt()
				if (sy < webPanY) {
					scroll = sy
					webPanY = scroll
				} else if (sy + nodeH > webPanY + viewH) {
					scroll = (sy + nodeH - viewH).coerceAtLeast(0)
					webPanY = scroll
				}
				if (sx < webPanX) webPanX = sx
				else if (sx + nodeW > webPanX + viewW) webPanX = (sx + nodeW - viewW).coerceAtLeast(0)
				clampWebPan()
			}
		}
		// The final clamp keeps every branch within the current maximum.
		scroll = scroll.coerceIn(0, maxScroll)
	}

	/**
	 * Also writes the tab to the store, so init and later openings start on it. Category,
	 * selection, filter and scroll are reset because they belong to the old tab's catalog.
	 */
	private fun switchTab(next: ModMenuTab) {
		if (tab == next) return
		tab = next
		ModMenuStore.tab = next
		categoryId = null
		selectedId = null
		filter = AchFilter.ALL
		scroll = 0
		catScroll = 0
		if (next == ModMenuTab.TITLES && viewMode == ModViewMode.WEB) {
			viewMode = ModViewMode.LIST
			webPanX = 0
			webPanY = 0
			webZoom = 1f
		}
		playClick()
		rebuildRows(animate = true)
		rebuildActionButtons()
	}

	/**
	 * Starts the close fade that tick finishes; after this, clicks and keys are ignored.
	 */
	private fun beginClose() {
		if (closing) return
		closing = true
		closeT = 0f
		hideInteractiveWidgets()
		playClick()
	}

	/**
	 * On narrow layouts this steps back from detail to list and then to categories. Past the first
	 * page it leaves the screen: it clears the screen when there is no player, and otherwise sends
	 * the "guide" command to the server.
	 */
	internal fun backPage() {
		if (width < 760 && page == "detail") { page = "list"; init(); return }
		if (width < 480 && page == "list") { page = "categories"; init(); return }
		if (minecraft.player == null) minecraft.gui.setScreen(null)
		else minecraft.player?.connection?.sendCommand("guide")
	}

	/**
	 * Routes the standard close request through the same back-navigation as the header button.
	 */
	override fun onClose() {
		backPage()
	}

	/**
	 * Frame time is clamped to between 1 and 50 ms, so a long stall advances animations by at most
	 * one 50 ms step.
	 */
	override fun extractRenderState(graphics: GuiGraphicsExtractor, mouseX: Int, mouseY: Int, a: Float) {
		val nanos = System.nanoTime()
		val dt = if (lastFrameNs == 0L) 0.016f else ((nanos - lastFrameNs) / 1_000_000_000f).coerceIn(0.001f, 0.05f)
		lastFrameNs = nanos
		advanceMotion(dt, mouseX, mouseY)

		extractMenuBackground(graphics)
		val openE = HfUiAnim.easeOutCubic(openT)
		val closeE = HfUiAnim.easeOutCubic(closeT)
		// Panel alpha follows the open ease, or while closing the inverse of the close ease.
		val alpha = (if (closing) 1f - closeE else openE).coerceIn(0f, 1f)
		val x0 = panelX0
		val y0 = panelY0
		val x1 = panelX1
		val y1 = panelY1
		val glow = HfUiAnim.breath(3200) * 0.12f * alpha
		HfUiChrome.drawPanel(graphics, x0, y0, x1, y1, hotT = 0f, accentWidth = 3, flashT = flashSuccess * 0.35f, breathT = glow, alpha = alpha)
		if (flashError > 0.01f) {
			graphics.fill(x0 + 3, y0 + 3, x1 - 1, y1 - 1, HfUiAnim.withAlpha(0xFFE05555.toInt(), flashError * 0.30f * alpha))
		}

		drawHeader(graphics, mouseX, mouseY, alpha)
		if (showCategories) drawCategories(graphics, mouseX, mouseY, alpha)
		if (showList) drawContent(graphics, mouseX, mouseY, alpha)
		if (showDetail) drawDetail(graphics, alpha)

		// Drops a navigation selection whose target no longer exists, for example after a page
		// change, before the outline is drawn.
		navigation.retain(focusActions().map(FocusAction::id))
		focusActions().firstOrNull { it.id == navigation.selected }?.rect?.takeIf { !it.isEmpty }?.let { rect ->
			graphics.fill(rect.x, rect.y, rect.right, rect.y + 1, 0xFFE8EDE8.toInt())
			graphics.fill(rect.x, rect.bottom - 1, rect.right, rect.bottom, 0xFFE8EDE8.toInt())
		}

		drawToast(graphics, alpha)
		// Vanilla widgets are drawn only while open and visibly faded in.
		if (!closing && widgetFade > 0.02f) super.extractRenderState(graphics, mouseX, mouseY, a)
	}

	/**
	 * Advances all time-based smoothing with the same dt. Graph vertical pan is re-synced after
	 * the scroll state moves.
	 */
	private fun advanceMotion(dt: Float, mouseX: Int, mouseY: Int) {
		listScrollState.approach(dt)
		catScrollState.approach(dt)
		if (effectiveViewMode() == ModViewMode.WEB) webPanY = scroll
		// Reaches 1 about 0.14 s after a rebuild restarts it.
		listAppearT = (listAppearT + dt / 0.14f).coerceAtMost(1f)
		listSlide = HfUiAnim.approachDt(listSlide, 0f, 28f, dt)
		cardFade = HfUiAnim.approachDt(cardFade, 1f, 24f, dt)
		flashSuccess = HfUiAnim.approachDt(flashSuccess, 0f, 7f, dt)
		flashError = HfUiAnim.approachDt(flashError, 0f, 7f, dt)
		if (statusToastT > 0f) statusToastT = (statusToastT - dt).coerceAtLeast(0f)
		shimmerT += dt

		val progressTarget = when (tab) {
			ModMenuTab.ACHIEVEMENTS -> selectedAchievement()?.progress01 ?: 0f
			ModMenuTab.TITLES -> if (selectedTitle()?.equipped == true) 1f else 0f
		}
		cardProgressAnim = HfUiAnim.approachDt(cardProgressAnim, progressTarget, 9f, dt)

		val selIdx = rows.indexOfFirst { it.id == selectedId }
		// The indicator target uses list-row geometry in every view mode. With no selection it
		// stays where it is.
		val selTarget = if (selIdx >= 0) contentTop + selIdx * ROW_H - scroll + ROW_H / 2f else selectedIndicatorY
		selectedIndicatorY = HfUiAnim.approachDt(selectedIndicatorY, selTarget, 18f, dt)

		// Hover targets every slot each frame, so rows that lose hover fade out.
		rowHoverIndex = hitContentIndex(mouseX, mouseY)
		for (i in rowHover.indices) {
			rowHover[i] = HfUiAnim.approachDt(rowHover[i], if (i == rowHoverIndex) 1f else 0f, 20f, dt)
			rowPunch[i] = HfUiAnim.approachDt(rowPunch[i], 0f, 16f, dt)
		}
	}

	private fun drawHeader(graphics: GuiGraphicsExtractor, mouseX: Int, mouseY: Int, alpha: Float) {
		val backHover = if (mouseX in (panelX0 + 6)..<(panelX0 + 32) && mouseY in (panelY0 + 5)..<(panelY0 + 27)) 0.7f else 0f
		HfUiChrome.drawPanel(graphics, panelX0 + 6, panelY0 + 5, panelX0 + 32, panelY0 + 27, backHover, 2, alpha = alpha)
		graphics.text(font, "‹", panelX0 + 16, panelY0 + 12, HfUiAnim.withAlpha(0xFF51DDB8.toInt(), alpha), false)
		val title = if (tab == ModMenuTab.ACHIEVEMENTS) "Достижения" else "Титулы"
		graphics.centeredText(font, Component.literal(title), width / 2, panelY0 + 10, HfUiAnim.withAlpha(0xFFE8EDE8.toInt(), alpha))
		drawTab(graphics, ModMenuTab.ACHIEVEMENTS, "Достижения", mouseX, mouseY, alpha)
		drawTab(graphics, ModMenuTab.TITLES, "Титулы", mouseX, mouseY, alpha)
		drawModeButton(graphics, mouseX, mouseY, alpha)
		if (tab == ModMenuTab.ACHIEVEMENTS) {
			for (f in AchFilter.entries) drawFilterChip(graphics, f, mouseX, mouseY, alpha)
		}
	}

	/**
	 * Same rectangle that init sets for the mode button and that the "mode" focus action uses.
	 */
	private fun hitModeButton(mx: Int, my: Int): Boolean =
		mx in modeBtnX0 until modeBtnX1 && my in modeBtnY0 until modeBtnY1

	private fun drawModeButton(graphics: GuiGraphicsExtractor, mouseX: Int, mouseY: Int, alpha: Float) {
		val mode = effectiveViewMode()
		val modes = availableViewModes()
		// A 1-based position of the current mode among the tab's available modes, shown in the
		// full label.
		val number = modes.indexOf(mode).coerceAtLeast(0) + 1
		// Non-list modes stay slightly highlighted even without hover, which marks that a
		// non-default view is active.
		val hover = if (hitModeButton(mouseX, mouseY)) 0.7f else if (mode != ModViewMode.LIST) 0.35f else 0f
		HfUiChrome.drawPanel(graphics, modeBtnX0, modeBtnY0, modeBtnX1, modeBtnY1, hover, 2, alpha = alpha)
		val label = if (compactChrome) mode.label else "1·$number ${mode.label}"
		graphics.centeredText(
			font,
			Component.literal(label),
			(modeBtnX0 + modeBtnX1) / 2,
			modeBtnY0 + 4,
			HfUiAnim.withAlpha(HfUiChrome.titleColor(hover), alpha)
		)
	}

	/**
	 * Two tabs centred on the screen. Example compact at width 400: tabs 72 px wide with a 4 px
	 * gap, total 148. Achievements starts at x 126 and titles at 126 + 76 = 202.
	 */
	private fun tabRect(tabKind: ModMenuTab): IntArray {
		val tw = if (compactChrome) 72 else 100
		val gap = if (compactChrome) 4 else 8
		val total = tw * 2 + gap
		val x0 = width / 2 - total / 2 + if (tabKind == ModMenuTab.TITLES) tw + gap else 0
		val y0 = panelY0 + if (compactChrome) 20 else 24
		return intArrayOf(x0, y0, x0 + tw, y0 + 18)
	}

	private fun hitTab(mx: Int, my: Int, tabKind: ModMenuTab): Boolean {
		val r = tabRect(tabKind)
		return mx in r[0] until r[2] && my in r[1] until r[3]
	}

	private fun drawTab(graphics: GuiGraphicsExtractor, tabKind: ModMenuTab, label: String, mouseX: Int, mouseY: Int, alpha: Float) {
		val r = tabRect(tabKind)
		val active = tab == tabKind
		val hover = if (active) 1f else if (hitTab(mouseX, mouseY, tabKind)) 0.55f else 0f
		HfUiChrome.drawPanel(graphics, r[0], r[1], r[2], r[3], hover, 2, alpha = alpha)
		graphics.centeredText(font, Component.literal(label), (r[0] + r[2]) / 2, r[1] + 5, HfUiAnim.withAlpha(HfUiChrome.titleColor(hover), alpha))
	}

	/**
	 * Lays the four filters out as a 2 by 2 grid. Example: a 300 px header span gives 149 px
	 * chips. Index 3 is column 1, row 1, at x headerCatX0 + 151 and y filterRowY + 18.
	 */
	private fun filterRect(f: AchFilter): IntArray {
		val idx = AchFilter.entries.indexOf(f)
		val col = idx % 2
		val row = idx / 2
		val gap = 2
		// Chips never narrow below 48 px, and their right edge is clipped to the header span.
		val chipW = ((headerCatX1 - headerCatX0 - gap) / 2).coerceAtLeast(48)
		val x0 = headerCatX0 + col * (chipW + gap)
		val y0 = filterRowY + row * 18
		val x1 = (x0 + chipW).coerceAtMost(headerCatX1)
		return intArrayOf(x0, y0, x1, y0 + 16)
	}

	private fun hitFilter(mx: Int, my: Int, f: AchFilter): Boolean {
		val r = filterRect(f)
		return mx in r[0] until r[2] && my in r[1] until r[3]
	}

	private fun drawFilterChip(graphics: GuiGraphicsExtractor, f: AchFilter, mouseX: Int, mouseY: Int, alpha: Float) {
		val r = filterRect(f)
		val active = filter == f
		val hover = if (active) 1f else if (hitFilter(mouseX, mouseY, f)) 0.5f else 0f
		HfUiChrome.drawPanel(graphics, r[0], r[1], r[2], r[3], hover, accentWidth = 1, alpha = alpha)
		graphics.centeredText(font, Component.literal(filterLabel(f)), (r[0] + r[2]) / 2, r[1] + 4, HfUiAnim.withAlpha(HfUiChrome.titleColor(hover), alpha))
	}

	private fun currentCategories(): List<ModMenuCategory> {
		return when (tab) {
			ModMenuTab.ACHIEVEMENTS -> ModMenuStore.achievements?.categories ?: emptyList()
			ModMenuTab.TITLES -> ModMenuStore.titles?.categories ?: emptyList()
		}
	}

	/**
	 * Shows a shimmer placeholder only while the catalog is loading and empty. Rows fully outside
	 * the band are skipped, and the scissor clips partial rows.
	 */
	private fun drawCategories(graphics: GuiGraphicsExtractor, mouseX: Int, mouseY: Int, alpha: Float) {
		HfUiChrome.drawPanel(graphics, catX0 - 2, contentTop - 4, catX1 + 2, contentBottom + 2, 0f, 2, alpha = alpha * 0.92f)
		val cats = currentCategories()
		if (cats.isEmpty() && isLoading()) {
			drawShimmer(graphics, catX0 + 6, contentTop + 10, catX1 - catX0 - 12, 16, alpha)
			return
		}
		val body = catBody()
		graphics.enableScissor(body.x, body.y, body.right, body.bottom)
		try {
			cats.forEachIndexed { index, cat ->
				val y = contentTop + index * CAT_H - catScroll
				if (y + CAT_H < contentTop || y > contentBottom) return@forEachIndexed
				val selected = cat.id == categoryId
				val hover = mouseX in body.x until body.right && mouseY in y until (y + CAT_H) && mouseY < contentBottom && mouseY >= contentTop
				val hoverAmt = if (selected) 1f else if (hover) 0.45f else 0f
				HfUiChrome.drawPanel(graphics, body.x, y, body.right, y + CAT_H - 3, hoverAmt, if (selected) 3 else 1, alpha = alpha)
				val icon = ModMenuIcons.itemStack(cat.iconKey)
				drawFadedItem(graphics, icon, body.x + 4, y + 4, alpha)
				graphics.text(font, truncate(cat.name, body.w - 44), body.x + 24, y + 4, HfUiAnim.withAlpha(0xFFE8EDE8.toInt(), alpha), false)
				val countText = when (tab) {
					// Achievement categories show a completed-over-total count, while title
					// categories show only the total.
					ModMenuTab.ACHIEVEMENTS -> "${cat.completed}/${cat.total}"
					ModMenuTab.TITLES -> "${cat.total}"
				}
				graphics.text(font, countText, body.x + 24, y + 15, HfUiAnim.withAlpha(0xFFB8C6D4.toInt(), alpha), false)
			}
		} finally {
			graphics.disableScissor()
		}
		HfUiKit.scrollbar(graphics, catFull(), catScrollState, alpha)
	}

	/**
	 * Draws a loading shimmer of five placeholders, or an empty message that differs when a search
	 * is active, before delegating to the current view mode.
	 */
	private fun drawContent(graphics: GuiGraphicsExtractor, mouseX: Int, mouseY: Int, alpha: Float) {
		HfUiChrome.drawPanel(graphics, listX0 - 2, contentTop - 4, listX1 + 2, contentBottom + 2, 0f, 2, alpha = alpha * 0.92f)
		if (isLoading() && rows.isEmpty()) {
			for (i in 0 until 5) {
				val y = contentTop + 8 + i * 42
				drawShimmer(graphics, listX0 + 6, y, listX1 - listX0 - 12, 32, alpha)
			}
			return
		}
		if (rows.isEmpty()) {
			graphics.centeredText(font, Component.literal(if (searchQuery.isNotEmpty()) "Ничего не найдено" else "Пусто"), (listX0 + listX1) / 2, (contentTop + contentBottom) / 2, HfUiAnim.withAlpha(0xFFB8C6D4.toInt(), alpha))
			return
		}
		when (effectiveViewMode()) {
			ModViewMode.LIST -> drawListMode(graphics, alpha)
			ModViewMode.CARDS -> drawCardsMode(graphics, alpha)
			ModViewMode.WEB -> drawWebMode(graphics, alpha)
		}
		HfUiKit.scrollbar(graphics, listFull(), listScrollState, alpha)
	}

	private fun drawListMode(graphics: GuiGraphicsExtractor, alpha: Float) {
		val body = listBody()
		graphics.enableScissor(body.x, body.y, body.right, body.bottom)
		try {
			val slide = (listSlide * 8f).toInt()
			rows.forEachIndexed { index, row ->
				val appear = HfUiAnim.easeOutCubic(((listAppearT * rows.size) - index * 0.45f).coerceIn(0f, 1f))
				if (appear <= 0.01f) return@forEachIndexed
				// The slide offset shifts every row down by up to 8 px at the start of the
				// entrance.
				val y = contentTop + index * ROW_H - scroll + slide
				if (y + ROW_H - 3 < contentTop || y > contentBottom) return@forEachIndexed
				drawEntryChip(graphics, row, index, body.x + 2, y, body.right - 2, y + ROW_H - 3, alpha * appear, compact = false)
			}
		} finally {
			graphics.disableScissor()
		}
	}

	private fun drawCardsMode(graphics: GuiGraphicsExtractor, alpha: Float) {
		val body = listBody()
		graphics.enableScissor(body.x, body.y, body.right, body.bottom)
		try {
			val pad = 6
			val cols = cardColumns()
			// Example: a 300 px body with 3 columns and 6 px padding gives cards (300 − 12) / 3 =
			// 96 px wide.
			val cardW = (body.w - pad * (cols - 1)) / cols
			rows.forEachIndexed { index, row ->
				val appear = HfUiAnim.easeOutCubic(((listAppearT * rows.size) - index * 0.35f).coerceIn(0f, 1f))
				if (appear <= 0.01f) return@forEachIndexed
				val col = index % cols
				val rowIdx = index / cols
				val x0 = body.x + col * (cardW + pad)
				val y0 = contentTop + rowIdx * CARD_H - scroll
				val x1 = x0 + cardW
				val y1 = y0 + CARD_H - 4
				if (y1 < contentTop || y0 > contentBottom) return@forEachIndexed
				drawEntryChip(graphics, row, index, x0, y0, x1, y1, alpha * appear, compact = true)
			}
		} finally {
			graphics.disableScissor()
		}
	}

	/**
	 * Edges and nodes are drawn in layout coordinates under a translate-and-scale pose, so the
	 * fixed 148 by 44 size scales with the zoom. Culling instead uses screen coordinates from
	 * webScreenX and webScreenY.
	 */
	private fun drawWebMode(graphics: GuiGraphicsExtractor, alpha: Float) {
		val layout = webLayout ?: return
		val nodeW = 148
		val nodeH = 44
		val body = listBody()
		graphics.enableScissor(body.x, body.y, body.right, body.bottom)
		try {
			val originX = (listX0 + 8 - webPanX).toFloat()
			val originY = (contentTop + 8 - webPanY).toFloat()
			val pose = graphics.pose()
			pose.pushMatrix()
			pose.translate(originX, originY)
			pose.scale(webZoom, webZoom)
			try {
				for (edge in layout.edges) {
					val from = layout.positions[edge.from] ?: continue
					val to = layout.positions[edge.to] ?: continue
					// Edges run from the right edge of the source node to the left edge of the
					// target node, at their vertical centres.
					val x0 = from.x + nodeW - 4
					val y0 = from.y + nodeH / 2
					val x1 = to.x + 4
					val y1 = to.y + nodeH / 2
					val row = rows.firstOrNull { it.id == edge.to }
					// An edge is highlighted when its target row is completed. A target that was
					// filtered out counts as not completed.
					val unlocked = row?.completed == true
					val color = HfUiAnim.withAlpha(
						if (unlocked) 0xFF339B83.toInt() else 0xFF4A5A6A.toInt(),
						alpha * if (unlocked) 0.85f else 0.45f
					)
					drawEdgeLine(graphics, x0, y0, x1, y1, color)
				}

				rows.forEachIndexed { index, row ->
					val pos = layout.positions[row.id] ?: return@forEachIndexed
					val sx = webScreenX(pos.x)
					val sy = webScreenY(pos.y)
					val sx1 = sx + webNodeW()
					val sy1 = sy + webNodeH()
					if (sx1 < listX0 || sx > listX1 || sy1 < contentTop || sy > contentBottom) return@forEachIndexed
					drawEntryChip(graphics, row, index, pos.x, pos.y, pos.x + nodeW, pos.y + nodeH, alpha, compact = true)
				}
			} finally {
				pose.popMatrix()
			}
		} finally {
			graphics.disableScissor()
		}
		drawWebLegend(graphics, alpha)
	}

	/**
	 * The zoom percentage is shown within the controls hint, which is truncated to the list width.
	 * The box is centred and kept 4 px inside the list.
	 */
	private fun drawWebLegend(graphics: GuiGraphicsExtractor, alpha: Float) {
		val pct = (webZoom * 100f).toInt()
		val text = truncate("ЛКМ — двигать · колёсико — скролл · Shift — вбок · Ctrl — зум ($pct%)", (listX1 - listX0 - 20).coerceAtLeast(1))
		val padX = 10
		val padY = 4
		val textW = font.width(text)
		val boxW = textW + padX * 2
		val boxH = 10 + padY * 2
		val x0 = ((listX0 + listX1 - boxW) / 2).coerceAtLeast(listX0 + 4)
		val x1 = (x0 + boxW).coerceAtMost(listX1 - 4)
		val y1 = contentBottom - 4
		val y0 = y1 - boxH
		graphics.fill(x0, y0, x1, y1, HfUiAnim.withAlpha(0xE0101820.toInt(), alpha))
		graphics.fill(x0, y0, x1, y0 + 1, HfUiAnim.withAlpha(0xFF339B83.toInt(), alpha * 0.9f))
		graphics.fill(x0, y1 - 1, x1, y1, HfUiAnim.withAlpha(0xFF34434B.toInt(), alpha))
		graphics.centeredText(font, Component.literal(text), (x0 + x1) / 2, y0 + padY + 1, HfUiAnim.withAlpha(0xFFE8EDE8.toInt(), alpha))
	}

	/**
	 * Draws an elbow made of 1 px fills, turning at the horizontal midpoint, with each segment
	 * extended by 1 px so the corners join.
	 */
	private fun drawEdgeLine(graphics: GuiGraphicsExtractor, x0: Int, y0: Int, x1: Int, y1: Int, color: Int) {
		val mx = (x0 + x1) / 2
		// горизонталь → вертикаль → горизонталь к цели (без диагоналей)
		graphics.fill(minOf(x0, mx), y0, maxOf(x0, mx) + 1, y0 + 1, color)
		graphics.fill(mx, minOf(y0, y1), mx + 1, maxOf(y0, y1) + 1, color)
		graphics.fill(minOf(mx, x1), y1, maxOf(mx, x1) + 1, y1 + 1, color)
	}

	/**
	 * Draws one entry as a panel, accent bar, icon, title, subtitle and a progress bar or check
	 * mark. The same routine serves list rows, cards and graph nodes, with compact choosing the
	 * tighter layout.
	 */
	private fun drawEntryChip(
		graphics: GuiGraphicsExtractor,
		row: Row,
		index: Int,
		x0: Int,
		y0: Int,
		x1: Int,
		y1: Int,
		alpha: Float,
		compact: Boolean
	) {
		val hover = rowHover.getOrElse(index) { 0f }
		val punch = rowPunch.getOrElse(index) { 0f }
		val selected = row.id == selectedId
		// Punch decays from 1, so the one-pixel press inset applies only while it still equals
		// exactly 1.
		val press = punch.toInt()
		val rarityArgb = rarityArgb(row.rarity)
		// Only rarity 3 and above get a breathing glow, with the phase offset by index so
		// neighbours pulse out of step.
		val glow = if (row.rarity >= 3) HfUiAnim.breath(2400, index * 0.07f) * 0.30f else 0f

		// Completed and locked styling applies only on the achievements tab, and completion wins
		// when both are set.
		val status = when {
			tab == ModMenuTab.ACHIEVEMENTS && row.completed -> "done"
			tab == ModMenuTab.ACHIEVEMENTS && row.locked && !row.completed -> "lock"
			else -> null
		}
		val bgOverride = when (status) {
			"done" -> 0xC0142A1C.toInt()
			"lock" -> 0xC0281014.toInt()
			else -> null
		}
		val edgeOverride = when (status) {
			"done" -> 0xFF2A6040.toInt()
			"lock" -> 0xFF5A2830.toInt()
			else -> null
		}
		val accentOverride = when (status) {
			"done" -> 0xFF3DCF6A.toInt()
			"lock" -> 0xFFD05050.toInt()
			else -> null
		}
		val dimLocked = status == "lock"
		// In graph mode, nodes not connected to the selection through any chain of edges are
		// dimmed to 34 %.
		val webDim = if (effectiveViewMode() == ModViewMode.WEB && selectedId != null) {
			if (webRelated(row.id, selectedId!!)) 1f else 0.34f
		} else 1f
		val cardAlpha = alpha * webDim
		HfUiChrome.drawPanel(
			graphics, x0 + press, y0 + press, x1 - press, y1 - press,
			hotT = if (selected) 0.85f else hover,
			accentWidth = 2,
			flashT = punch * 0.45f,
			breathT = glow,
			alpha = cardAlpha,
			bgOverride = bgOverride,
			edgeOverride = edgeOverride,
			accentOverride = accentOverride,
			darken = if (dimLocked) 0.42f else 0f
		)
		val accent = when {
			tab == ModMenuTab.ACHIEVEMENTS && row.completed -> accentOverride ?: rarityArgb
			tab == ModMenuTab.ACHIEVEMENTS && row.locked -> 0xFFC04048.toInt()
			else -> rarityArgb
		}
		graphics.fill(x0 + press, y0 + press, x0 + 3 + press, y1 - press, HfUiAnim.withAlpha(accent, cardAlpha))

		val iconSize = 16
		val iconX = x0 + 6
		val iconY = y0 + (y1 - y0 - iconSize) / 2
		drawFadedItem(graphics, ModMenuIcons.itemStack(row.iconKey), iconX, iconY, cardAlpha)

		val textX = x0 + 26
		val titleColor = when {
			tab == ModMenuTab.ACHIEVEMENTS && row.locked && !row.completed -> 0xFFA09090.toInt()
			tab == ModMenuTab.ACHIEVEMENTS && row.completed -> 0xFFE8F8EC.toInt()
			else -> 0xFFE8EDE8.toInt()
		}
		graphics.text(font, truncate(row.title, x1 - textX - 8), textX, y0 + (if (compact) 6 else 5), HfUiAnim.withAlpha(titleColor, cardAlpha * if (dimLocked) 0.85f else 1f), false)

		val subY = y0 + (if (compact) 18 else 16)
		// A title with a glyph shows the glyph in place of its subtitle unless it is equipped;
		// equipped titles show their subtitle text.
		if (row.glyphCodepoint > 0 && !row.equipped) {
			graphics.text(font, ModMenuIcons.glyphComponent(row.glyphCodepoint, 0xFFFFFF), textX, subY, HfUiAnim.withAlpha(0xFFFFFFFF.toInt(), cardAlpha), false)
		} else if (row.subtitle.isNotBlank()) {
			val subColor = when {
				tab == ModMenuTab.ACHIEVEMENTS && row.completed -> 0xFF6FDF8A.toInt()
				tab == ModMenuTab.ACHIEVEMENTS && row.locked -> 0xFFB07070.toInt()
				row.rarity >= 1 -> rarityArgb
				else -> SUBTITLE
			}
			graphics.text(font, truncate(row.subtitle, x1 - textX - 8), textX, subY, HfUiAnim.withAlpha(subColor, cardAlpha * 0.95f), false)
		}

		// Full-size achievement rows always get a progress track. Compact cards show a thinner bar
		// only when progress is above 0, and equipped titles get a check mark.
		if (!compact && tab == ModMenuTab.ACHIEVEMENTS) {
			val barX0 = textX
			val barX1 = x1 - 10
			val barY0 = y1 - 9
			graphics.fill(barX0, barY0, barX1, barY0 + 3, HfUiAnim.withAlpha(0xFF2A3848.toInt(), cardAlpha))
			// fillX1 is an absolute x coordinate, not a width. Example: barX0 100, a 200 px bar and
			// progress 0.25 give 150.
			val fillX1 = (barX0 + (barX1 - barX0) * row.progress).toInt()
			if (fillX1 > barX0) {
				graphics.fill(barX0, barY0, fillX1, barY0 + 3, HfUiAnim.withAlpha(rarityArgb, cardAlpha))
			}
		} else if (row.equipped) {
			graphics.text(font, "✔", x1 - 14, y0 + 12, HfUiAnim.withAlpha(0xFF51DDB8.toInt(), cardAlpha), false)
		} else if (compact && tab == ModMenuTab.ACHIEVEMENTS && row.progress > 0f) {
			val barX0 = textX
			val barX1 = x1 - 8
			val barY0 = y1 - 7
			graphics.fill(barX0, barY0, barX1, barY0 + 2, HfUiAnim.withAlpha(0xFF2A3848.toInt(), cardAlpha))
			val fillX1 = (barX0 + (barX1 - barX0) * row.progress).toInt()
			if (fillX1 > barX0) graphics.fill(barX0, barY0, fillX1, barY0 + 2, HfUiAnim.withAlpha(rarityArgb, cardAlpha))
		}
	}

	/**
	 * Breadth-first search from b over edges treated as undirected, checking whether a is in the
	 * same connected part. Each visited node scans the full edge list.
	 */
	private fun webRelated(a: String, b: String): Boolean {
		if (a == b) return true
		val edges = webLayout?.edges.orEmpty()
		val visited = hashSetOf(b)
		val queue = ArrayDeque<String>()
		queue.add(b)
		while (queue.isNotEmpty()) {
			val id = queue.removeFirst()
			for (edge in edges) {
				val next = when (id) {
					edge.from -> edge.to
					edge.to -> edge.from
					else -> continue
				}
				if (visited.add(next)) queue.add(next)
			}
		}
		return visited.contains(a)
	}

	/**
	 * contentTop is moved up by the detail scroll offset while the detail drawers run, since they
	 * lay out from contentTop. The finally block restores it even if drawing throws.
	 */
	private fun drawDetail(graphics: GuiGraphicsExtractor, alpha: Float) {
		val a = alpha * cardFade
		HfUiChrome.drawPanel(graphics, detailX0 - 2, contentTop - 4, detailX1 + 2, contentBottom + 2, 0f, accentWidth = 3, flashT = flashSuccess * 0.45f, alpha = a)
		if (detailId != selectedId) {
			detailId = selectedId
			detailScroll.reset()
		}
		detailScroll.approachFrame()
		val viewTop = contentTop
		// On the titles tab, 34 px at the bottom are reserved for the equip or unequip button.
		val viewBottom = contentBottom - if (tab == ModMenuTab.TITLES) 34 else 4
		val viewFull = HfRect(detailX0, viewTop, detailX1 - detailX0, viewBottom - viewTop)
		val viewport = viewFull.withoutScrollbar(detailScroll.max > 0)
		graphics.enableScissor(viewport.x, viewport.y, viewport.right, viewport.bottom)
		try {
			contentTop = viewTop - detailScroll.offset
			detailEnd = contentTop
			when (tab) {
				ModMenuTab.ACHIEVEMENTS -> drawAchievementDetail(graphics, a)
				ModMenuTab.TITLES -> drawTitleDetail(graphics, a)
			}
		} finally {
			contentTop = viewTop
			graphics.disableScissor()
		}
		// detailEnd is measured in shifted coordinates, so adding the offset gives the unscrolled
		// height. Example: offset 20, viewTop 100 and detailEnd 330 give 330 − 100 + 20 + 8 = 258
		// px of content.
		detailScroll.update(detailEnd - viewTop + detailScroll.offset + 8, viewBottom - viewTop)
		HfUiKit.scrollbar(graphics, viewFull, detailScroll, a)
	}

	private fun drawAchievementDetail(graphics: GuiGraphicsExtractor, alpha: Float) {
		val entry = selectedAchievement()
		if (entry == null) {
			graphics.centeredText(font, Component.literal("Выберите достижение"), (detailX0 + detailX1) / 2, contentTop + 40, HfUiAnim.withAlpha(0xFFB8C6D4.toInt(), alpha))
			return
		}
		var y = contentTop + 8
		val rarity = rarityArgb(entry.rarity)
		graphics.fill(detailX0 + 6, y, detailX1 - 6, y + 2, HfUiAnim.withAlpha(rarity, alpha))
		y += 8
		drawFadedItem(graphics, ModMenuIcons.itemStack(entry.iconKey), detailX0 + 8, y, alpha)
		graphics.text(font, truncate(entry.name, detailX1 - detailX0 - 36), detailX0 + 28, y + 2, HfUiAnim.withAlpha(0xFFE8EDE8.toInt(), alpha), false)
		y += 20
		graphics.text(font, rarityLabel(entry.rarity), detailX0 + 8, y, HfUiAnim.withAlpha(rarity, alpha), false)
		y += 14
		y = drawWrapped(graphics, entry.description, detailX0 + 8, y, detailX1 - detailX0 - 16, HfUiAnim.withAlpha(0xFFB8C6D4.toInt(), alpha))
		y += 10
		// The status line uses this priority: completed, skill-locked, taken by another, then
		// current over target.
		val status = when {
			entry.completed -> "✔ Выполнено"
			entry.skillLocked -> "Заблокировано"
			entry.takenByOther -> "Уже выполнено на сервере"
			else -> "Прогресс: ${entry.current}/${entry.target}"
		}
		graphics.text(font, status, detailX0 + 8, y, HfUiAnim.withAlpha(0xFFE8EDE8.toInt(), alpha), false)
		y += 12
		val barX0 = detailX0 + 8
		val barX1 = detailX1 - 8
		graphics.fill(barX0, y, barX1, y + 5, HfUiAnim.withAlpha(0xFF2A3848.toInt(), alpha))
		// The bar draws the animated value, so it glides toward the entry's progress after each
		// selection.
		val fillX1 = (barX0 + (barX1 - barX0) * cardProgressAnim).toInt()
		if (fillX1 > barX0) graphics.fill(barX0, y, fillX1, y + 5, HfUiAnim.withAlpha(rarity, alpha))
		y += 14
		if (entry.skillLine.isNotBlank()) {
			graphics.text(font, truncate(entry.skillLine, detailX1 - detailX0 - 16), detailX0 + 8, y, HfUiAnim.withAlpha(0xFFFF8A8A.toInt(), alpha), false)
			y += 12
		}
		if (entry.uniqueClaimer.isNotBlank()) {
			graphics.text(font, truncate("На сервере: ${entry.uniqueClaimer}", detailX1 - detailX0 - 16), detailX0 + 8, y, HfUiAnim.withAlpha(0xFFFF8A8A.toInt(), alpha), false)
			y += 12
		}
		if (entry.rewards.isNotEmpty()) {
			graphics.text(font, "Награды:", detailX0 + 8, y, HfUiAnim.withAlpha(0xFF51DDB8.toInt(), alpha), false)
			y += 12
			for (reward in entry.rewards) {
				y = drawWrapped(graphics, "• $reward", detailX0 + 8, y, detailX1 - detailX0 - 16, HfUiAnim.withAlpha(0xFFE8EDE8.toInt(), alpha)) + 2
			}
		}
		detailEnd = y
	}

	/**
	 * Lays out the icon and name, prefix glyph or display text, description, equipped marker, then
	 * each bonus. Each block advances y, and detailEnd records the total height.
	 */
	private fun drawTitleDetail(graphics: GuiGraphicsExtractor, alpha: Float) {
		val entry = selectedTitle()
		if (entry == null) {
			graphics.centeredText(
				font,
				Component.literal(
					if (ModMenuStore.titles?.entries.orEmpty().isEmpty()) {
						"Пока нет титулов"
					} else {
						"Выберите титул"
					}
				),
				(detailX0 + detailX1) / 2,
				contentTop + 40,
				HfUiAnim.withAlpha(0xFFB8C6D4.toInt(), alpha)
			)
			return
		}
		var y = contentTop + 10
		drawFadedItem(graphics, ModMenuIcons.itemStack(entry.iconKey), detailX0 + 8, y, alpha)
		graphics.text(font, truncate(entry.name, detailX1 - detailX0 - 36), detailX0 + 28, y + 4, HfUiAnim.withAlpha(0xFFE8EDE8.toInt(), alpha), false)
		y += 22
		graphics.text(font, "Префикс:", detailX0 + 8, y, HfUiAnim.withAlpha(0xFFB8C6D4.toInt(), alpha), false)
		y += 12
		if (entry.glyphCodepoint > 0) {
			val glyph = ModMenuIcons.glyphComponent(entry.glyphCodepoint, 0xFFFFFF)
			graphics.text(font, glyph, detailX0 + 8, y, HfUiAnim.withAlpha(0xFFFFFFFF.toInt(), alpha), false)
			val prefixW = font.width(glyph)
			if (entry.displayPlain.isNotBlank()) {
				graphics.text(font, truncate(entry.displayPlain, detailX1 - detailX0 - prefixW - 20), detailX0 + 8 + prefixW + 4, y + 2, HfUiAnim.withAlpha(0xFF51DDB8.toInt(), alpha), false)
			}
			// A wide glyph reserves extra height. Example: a 72 px glyph gives max(16, 16) = 16,
			// while a 120 px glyph gives 20.
			y += maxOf(16, 10 + prefixW / 12)
		} else if (entry.displayPlain.isNotBlank()) {
			graphics.text(font, truncate(entry.displayPlain, detailX1 - detailX0 - 16), detailX0 + 8, y, HfUiAnim.withAlpha(0xFF51DDB8.toInt(), alpha), false)
			y += 12
		}
		if (entry.description.isNotBlank()) {
			y = drawWrapped(graphics, entry.description, detailX0 + 8, y, detailX1 - detailX0 - 16, HfUiAnim.withAlpha(0xFFB8C6D4.toInt(), alpha))
			y += 8
		}
		if (entry.equipped) {
			graphics.text(font, "✔ Сейчас надет", detailX0 + 8, y, HfUiAnim.withAlpha(0xFF51DDB8.toInt(), alpha), false)
			y += 14
		}
		for (bonus in entry.bonuses) {
			y = drawWrapped(graphics, bonus, detailX0 + 8, y, detailX1 - detailX0 - 16, HfUiAnim.withAlpha(0xFFE8EDE8.toInt(), alpha)) + 2
		}
		detailEnd = y
	}

	private fun drawToast(graphics: GuiGraphicsExtractor, alpha: Float) {
		if (statusToastT <= 0f || statusToast.isBlank()) return
		// Stays fully opaque until its final second, then fades out linearly with the remaining
		// time.
		val a = statusToastT.coerceIn(0f, 1f) * alpha
		HfUiKit.toast(graphics, font, HfRect(panelX0, panelY0, panelX1 - panelX0, panelY1 - panelY0), statusToast, a, statusToastOk, 36)
	}

	private fun drawShimmer(graphics: GuiGraphicsExtractor, x: Int, y: Int, w: Int, h: Int, alpha: Float) {
		graphics.fill(x, y, x + w, y + h, HfUiAnim.withAlpha(0xFF1A2430.toInt(), alpha * 0.85f))
		// A 24 px highlight sweeps across the placeholder on a sine of elapsed time, staying
		// within the block's width.
		val wave = ((sin(shimmerT * 3.5) * 0.5 + 0.5) * (w - 24)).toInt().coerceAtLeast(0)
		graphics.fill(x + wave, y, x + wave + 24, y + h, HfUiAnim.withAlpha(0xFF334455.toInt(), alpha * 0.75f))
	}

	private fun drawWrapped(graphics: GuiGraphicsExtractor, text: String, x: Int, y: Int, maxW: Int, color: Int): Int {
		val lines = font.split(Component.literal(text), maxW)
		var cy = y
		for (line in lines) {
			graphics.text(font, line, x, cy, color, false)
			cy += 10
		}
		return cy
	}

	/**
	 * Returns the index of the row under the cursor using the same geometry and entrance rules as
	 * drawing, or −1 for gaps, hidden rows or points outside the list.
	 */
	private fun hitContentIndex(mx: Int, my: Int): Int {
		val body = listBody()
		if (!showList || !(mx in body.x until body.right && my in contentTop until contentBottom)) return -1
		when (effectiveViewMode()) {
			ModViewMode.LIST -> {
				val slide = (listSlide * 8f).toInt()
				// Example: cursor 90 px below contentTop, scroll 0 and slide 0 give index 2. If
				// the cursor lands in the 3 px gap at the bottom of a row, the check below rejects
				// it.
				val localY = my - contentTop + scroll - slide
				if (localY < 0) return -1
				val idx = localY / ROW_H
				val rowTop = contentTop + idx * ROW_H - scroll + slide
				val appear = ((listAppearT * rows.size) - idx * 0.45f).coerceIn(0f, 1f)
				if (idx !in rows.indices || appear <= 0.01f) return -1
				if (my >= rowTop + ROW_H - 3) return -1
				return idx
			}
			ModViewMode.CARDS -> {
				val pad = 6
				val cols = cardColumns()
				val cardW = (body.w - pad * (cols - 1)) / cols
				val localY = my - contentTop + scroll
				if (localY < 0) return -1
				val rowIdx = localY / CARD_H
				val localX = mx - body.x
				val col = localX / (cardW + pad)
				if (col !in 0 until cols) return -1
				// Rejects clicks that fall in the padding between card columns.
				if (localX % (cardW + pad) >= cardW) return -1
				val idx = rowIdx * cols + col
				val appear = ((listAppearT * rows.size) - idx * 0.35f).coerceIn(0f, 1f)
				if (idx !in rows.indices || appear <= 0.01f) return -1
				if (localY % CARD_H >= CARD_H - 4) return -1
				return idx
			}
			ModViewMode.WEB -> {
				val id = hitWebNode(mx, my) ?: return -1
				return rows.indexOfFirst { it.id == id }
			}
		}
	}

	/**
	 * Checks nodes in row order and returns the first one containing the point, so on overlap the
	 * earlier row wins.
	 */
	private fun hitWebNode(mx: Int, my: Int): String? {
		if (!showList || !(mx in listX0 until listX1 && my in contentTop until contentBottom)) return null
		val layout = webLayout ?: return null
		val nodeW = webNodeW()
		val nodeH = webNodeH()
		for (row in rows) {
			val pos = layout.positions[row.id] ?: continue
			val sx = webScreenX(pos.x)
			val sy = webScreenY(pos.y)
			val sx1 = sx + nodeW
			val sy1 = sy + nodeH
			if (mx in sx until sx1 && my in sy until sy1) return row.id
		}
		return null
	}

	/**
	 * Loading counts only while the request is marked loading and no catalog has arrived yet.
	 */
	private fun isLoading(): Boolean = when (tab) {
		ModMenuTab.ACHIEVEMENTS -> ModMenuStore.achievementsLoading && ModMenuStore.achievements == null
		ModMenuTab.TITLES -> ModMenuStore.titlesLoading && ModMenuStore.titles == null
	}

	private fun listFull(): HfRect = HfRect(listX0, contentTop, (listX1 - listX0).coerceAtLeast(1), (contentBottom - contentTop).coerceAtLeast(1))
	/**
	 * The body narrows to leave room for a scrollbar only when the list can actually scroll.
	 */
	private fun listBody(): HfRect = listFull().withoutScrollbar(maxScroll > 0)
	private fun catFull(): HfRect = HfRect(catX0, contentTop, (catX1 - catX0).coerceAtLeast(1), (contentBottom - contentTop).coerceAtLeast(1))
	private fun catBody(): HfRect = catFull().withoutScrollbar(maxCatScroll > 0)

	private fun cardColumns(): Int = HfLayoutMath.gridColumns(listBody().w, 2, 80, 6)

	/**
	 * Removes one character at a time until the text plus an ellipsis fits. If nothing fits, it
	 * returns the ellipsis alone.
	 */
	private fun truncate(text: String, maxPx: Int): String {
		if (font.width(text) <= maxPx) return text
		var end = text.length
		while (end > 0 && font.width(text.take(end) + "…") > maxPx) {
			end--
		}
		return text.take(end.coerceAtLeast(0)) + "…"
	}

	/**
	 * Below 0.1 alpha nothing is drawn, and near 1 the item is drawn plainly. In between, the icon
	 * shrinks around its centre and a dark overlay is laid over it, which stands in for
	 * transparency.
	 */
	private fun drawFadedItem(graphics: GuiGraphicsExtractor, stack: ItemStack, x: Int, y: Int, alpha: Float) {
		val a = alpha.coerceIn(0f, 1f)
		if (a < 0.1f) return
		if (a >= 0.995f) {
			graphics.fakeItem(stack, x, y)
			return
		}
		val s = HfUiAnim.easeOutCubic(a).coerceIn(0.12f, 1f)
		val pose = graphics.pose()
		pose.pushMatrix()
		pose.translate(x + 8f, y + 8f)
		pose.scale(s, s)
		pose.translate(-8f, -8f)
		try {
			graphics.fakeItem(stack, 0, 0)
			graphics.fill(0, 0, 16, 16, HfUiAnim.withAlpha(0xFF080C12.toInt(), (1f - a) * 0.9f))
		} finally {
			pose.popMatrix()
		}
	}

	private fun playClick() {
		Minecraft.getInstance().soundManager.play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1f))
	}

	private fun playXp() {
		Minecraft.getInstance().soundManager.play(SimpleSoundInstance.forUI(SoundEvents.EXPERIENCE_ORB_PICKUP, 1.2f, 0.35f))
	}

	private fun filterLabel(f: AchFilter): String = when (f) {
		AchFilter.ALL -> "Все"
		AchFilter.COMPLETED -> "Готово"
		AchFilter.IN_PROGRESS -> "В процессе"
		AchFilter.LOCKED -> "Закрыто"
	}

	/**
	 * Any value other than 1, 2 or 3, including 0 and negatives, falls back to the default label;
	 * rarityArgb uses the same fallback.
	 */
	private fun rarityLabel(rarity: Int): String = when (rarity) {
		1 -> "Необычное"
		2 -> "Редкое"
		3 -> "Легендарное"
		else -> "Обычное"
	}

	private fun rarityArgb(rarity: Int): Int = when (rarity) {
		1 -> 0xFF6FDF8A.toInt()
		2 -> 0xFF4EE0D0.toInt()
		3 -> 0xFFF0C45A.toInt()
		else -> 0xFFC5D0DC.toInt()
	}

	private fun toHfRect(r: IntArray): HfRect = HfRect(r[0], r[1], r[2] - r[0], r[3] - r[1])

	companion object {
		// Row pitch in list mode, including the 3 px gap that hit tests skip.
		private const val ROW_H = 40
		// Card pitch, including the 4 px gap below each card.
		private const val CARD_H = 52
		// Bounds for the graph zoom. The automatic fit is capped at 1, while Ctrl-wheel zooming
		// may go up to the maximum.
		private const val WEB_ZOOM_MIN = 0.55f
		private const val WEB_ZOOM_MAX = 1.85f
		private const val CAT_H = 32
		private const val SUBTITLE = 0xFFB8C6D4.toInt()
	}
}
