/*
 * Draws the client-side NPC interaction screen in one of three modes, chosen each frame from
 * HfNpcUiStore: a dialogue line (with a quest offer, reply choices or typed text), a service panel
 * of cards with amount presets and an action button, or a radial wheel of actions and paged
 * topics. Each render clears and rebuilds the clickable rectangles and wheel slices while drawing,
 * so mouseClicked resolves a click against whatever the previous frame recorded. Clicks and keys
 * are turned into numeric action codes and sent through HfClientChannel; the screen reads
 * HfNpcUiStore but never writes to it. Wheel rings are collected as quads and submitted as one
 * untextured GUI element drawn with a pipeline that has culling turned off.
 */
package dev.dorravo.client.npc

import com.mojang.blaze3d.pipeline.RenderPipeline
import com.mojang.blaze3d.vertex.VertexConsumer
import dev.dorravo.client.hud.HfUiAnim
import dev.dorravo.client.hud.HfUiChrome
import dev.dorravo.client.input.HfInput
import dev.dorravo.client.menu.HfPlayerFigure
import dev.dorravo.client.menu.ModMenuIcons
import dev.dorravo.client.network.HfClientChannel
import dev.dorravo.client.ui.HfHandPicker
import dev.dorravo.client.ui.HfRect
import dev.dorravo.client.ui.HfScrollState
import dev.dorravo.client.ui.HfUiKit
import net.minecraft.client.gui.GuiGraphicsExtractor
import net.minecraft.client.gui.components.PlayerSkinWidget
import net.minecraft.client.gui.navigation.ScreenRectangle
import net.minecraft.client.gui.render.TextureSetup
import net.minecraft.client.gui.screens.Screen
import net.minecraft.client.input.KeyEvent
import net.minecraft.client.input.MouseButtonEvent
import net.minecraft.client.renderer.RenderPipelines
import net.minecraft.client.renderer.state.gui.GuiElementRenderState
import net.minecraft.network.chat.Component
import net.minecraft.world.entity.LivingEntity
import org.joml.Matrix3x2f
import org.lwjgl.glfw.GLFW
import kotlin.math.PI
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.sin

/**
 * State lives across frames in the fields below, but the hit lists, wheel slices and service
 * viewport are rebuilt on every extractRenderState call.
 */
class HfNpcScreen : Screen(Component.literal("NPC")) {
    /**
     * Wheel opening progress from 0 to 1, advanced only in drawHub.
     */
    private var openT = 0f
    /**
     * Zero means no frame has been timed yet, which makes frameDt return a fixed first step.
     */
    private var lastFrameNs = 0L
    /**
     * Hover animation value for each wheel slice, keyed "kind:id"; keys for slices not shown this
     * frame are removed in drawHub.
     */
    private val sliceHover = HashMap<String, Float>()
    /**
     * Key of the slice the caption describes; an empty string means no slice is hovered.
     */
    private var captionKey = ""
    private var captionT = 1f
    /**
     * Cursor position from the last render, used for hover highlights and NPC head tracking.
     */
    private var mouseXNow = 0
    private var mouseYNow = 0
    /**
     * Start time of the typing effect; setting it to 0 makes the whole line count as typed.
     */
    private var lineStartedAt = System.currentTimeMillis()
    /**
     * Set by a primary click on the right half of the screen that hit nothing else; cleared on
     * release.
     */
    private var dragging = false
    /**
     * True while the service list scrollbar is being dragged, so drag events move the scroll and
     * not the figure.
     */
    private var draggingScroll = false
    private var rotX = -7f
    private var rotY = 18f
    private lateinit var fallback: PlayerSkinWidget
    /**
     * Click targets from the last frame. mouseClicked picks the last match, so targets added later
     * win where they overlap.
     */
    private val hits = ArrayList<Hit>()
    private val wheelSlices = ArrayList<WheelSlice>()
    /**
     * Wheel centre and radii saved by drawHub so wheelAt can test clicks between frames.
     */
    private var wheelCx = 0.0
    private var wheelCy = 0.0
    private var wheelInner = 0.0
    private var wheelOuter = 0.0
    /**
     * Set when the hub's kind-3 action is clicked; while set, the wheel lists topics instead of
     * actions.
     */
    private var topicsOpen = false
    private var topicPage = 0
    private val serviceScrollState = HfScrollState()
    /**
     * Left empty unless the service panel was drawn, so scrollbar drags and wheel scrolling do
     * nothing in other modes.
     */
    private var serviceViewport = HfRect(0, 0, 0, 0)
    private var selectedServiceId = ""
    private var detailFade = 1f
    private var detailKey = ""
    /**
     * Packs per deal. -1 stands for the "all" preset on sell cards, which dealPacks turns into as
     * many packs as the player owns.
     */
    private var selectedAmount = 1
    /**
     * Set by the first click on a card with FLAG_CONFIRM; the second click sends the action.
     */
    private var confirmArmed = false
    /**
     * When set, onClose sends nothing, because a BACK request has already gone to the server.
     */
    private var returningToHub = false
    /**
     * Reused quad buffer for the wheel, cleared at the start of each hub draw.
     */
    private val wheelQuads = ArrayList<WheelQuad>(64 * 3)

    override fun init() {
        // The widget is registered once here and hidden; drawNpc moves it and shows it on frames
        // that need it.
        fallback = PlayerSkinWidget(
            120,
            190,
            minecraft.entityModels
        ) { HfPlayerFigure.skinOf(null) }
        fallback.visible = false
        addRenderableWidget(fallback)
    }

    /** Новая реплика — перезапустить печатание. */
    fun onNovelUpdated() {
        // Restarting the timer makes drawNovel type the new line from its first character.
        lineStartedAt = System.currentTimeMillis()
        // Closing the topic list means the hub returns to its top-level actions when it is shown
        // next.
        topicsOpen = false
    }

    fun onServiceUpdated() {
        // The selection is kept while its card still exists, otherwise it moves to the first card,
        // or to empty when there are none, with the amount back at 1. Any armed confirmation is dropped.
        val cards = HfNpcUiStore.service?.cards.orEmpty()
        if (cards.none { it.id == selectedServiceId }) {
            selectedServiceId = cards.firstOrNull()?.id.orEmpty()
            selectedAmount = 1
        }
        confirmArmed = false
    }

    override fun extractRenderState(
        graphics: GuiGraphicsExtractor,
        mouseX: Int,
        mouseY: Int,
        delta: Float,
    ) {
        // Order matters: the background comes first, then the service backdrop, then the mode
        // content, and the registered widgets last on top.
        extractMenuBackground(graphics)
        // Called once per frame, before drawService clamps the scroll state.
        serviceScrollState.approachFrame()
        if (HfNpcUiStore.service != null) {
            HfUiKit.backdrop(graphics, width, height, 0x03080E)
        }
        mouseXNow = mouseX
        mouseYNow = mouseY
        // Per-frame targets are cleared before drawing, so only what this frame draws can be
        // clicked.
        hits.clear()
        wheelSlices.clear()
        // Hidden by default each frame; only drawNpc turns it back on.
        fallback.visible = false
        serviceViewport = HfRect(0, 0, 0, 0)
        val dt = frameDt()
        // Eases the detail panel back toward fully opaque; drawService drops it to 0 when the
        // selection changes.
        detailFade = HfUiAnim.approachDt(detailFade, 1f, 14f, dt)

        val novel = HfNpcUiStore.novel
        val service = HfNpcUiStore.service
        val hub = HfNpcUiStore.hub
        // If several modes have data, novel wins over service, and service wins over hub.
        when {
            novel != null -> drawNovel(graphics, novel)
            service != null -> drawService(graphics, service)
            hub != null -> drawHub(graphics, hub, dt)
        }
        // The base screen draws the registered widgets, including the fallback figure if drawNpc
        // showed it this frame.
        super.extractRenderState(graphics, mouseX, mouseY, delta)
    }

    private fun drawService(graphics: GuiGraphicsExtractor, service: HfNpcUiStore.Service) {
        // Narrow screens get a 12 px margin instead of 24.
        val margin = if (width < 500) 12 else 24
        val left = margin
        val right = width - margin
        val top = 43
        val bottom = height - 24
        HfUiChrome.drawPanel(graphics, left, 8, right, height - 12, hotT = 0f, accentWidth = 4, alpha = 0.97f)
        button(graphics, left + 8, 15, 78, 20, "Назад", "service-back", 103, "minecraft:arrow")
        graphics.text(
            font,
            "${service.title} · ${service.npc.name}",
            left + 8 + 88,
            21,
            0xFFE8EDE8.toInt(),
            false,
        )
        val balanceText = "Баланс  ${money(service.balance)}"
        val balanceW = font.width(balanceText)
        graphics.fakeItem(ModMenuIcons.itemStack("minecraft:gold_ingot"), right - balanceW - 24, 16)
        graphics.text(font, balanceText, right - balanceW - 2, 21, 0xFFFFCB6B.toInt(), false)

        val gap = 10
        val bodyW = right - left - 20
        // The list takes 43% of the body width, clamped to 124..420 px. At width 800: bodyW = 776
        // - 24 - 20 = 732, listW = 314, detailX = 358, detailW = 408.
        val listW = (bodyW * 0.43f).toInt().coerceIn(124, 420)
        val listX = left + gap
        val detailX = listX + listW + gap
        val detailW = (right - gap - detailX).coerceAtLeast(1)
        val cardH = 72
        // Only REPAIR services reserve space under the list for the hand picker. Its cell size is
        // a ninth of the list width, kept at 18..20 px.
        val handPick = service.kind == HfNpcServiceProtocol.REPAIR
        val handCell = (listW / 9).coerceIn(18, 20)
        val handRows = if (handPick) HfHandPicker.height(handCell) + 8 else 0
        val listBottom = bottom - handRows
        val gapSize = 7
        // Each card takes 72 px plus a 7 px gap, with no gap after the last one. Three cards give
        // 3 × 79 − 7 = 230 px.
        val contentH = service.cards.size * (cardH + gapSize) - if (service.cards.isNotEmpty()) gapSize else 0
        // The largest scroll offset is the content height minus the viewport height, or 0 when the
        // cards fit.
        serviceScrollState.clamp((contentH - (listBottom - top)).coerceAtLeast(0))
        val scroll = serviceScrollState.offset
        serviceViewport = HfRect(listX, top, listW, (listBottom - top).coerceAtLeast(1))
        // The content area is narrowed only when there is something to scroll, so the scrollbar
        // does not cover the cards.
        val serviceContent = serviceViewport.withoutScrollbar(serviceScrollState.max > 0)
        val cardW = serviceContent.w

        HfUiChrome.drawPanel(graphics, listX - 3, top - 3, listX + listW + 3, bottom + 3, hotT = 0f, accentWidth = 2, alpha = 0.82f)
        // Cards are clipped to the list area. The finally block turns the scissor off even if
        // drawing a card throws.
        graphics.enableScissor(serviceContent.x, serviceContent.y, serviceContent.right, serviceContent.bottom)
        try {
            service.cards.forEachIndexed { index, card ->
                val x = serviceContent.x
                val y = serviceContent.y + index * (cardH + gapSize) - scroll
                // Cards scrolled fully out of view are neither drawn nor made clickable.
                if (!HfRect(x, y, cardW, cardH).intersects(serviceContent)) {
                    return@forEachIndexed
                }
                // Kotlin's infix and binds tighter than !=, so this tests the masked bit.
                val enabled = card.flags and HfNpcServiceProtocol.FLAG_ENABLED != 0
                val selected = card.id == selectedServiceId
                HfUiChrome.drawPanel(
                    graphics,
                    x,
                    y,
                    x + cardW,
                    y + cardH,
                    hotT = if (HfRect(x, y, cardW, cardH).contains(mouseXNow, mouseYNow)) 0.55f else 0f,
                    accentWidth = if (selected) 4 else 2,
                    alpha = if (enabled) 1f else 0.62f,
                )
                graphics.fakeItem(ModMenuIcons.itemStack(card.icon), x + 8, y + 8)
                val titleLines = font.split(localized(card.title), (cardW - 42).coerceAtLeast(8))
                titleLines.firstOrNull()?.let { headline ->
                    graphics.text(font, headline, x + 31, y + 8, 0xFFE8EDE8.toInt(), false)
                }
                drawWrapped(graphics, card.description, x + 31, y + 22, cardW - 40, 2, 0xFFA0ADA9.toInt())
                val parts = StringBuilder()
                // Only the selected card shows the total for the chosen amount. A null total from
                // overflow falls back to the unit price.
                val packs = if (selected) dealPacks(card) else 1
                val scaledPrice = if (selected) scaledPrice(card.price, packs) else card.price
                if (card.price > 0) {
                    parts.append(money(scaledPrice ?: card.price))
                }
                if (card.amount > 1) parts.append(if (parts.isEmpty()) "пачка ×${card.amount}" else " · пачка ×${card.amount}")
                if (selected && packs > 1) parts.append(" · ×$packs")
                // Buyer services show the owned count even when it is zero.
                if (card.owned > 0 || service.kind == HfNpcServiceProtocol.BUYER) {
                    parts.append(if (parts.isEmpty()) "У вас: ${card.owned}" else " · у вас ${card.owned}")
                }
                if (card.flags and HfNpcServiceProtocol.FLAG_ACTIVE != 0) parts.append(" · активно")
                if (card.flags and HfNpcServiceProtocol.FLAG_COMPLETED != 0) parts.append(" · выполнено")
                graphics.text(
                    font,
                    truncate(parts.toString(), cardW - 42),
                    x + 31,
                    y + 56,
                    if (enabled) 0xFFFFCB6B.toInt() else 0xFFA0ADA9.toInt(),
                    false,
                )
                // The hit is clipped to the visible list area, so a half-scrolled card can be
                // clicked only on its visible part.
                addHit(HfRect(x, y, cardW, cardH), card.id, 100, serviceContent)
            }
        } finally {
            graphics.disableScissor()
        }
        HfUiKit.scrollbar(graphics, serviceViewport, serviceScrollState, 1f)
        if (handPick) {
            // Each hand slot becomes an action-104 target whose value is the slot number as text.
            HfHandPicker.draw(graphics, font, listX, listBottom + 4, handCell, mouseXNow, mouseYNow) { slot, rect ->
                addHit(rect, slot.toString(), 104)
            }
        }

        // With an empty or stale selection id, the first card is shown.
        val selected = service.cards.firstOrNull { it.id == selectedServiceId } ?: service.cards.firstOrNull()
        if (selected != null) {
            // A new selection restarts the detail fade from 0. extractRenderState brings it back to 1.
            if (selected.id != detailKey) {
                detailKey = selected.id
                detailFade = 0f
            }
            // The fade value is captured once, so every detail element in this frame uses the same
            // alpha.
            val fade = detailFade
            HfUiChrome.drawPanel(graphics, detailX, top - 3, detailX + detailW, bottom + 3, hotT = 0f, accentWidth = 3, alpha = 0.9f)
            val figureX = detailX + (detailW * 0.52f).toInt()
            // The NPC figure is drawn only when the detail panel is at least 220 px wide.
            if (detailW >= 220) {
                drawNpc(graphics, service.npc, figureX, top + 8, detailX + detailW - 6, bottom - 4, 54)
            }
            HfUiKit.item(graphics, ModMenuIcons.itemStack(selected.icon), detailX + 22, top + 22, fade, 2f)
            graphics.text(font, localized(selected.title), detailX + 56, top + 18, HfUiAnim.withAlpha(0xFFE8EDE8.toInt(), fade), false)
            val serviceText = selected.description.ifBlank { service.title }
            // Description width is 52% of the panel, at least 92 px, minus 42. For detailW 408
            // that is 212 − 42 = 170 px.
            drawWrapped(graphics, serviceText, detailX + 56, top + 34, (detailW * 0.52f).toInt().coerceAtLeast(92) - 42, 3, HfUiAnim.withAlpha(0xFFA0ADA9.toInt(), fade))

            val packs = dealPacks(selected)
            val total = scaledPrice(selected.price, packs)
            val itemsPerPack = selected.amount.coerceAtLeast(1).toLong()
            // For example, 5 items per pack × 4 packs = 20 items.
            val totalItems = itemsPerPack * packs.coerceAtLeast(0)
            val controlsY = bottom - 52
            // The price line sits 78 px below the top but stays at least 30 px above the amount
            // controls on short screens.
            val priceY = (top + 78).coerceAtMost(controlsY - 30)
            // Cases are checked in order. Price 25 with 10 packs of 1 item reads "25 мон. × 10 =
            // 250 мон. · 10 шт.". A total that overflows reports too large a volume, and a free
            // card with nothing owned shows no line unless the service is a buyer.
            val priceText = when {
                selected.price <= 0L && selected.owned <= 0 && service.kind != HfNpcServiceProtocol.BUYER -> ""
                selected.price <= 0L -> "У вас ${selected.owned}"
                total == null -> "Слишком большой объём"
                packs <= 1 && selected.amount <= 1 -> "Цена: ${money(selected.price)}"
                else -> "${money(selected.price)} × $packs = ${money(total)} · $totalItems шт."
            }
            if (priceText.isNotBlank()) {
                if (selected.price > 0) {
                    graphics.fakeItem(ModMenuIcons.itemStack("minecraft:gold_ingot"), detailX + 14, priceY - 4)
                }
                graphics.text(
                    font,
                    truncate(priceText, detailW - if (selected.price > 0) 46 else 28),
                    detailX + if (selected.price > 0) 36 else 14,
                    priceY,
                    HfUiAnim.withAlpha(0xFFFFCB6B.toInt(), fade),
                    false,
                )
            }
            val presets = when (selected.action) {
                HfNpcServiceProtocol.BUY -> listOf(1, 10, 50)
                // A -1 preset ("all") is offered only on sell cards with FLAG_ALL_AMOUNT.
                HfNpcServiceProtocol.SELL -> if (selected.flags and HfNpcServiceProtocol.FLAG_ALL_AMOUNT != 0) listOf(1, 10, 50, -1) else listOf(1, 10, 50)
                else -> listOf(1)
            }
            var presetX = detailX + 14
            // Amount presets are drawn only for BUY and SELL cards; other actions always deal a
            // single pack.
            if (selected.action == HfNpcServiceProtocol.BUY || selected.action == HfNpcServiceProtocol.SELL) {
                graphics.text(font, "Объём", presetX, controlsY - 14, HfUiAnim.withAlpha(0xFFA0ADA9.toInt(), fade), false)
                for (value in presets) {
                    val label = if (value < 0) "всё" else "×$value"
                    val icon = when (value) {
                        1 -> "minecraft:gold_nugget"
                        10 -> "minecraft:gold_ingot"
                        50 -> "minecraft:gold_block"
                        else -> "minecraft:chest"
                    }
                    // The preset value is the button's hit value. The preset equal to
                    // selectedAmount is highlighted.
                    button(graphics, presetX, controlsY, 58, 20, label, value.toString(), 101, icon, alpha = fade, primary = selectedAmount == value)
                    presetX += 62
                }
            }
            val ready = selected.flags and HfNpcServiceProtocol.FLAG_ENABLED != 0
            val needItems = selected.amount.coerceAtLeast(1).toLong() * packs.coerceAtLeast(0)
            // Non-sell actions with a price fail when the total overflows or exceeds the balance.
            // Sell actions are checked against owned items instead.
            val cantPayMoney = selected.action != HfNpcServiceProtocol.SELL && selected.price > 0L && (total == null || service.balance < total)
            // A sell fails with zero packs, for example "all" with fewer items than one pack, or
            // when the owned count is below the items needed.
            val cantPayItems = selected.action == HfNpcServiceProtocol.SELL && (packs <= 0 || selected.owned < needItems)
            val payable = ready && total != null && !cantPayMoney && !cantPayItems && packs > 0
            val suffix = if (selected.price > 0 && total != null) " · ${money(total)}" else ""
            // The first matching case names the button: missing items, then missing money, then
            // disabled states, then an armed confirmation, and finally the card's action.
            val label = when {
                cantPayItems -> "Мало предметов"
                cantPayMoney -> "Не хватает$suffix"
                !ready && selected.flags and HfNpcServiceProtocol.FLAG_COMPLETED != 0 -> "Уже выполнено"
                !ready -> "Пока нельзя"
                confirmArmed -> "Подтвердить$suffix"
                selected.action == HfNpcServiceProtocol.BUY -> "Купить$suffix"
                selected.action == HfNpcServiceProtocol.SELL -> "Продать$suffix"
                selected.action == HfNpcServiceProtocol.REPAIR_ITEM -> "Починить$suffix"
                selected.flags and HfNpcServiceProtocol.FLAG_CONFIRM != 0 -> "Продолжить$suffix"
                else -> "Выбрать$suffix"
            }
            // The main button carries action 102 with the card id. When it is not payable it
            // records no hit, so clicks on it do nothing.
            button(
                graphics,
                detailX + 14,
                bottom - 25,
                (detailW - 28).coerceAtLeast(1),
                22,
                label,
                selected.id,
                102,
                icon = when (selected.action) {
                    HfNpcServiceProtocol.BUY -> "minecraft:gold_ingot"
                    HfNpcServiceProtocol.SELL -> "minecraft:gold_nugget"
                    HfNpcServiceProtocol.REPAIR_ITEM -> "minecraft:anvil"
                    else -> if (selected.price > 0) "minecraft:gold_ingot" else ""
                },
                enabled = payable,
                alpha = fade,
            )
        } else {
            HfUiChrome.drawPanel(graphics, detailX, top - 3, detailX + detailW, bottom + 3, hotT = 0f, accentWidth = 3, alpha = 0.9f)
            graphics.text(font, "Сейчас нет доступных услуг", detailX + 14, top + 18, 0xFFA0ADA9.toInt(), false)
        }
    }

    private fun frameDt(): Float {
        val now = System.nanoTime()
        // The step is clamped to 1..50 ms, so a 200 ms stall counts as 0.05 s. The first frame
        // uses 0.016 s.
        val dt = if (lastFrameNs == 0L) 0.016f else ((now - lastFrameNs) / 1_000_000_000f).coerceIn(0.001f, 0.05f)
        lastFrameNs = now
        return dt
    }

    private fun drawHub(graphics: GuiGraphicsExtractor, hub: HfNpcUiStore.Hub, dt: Float) {
        // раскрытие колеса за 0.28 с с easeOutCubic
        openT = (openT + dt / 0.28f).coerceAtMost(1f)
        val p = HfUiAnim.easeOutCubic(openT)
        val cx = width / 2
        val cy = height / 2 + 4
        // NPC area size is 34% of the smaller screen side, clamped to 120..240. On 854×480 that is
        // 163.
        val size = (minOf(width, height) * 0.34f).toInt().coerceIn(120, 240)
        drawNpc(graphics, hub.npc, cx - size / 2, cy - size / 2 - 8, cx + size / 2, cy + size / 2 - 8, (size * 0.42f).toInt().coerceIn(48, 96))

        val header = if (topicsOpen) "Темы разговора" else hub.npc.name
        val hw = font.width(header)
        graphics.fill(cx - hw / 2 - 10, cy + size / 2 - 18, cx + hw / 2 + 10, cy + size / 2, 0xC0101822.toInt())
        graphics.text(font, header, cx - hw / 2, cy + size / 2 - 14, 0xFFFFCB6B.toInt(), false)

        // Topics become kind-0 actions, so a click sends them as "topic:<id>".
        val all = if (topicsOpen) {
            hub.topics.map { HfNpcUiStore.Action(kind = 0, id = it.id, label = it.title, icon = "minecraft:book", isNew = it.isNew) }
        } else {
            hub.actions
        }
        val page = 7
        // Topics are paged 7 at a time, so a synthetic "4:next" action, added when more remain,
        // still fits the wheel's 8 slices.
        val slice = if (topicsOpen) all.drop(topicPage * page).take(page) else all
        // More pages remain when the topics after this page exceed what was shown. For example, 10
        // topics on page 0 leave 3 more.
        val more = topicsOpen && (topicPage + 1) * page < all.size
        val toDraw = if (more) slice + HfNpcUiStore.Action(kind = 4, id = "next", label = "Дальше", icon = "minecraft:arrow", isNew = false) else slice
        // At most eight slices are drawn; hub actions past the eighth do not appear.
        val shown = toDraw.take(8)
        // Returning here leaves wheelSlices empty, so clicks cannot hit the wheel on this frame.
        if (shown.isEmpty()) {
            return
        }
        val n = shown.size
        val gap = 0.16
        // Each slice spans its share of the circle minus a 0.16 rad gap. Four slices give π/2 −
        // 0.16 ≈ 1.41 rad each.
        val arcSpan = (2 * PI) / n - gap
        // The ring starts 16 px outside half the NPC area. For size 163 that is 97.5.
        val inner = size / 2.0 + 16
        // ширина кольца от 38 до 64 px
        val outer = (minOf(width, height) / 2.0 - 28).coerceIn(inner + 38, inner + 64)
        wheelCx = cx.toDouble()
        wheelCy = cy.toDouble()
        wheelInner = inner
        wheelOuter = outer
        // The slices grow outward from the inner radius as the opening animation eases in.
        val rEff = inner + (outer - inner) * p
        wheelQuads.clear()

        // сердцевина
        addRing(cx.toDouble(), cy.toDouble(), inner - 3, inner, 0.0, 2 * PI, HfUiAnim.withAlpha(0xFF1A2A30.toInt(), p))

        val marks = ArrayList<WheelMark>(n)
        val liveKeys = HashSet<String>(n)
        var hovered: HfNpcUiStore.Action? = null
        shown.forEachIndexed { i, action ->
            val mid = -PI / 2 + (2 * PI) * (i + 0.5) / n
            val a = mid - arcSpan / 2
            val b = mid + arcSpan / 2
            val key = "${action.kind}:${action.id}"
            liveKeys.add(key)
            // Hover uses a 6 px margin past the outer edge. wheelAt accepts clicks up to 16 px
            // past it.
            val hover = sliceContains(mouseXNow.toDouble(), mouseYNow.toDouble(), a, b, inner, outer + 6)
            if (hover) {
                hovered = action
            }
            // Hover eases in and out at rate 8 per second, per slice key.
            val h = HfUiAnim.approachDt(sliceHover[key] ?: 0f, if (hover) 1f else 0f, 8f, dt)
            sliceHover[key] = h

            // при наведении сектор выдвигается наружу
            val inset = 6.0 * h
            val rOut = rEff + inset
            val topFill = HfUiAnim.lerpArgb(0xB8101418.toInt(), 0xEB193D33.toInt(), h)
            val topRim = if (action.isNew) 0xFF2F9E62.toInt() else 0xFF344D48.toInt()
            val topEdge = if (action.isNew) 0xFF5BE08A.toInt() else 0xFF51DDB8.toInt()
            // The fill stops 4 px short of the slice edge, and a 2 px rim sits at the edge,
            // leaving a 2 px gap between them.
            addRing(cx.toDouble(), cy.toDouble(), inner, rOut - 4, a, b, HfUiAnim.withAlpha(topFill, p))
            addRing(cx.toDouble(), cy.toDouble(), rOut - 2, rOut, a, b, HfUiAnim.withAlpha(HfUiAnim.lerpArgb(topRim, topEdge, h), p))

            // иконка посередине сектора, при наведении смещается наружу
            val iconRadius = (inner + rOut) / 2 - 6 + 6 * h
            marks.add(
                WheelMark(
                    action = action,
                    mid = mid,
                    iconR = iconRadius,
                    reach = rOut,
                    hover = h,
                    labelRoom = (2.0 * iconRadius * sin((arcSpan / 2).coerceAtMost(PI / 2)) * 0.82).toInt().coerceIn(48, 220),
                ),
            )
            // Stores the raw angles; sliceContains normalizes them when testing clicks.
            wheelSlices.add(WheelSlice(key, a, b))
        }
        // Removing keys for slices no longer shown keeps the map from growing as topic pages
        // change.
        sliceHover.keys.retainAll(liveKeys)
        // сначала все кольца одним мешем, затем на следующей страте иконки и подписи поверх них
        flushWheel(graphics)
        graphics.nextStratum()
        for (m in marks) {
            val ix = (cx + cos(m.mid) * m.iconR).toInt()
            val iy = (cy + sin(m.mid) * m.iconR).toInt()
            // Icons scale up to 1.22× when their slice is fully hovered.
            HfUiKit.item(graphics, ModMenuIcons.itemStack(m.action.icon), ix - 8, iy - 12, p, 1f + 0.22f * m.hover)
            val text = truncate(m.action.label, m.labelRoom)
            val label = HfUiAnim.lerpArgb(0xFFD5DEE4.toInt(), 0xFFE8EDE8.toInt(), m.hover)
            graphics.text(font, text, ix - font.width(text) / 2, iy + 8, HfUiAnim.withAlpha(label, p), false)
            if (m.action.isNew) {
                // The new-topic dot sits 14 px inside the slice's current outer edge.
                graphics.text(
                    font,
                    "●",
                    (cx + cos(m.mid) * (m.reach - 14)).toInt(),
                    (cy + sin(m.mid) * (m.reach - 14)).toInt(),
                    HfUiAnim.withAlpha(0xFF3DCF6A.toInt(), p),
                    false,
                )
            }
        }

        // подпись под колесом: до двух строк на подложке
        val captionId = hovered?.let { "${it.kind}:${it.id}" }.orEmpty()
        // Moving to another slice, or off all slices, restarts the caption's fade-in.
        if (captionId != captionKey) {
            captionKey = captionId
            captionT = 0f
        }
        captionT = HfUiAnim.approachDt(captionT, 1f, 12f, dt)
        val captionP = HfUiAnim.easeOutCubic(captionT) * p
        val caption = hovered?.label ?: "Наведите на сектор"
        val maxCaptionW = (width - 80).coerceAtLeast(80)
        val captionLines = font.split(Component.literal(caption), maxCaptionW).take(2)
        // The plate is as wide as the widest of at most two wrapped lines.
        val captionW = captionLines.maxOf { font.width(it) }.coerceAtMost(maxCaptionW)
        val captionH = 10 + captionLines.size * 11
        // The caption slides up 6 px while it fades in, and is capped so its plate ends at least
        // 16 px above the screen bottom.
        val captionY = (cy + outer + 22 + (1f - captionP) * 6f)
            .toInt()
            .coerceAtMost(height - 16 - captionH)
        // The legend sits 16 px above the caption and appears only when a shown slice is new.
        if (shown.any { it.isNew }) {
            drawWheelLegend(graphics, cx, captionY - 16, captionP)
        }
        graphics.fill(cx - captionW / 2 - 12, captionY, cx + captionW / 2 + 12, captionY + captionH, HfUiAnim.withAlpha(0xFF101822.toInt(), captionP * 0.9f))
        val captionColor = if (hovered == null) 0xFFA0ADA9.toInt() else 0xFFE8EDE8.toInt()
        captionLines.forEachIndexed { line, text ->
            graphics.text(font, text, cx - font.width(text) / 2, captionY + 5 + line * 11, HfUiAnim.withAlpha(captionColor, captionP), false)
        }
        if (topicsOpen) {
            // A plain action-0 target, so the click falls through to the "back" handling in
            // mouseClicked.
            val back = HfRect(cx - 46, cy + 18, 92, 20)
            addHit(back, "back")
            graphics.text(font, "← Назад", cx - 24, cy + 23, 0xFFE8EDE8.toInt(), false)
        }
    }

    // Легенда под колесом: метки новой и уже прочитанной темы.
    private fun drawWheelLegend(graphics: GuiGraphicsExtractor, centerX: Int, y: Int, alpha: Float) {
        val unseen = "Новая тема"
        val read = "Уже читали"
        val swatch = 8
        val gap = 18
        // Total width is both swatches with their 4 px spacing, both labels, and the 18 px gap, so
        // the legend can be centred.
        val width = swatch + 4 + font.width(unseen) + gap + swatch + 4 + font.width(read)
        var x = centerX - width / 2
        graphics.fill(x, y, x + swatch, y + swatch, HfUiAnim.withAlpha(0xFF3DCF6A.toInt(), alpha))
        x += swatch + 4
        graphics.text(font, unseen, x, y, HfUiAnim.withAlpha(0xFFA0ADA9.toInt(), alpha), false)
        x += font.width(unseen) + gap
        graphics.fill(x, y, x + swatch, y + swatch, HfUiAnim.withAlpha(0xFF344D48.toInt(), alpha))
        x += swatch + 4
        graphics.text(font, read, x, y, HfUiAnim.withAlpha(0xFFA0ADA9.toInt(), alpha), false)
    }

    private fun drawNovel(graphics: GuiGraphicsExtractor, novel: HfNpcUiStore.Novel) {
        // The figure bobs ±2 px on a period of about 4.4 s (2π × 700 ms).
        val breath = sin(System.currentTimeMillis() / 700.0).toFloat() * 2f
        val boxW = minOf((width * 0.55f).toInt(), 430)
        val boxX = (width - boxW) / 2
        val boxTop = 8 + breath.toInt()
        // The text panel is a third of the screen height, at most 120 px. The NPC fills the space
        // above it.
        val panelH = minOf(120, height / 3)
        val panelY = height - panelH
        drawNpc(graphics, novel.npc, boxX, boxTop, boxX + boxW, panelY, 72)
        HfUiChrome.drawPanel(graphics, 20, panelY, width - 20, height - 16, hotT = 0f, accentWidth = 4, alpha = 0.97f)
        graphics.text(font, novel.npc.name, 34, panelY + 10, 0xFFFFCB6B.toInt(), false)
        // A quest offer takes priority over choices and typed text. Both buttons send the quest
        // id, with codes 3 and 4.
        if (novel.questId.isNotBlank()) {
            graphics.text(font, novel.questTitle, 34, panelY + 28, 0xFFE8EDE8.toInt(), false)
            drawWrapped(graphics, novel.questDescription, 34, panelY + 44, width - 68, 3, 0xFFA0ADA9.toInt())
            button(graphics, width - 260, height - 46, 104, 20, "Согласиться", novel.questId, 3)
            button(graphics, width - 144, height - 46, 104, 20, "Отказаться", novel.questId, 4)
            return
        }
        if (novel.choices.isNotEmpty()) {
            graphics.text(font, "Что ответить?", 34, panelY + 28, 0xFFE8EDE8.toInt(), false)
            // Up to four choices in two columns: index % 2 picks the column and index / 2 the row,
            // 26 px apart.
            novel.choices.take(4).forEachIndexed { index, (id, label) ->
                button(graphics, 34 + (index % 2) * ((width - 80) / 2), panelY + 48 + (index / 2) * 26, (width - 90) / 2, 22, label, id, 6)
            }
            return
        }
        // посимвольная печать: один символ каждые 24 мс
        val elapsed = (System.currentTimeMillis() - lineStartedAt).coerceAtLeast(0L)
        // Reveals one character per 24 ms, so after 500 ms, 20 characters show. Setting
        // lineStartedAt to 0 reveals the whole line.
        val shown = (elapsed / 24).coerceAtMost(novel.text.length.toLong()).toInt()
        drawWrapped(graphics, novel.text.take(shown), 34, panelY + 30, width - 68, 4, 0xFFE8EDE8.toInt())
        val hint = "${novel.index}/${novel.total} · клик или пробел — дальше · Shift — пропуск"
        graphics.text(font, hint, 34, height - 30, 0xFFA0ADA9.toInt(), false)
    }

    private fun drawNpc(graphics: GuiGraphicsExtractor, npc: HfNpcUiStore.Identity, x0: Int, y0: Int, x1: Int, y1: Int, size: Int) {
        // An empty box draws nothing and leaves the fallback hidden.
        if (x1 <= x0 || y1 <= y0) {
            return
        }
        // The NPC is looked up in the client level by entity id. It is used only if it is a living
        // entity and not invisible.
        val npcEntity = (minecraft.level?.getEntity(npc.entityId) as? LivingEntity)?.takeIf { !it.isInvisible }
        if (npcEntity != null) {
            // голова следит за курсором в ограниченных пределах
            val centerX = (x0 + x1) / 2f
            val centerY = (y0 + y1) / 2f
            // A cursor 160 px right of the box centre turns the head 10°; yaw stops at ±42° and
            // pitch at ±24°.
            val yaw = ((mouseXNow - centerX) / 16f).coerceIn(-42f, 42f)
            val pitch = ((mouseYNow - centerY) / 18f).coerceIn(-24f, 24f)
            HfPlayerFigure.drawEntity(graphics, npcEntity, x0, y0, x1, y1, size, pitch, yaw)
            return
        }
        val holderSize = 120
        // The fallback is 120 px wide, centred, and at least 80 px tall. It is shown only when the
        // screen rectangle contains it.
        val figure = HfRect((x0 + x1) / 2 - holderSize / 2, y0, holderSize, (y1 - y0).coerceAtLeast(80))
        fallback.visible = HfRect(0, 0, width, height).contains(figure)
        if (fallback.visible) {
            fallback.x = figure.x
            fallback.y = figure.y
            fallback.width = figure.w
            fallback.height = figure.h
        }
    }

    override fun mouseClicked(event: MouseButtonEvent, doubleClick: Boolean): Boolean {
        if (!HfInput.isPrimaryClick(event.button())) {
            return false
        }
        val mx = event.x().toInt()
        val my = event.y().toInt()
        // In service mode, a press on the scrollbar starts a scroll drag before any other target
        // is checked.
        if (HfInput.isPrimaryClick(event.button()) && HfNpcUiStore.service != null &&
            HfUiKit.beginScrollbarDrag(event.x(), event.y(), serviceViewport, serviceScrollState)
        ) {
            draggingScroll = true
            return true
        }
        // The wheel is tested only in hub mode. When it matches, it takes priority over
        // rectangular targets.
        val wheel = if (HfNpcUiStore.novel == null && HfNpcUiStore.service == null) wheelAt(mx.toDouble(), my.toDouble()) else null
        val hit = if (wheel == null) {
            // Ranges are half-open. The last recorded match wins, so later-drawn targets take the
            // click.
            hits.lastOrNull { it.x0 <= mx && mx < it.x1 && it.y0 <= my && my < it.y1 }
        } else {
            // A wheel slice is handled like an action-0 target whose value is its "kind:id" key.
            Hit(0, 0, 0, 0, wheel)
        }
        if (hit != null) {
            if (hit.action == 104) {
                val service = HfNpcUiStore.service ?: return true
                val hand = hit.value.toIntOrNull() ?: return true
                // The hand slot goes as the amount, with the service kind as text in place of a
                // card id.
                HfClientChannel.sendNpcServiceAction(service.npc.npcId, service.kind.toString(), hand, HfNpcServiceProtocol.SELECT_HAND)
                return true
            }
            if (hit.action == 100) {
                selectedServiceId = hit.value
                // Picking a card resets the amount and drops any armed confirmation.
                selectedAmount = 1
                confirmArmed = false
                return true
            }
            if (hit.action == 101) {
                // An unparsable preset value falls back to 1.
                selectedAmount = hit.value.toIntOrNull() ?: 1
                confirmArmed = false
                return true
            }
            if (hit.action == 102) {
                val service = HfNpcUiStore.service ?: return true
                // The same fallback as drawService: a stale selection means the first card.
                val card = service.cards.firstOrNull { it.id == selectedServiceId } ?: service.cards.firstOrNull() ?: return true
                // Cards with FLAG_CONFIRM need two clicks; the first only arms the button.
                if (card.flags and HfNpcServiceProtocol.FLAG_CONFIRM != 0 && !confirmArmed) {
                    confirmArmed = true
                    return true
                }
                // selectedAmount is sent as is, so the "all" preset goes out as -1.
                HfClientChannel.sendNpcServiceAction(service.npc.npcId, card.id, selectedAmount, card.action)
                confirmArmed = false
                // These two card ids also close the screen after sending.
                if (card.id == "attack" || card.id == "go") {
                    minecraft.gui.setScreen(null)
                }
                return true
            }
            if (hit.action == 103) {
                val service = HfNpcUiStore.service ?: return true
                // Setting the flag first means a later onClose does not send its own code.
                returningToHub = true
                HfClientChannel.sendNpcServiceAction(service.npc.npcId, "", 1, HfNpcServiceProtocol.BACK)
                return true
            }
            // Nonzero codes come from novel buttons (3, 4, 6) and are sent unchanged, before the
            // hub's own keys, so a choice id such as "3" or "back" is never taken for one.
            if (hit.action != 0) {
                send(hit.action, hit.value)
                return true
            }
            if (hit.value == "back") {
                // Steps back one topic page, or leaves the topic list from its first page.
                if (topicPage > 0) topicPage-- else topicsOpen = false
                return true
            }
            if (hit.value == "4:next") {
                topicPage++
                return true
            }
            // Wheel keys split once at the first colon, so ids that contain colons stay whole.
            val parts = hit.value.split(':', limit = 2)
            if (parts.firstOrNull() == "3") {
                topicsOpen = true
                topicPage = 0
                return true
            }
            val value = parts.getOrElse(1) { "" }
            // Kinds 0, 1 and 2 are sent with a text prefix; any other key is sent unchanged.
            val mapped = when (parts.firstOrNull()) {
                "0" -> "topic:$value"
                "1" -> "profession:$value"
                "2" -> "quests:$value"
                else -> hit.value
            }
            send(0, mapped)
            return true
        }
        val novel = HfNpcUiStore.novel
        // A click anywhere on a plain line (no quest, no choices) either reveals the rest of the
        // line or asks for the next one.
        if (novel != null && novel.questId.isBlank() && novel.choices.isEmpty()) {
            // пока строка печатается, клик показывает её целиком, после — следующая реплика
            val printed = System.currentTimeMillis() - lineStartedAt >= novel.text.length * 24L
            if (printed) {
                send(1, "")
            } else {
                // On the next frame the line is fully shown, and the next click advances.
                lineStartedAt = 0L
            }
            return true
        }
        // Only clicks on the right half start a rotation drag.
        if (mx > width / 2) {
            dragging = true
        }
        return super.mouseClicked(event, doubleClick)
    }

    override fun mouseDragged(event: MouseButtonEvent, dx: Double, dy: Double): Boolean {
        if (draggingScroll) {
            // Scroll dragging follows the cursor's y position, not the drag delta.
            HfUiKit.dragScrollbar(event.y(), serviceViewport, serviceScrollState)
            return true
        }
        if (dragging) {
            rotY += dx.toFloat() * 2.5f
            // Horizontal drag turns without limit; vertical tilt is clamped to ±50°.
            rotX = (rotX - dy.toFloat() * 2.5f).coerceIn(-50f, 50f)
            return true
        }
        return super.mouseDragged(event, dx, dy)
    }

    override fun mouseScrolled(mouseX: Double, mouseY: Double, horizontal: Double, vertical: Double): Boolean {
        if (HfNpcUiStore.service != null && serviceViewport.contains(mouseX, mouseY) && vertical != 0.0) {
            // Only scrolls while the cursor is over the service list; 48 is passed as the step.
            serviceScrollState.wheel(vertical, 48)
            return true
        }
        return super.mouseScrolled(mouseX, mouseY, horizontal, vertical)
    }

    override fun mouseReleased(event: MouseButtonEvent): Boolean {
        // Releasing any button ends both kinds of drag.
        dragging = false
        draggingScroll = false
        return super.mouseReleased(event)
    }

    override fun keyPressed(event: KeyEvent): Boolean {
        // Space advances and Shift skips only a plain line: no quest offered and no choices.
        if (event.key() == GLFW.GLFW_KEY_SPACE && HfNpcUiStore.novel != null &&
            HfNpcUiStore.novel?.choices.isNullOrEmpty() && HfNpcUiStore.novel?.questId.isNullOrBlank()
        ) {
            // Unlike a click, Space sends the advance at once, even while the line is still
            // typing.
            send(1, "")
            return true
        }
        if ((event.key() == GLFW.GLFW_KEY_LEFT_SHIFT || event.key() == GLFW.GLFW_KEY_RIGHT_SHIFT) &&
            HfNpcUiStore.novel != null && HfNpcUiStore.novel?.choices.isNullOrEmpty() &&
            HfNpcUiStore.novel?.questId.isNullOrBlank()
        ) {
            send(2, "")
            return true
        }
        if (event.key() == GLFW.GLFW_KEY_ESCAPE) {
            val service = HfNpcUiStore.service
            // In service mode, Escape goes back to the hub instead of closing; in other modes it
            // sends code 5 and closes.
            if (service != null) {
                returningToHub = true
                HfClientChannel.sendNpcServiceAction(service.npc.npcId, "", 1, HfNpcServiceProtocol.BACK)
            } else {
                send(5, "")
                minecraft.gui.setScreen(null)
            }
            return true
        }
        return super.keyPressed(event)
    }

    override fun onClose() {
        // After a BACK request nothing is sent here.
        if (returningToHub) {
            return
        }
        // The NPC is taken from whichever mode has data, checked in the order novel, hub, service.
        val npc = HfNpcUiStore.novel?.npc
            ?: HfNpcUiStore.hub?.npc
            ?: HfNpcUiStore.service?.npc
        if (npc != null) {
            HfClientChannel.sendNpcAction(5, npc.npcId, "")
        }
    }

    /** Ключ сектора колеса под точкой или null. */
    private fun wheelAt(mx: Double, my: Double): String? = wheelSlices.firstOrNull {
        // The 16 px margin past the outer radius makes clicks more forgiving than the 6 px hover
        // margin.
        sliceContains(mx, my, it.start, it.end, wheelInner, wheelOuter + 16)
    }?.value

    /** Точка внутри кольцевого сектора: по радиусу и по углу, с учётом перехода через ноль. */
    private fun sliceContains(mx: Double, my: Double, start: Double, end: Double, inner: Double, outer: Double): Boolean {
        val dx = mx - wheelCx
        val dy = my - wheelCy
        val radius = hypot(dx, dy)
        if (radius < inner || radius > outer) {
            return false
        }
        val angle = atan2(dy, dx)
        val a = normAngle(start)
        val b = normAngle(end)
        val t = normAngle(angle)
        // When the normalized start exceeds the end, the slice crosses angle 0. For example, start
        // −0.3 becomes 5.98 and end stays 0.3, so any t ≥ 5.98 or t ≤ 0.3 is inside.
        return if (a <= b) t in a..b else t >= a || t <= b
    }

    private fun normAngle(value: Double): Double {
        val turn = 2 * PI
        // Kotlin's % keeps the sign of the dividend, so negative results are shifted up by a full
        // turn. For example, −1 becomes 5.28.
        val m = value % turn
        return if (m < 0) m + turn else m
    }

    /** Разбивает кольцевой сектор на четырёхугольники и копит их в [wheelQuads] до [flushWheel]. */
    private fun addRing(cx: Double, cy: Double, inner: Double, outer: Double, start: Double, end: Double, color: Int) {
        // A tiny minimum span keeps the step maths valid for empty or reversed arcs.
        val span = (end - start).coerceAtLeast(0.001)
        // около 56 сегментов на полный оборот
        val steps = (span / 0.1121997376282069).toInt().coerceIn(4, 48)
        for (i in 0 until steps) {
            val a0 = start + span * i / steps
            val a1 = start + span * (i + 1) / steps
            val c0 = cos(a0)
            val s0 = sin(a0)
            val c1 = cos(a1)
            val s1 = sin(a1)
            // Corners run inner-start, outer-start, outer-end, inner-end, going around the quad.
            wheelQuads.add(
                WheelQuad(
                    (cx + c0 * inner).toFloat(),
                    (cy + s0 * inner).toFloat(),
                    (cx + c0 * outer).toFloat(), (cy + s0 * outer).toFloat(),
                    (cx + c1 * outer).toFloat(), (cy + s1 * outer).toFloat(),
                    (cx + c1 * inner).toFloat(), (cy + s1 * inner).toFloat(),
                    color,
                ),
            )
        }
    }

    /** Отправляет накопленные кольца одним элементом GUI; вне текущих ножниц не рисует ничего. */
    private fun flushWheel(graphics: GuiGraphicsExtractor) {
        if (wheelQuads.isEmpty()) {
            return
        }
        // The element's bounds are a square reaching 22 px past the outer radius, around the wheel
        // centre.
        val radius = (wheelOuter + 22).toInt()
        val bounds = ScreenRectangle(
            (wheelCx - radius).toInt(),
            (wheelCy - radius).toInt(),
            radius * 2,
            radius * 2,
        )
        val scissor = graphics.scissorStack.peek()
        // The bounds are clipped by the active scissor. When they do not overlap, intersection
        // gives null and nothing is submitted.
        val clip = (if (scissor != null) scissor.intersection(bounds) else bounds) ?: return
        // The pose and the quad list are copied, so clearing wheelQuads on the next frame cannot
        // change the submitted element.
        graphics.guiRenderState.addGuiElement(WheelMesh(Matrix3x2f(graphics.pose()), scissor, clip, ArrayList(wheelQuads)))
    }

    /** Меш колеса: цветные четырёхугольники без текстуры. */
    private class WheelMesh(
        private val pose: Matrix3x2f,
        private val scissor: ScreenRectangle?,
        private val area: ScreenRectangle,
        private val quads: List<WheelQuad>,
    ) : GuiElementRenderState {
        /**
         * Emits the four corners of each quad in stored order, each with the quad's colour.
         */
        override fun buildVertices(vertexConsumer: VertexConsumer) {
            for (q in quads) {
                vertexConsumer.addVertexWith2DPose(pose, q.x0, q.y0).setColor(q.color)
                vertexConsumer.addVertexWith2DPose(pose, q.x1, q.y1).setColor(q.color)
                vertexConsumer.addVertexWith2DPose(pose, q.x2, q.y2).setColor(q.color)
                vertexConsumer.addVertexWith2DPose(pose, q.x3, q.y3).setColor(q.color)
            }
        }

        override fun pipeline(): RenderPipeline = wheelPipeline

        override fun textureSetup(): TextureSetup = TextureSetup.noTexture()

        /**
         * Null when no scissor was active at flush time.
         */
        override fun scissorArea(): ScreenRectangle? = scissor

        override fun bounds(): ScreenRectangle = area
    }

    /**
     * One segment of a ring, as four corners in drawing order with one ARGB colour.
     */
    private class WheelQuad(
        val x0: Float, val y0: Float,
        val x1: Float, val y1: Float,
        val x2: Float, val y2: Float,
        val x3: Float, val y3: Float,
        val color: Int,
    )

    /**
     * A wheel slice's "kind:id" key and its raw start and end angles in radians.
     */
    private data class WheelSlice(val value: String, val start: Double, val end: Double)

    /**
     * Per-slice values computed during ring drawing and reused when icons and labels are drawn on
     * the next stratum.
     */
    private data class WheelMark(
        val action: HfNpcUiStore.Action,
        val mid: Double,
        val iconR: Double,
        val reach: Double,
        val hover: Float,
        val labelRoom: Int,
    )

    /**
     * A clickable rectangle, from x0,y0 inclusive to x1,y1 exclusive. Action 0 marks hub keys,
     * which mouseClicked decodes from the value.
     */
    private data class Hit(
        val x0: Int,
        val y0: Int,
        val x1: Int,
        val y1: Int,
        val value: String,
        val action: Int = 0,
    )

    private fun send(action: Int, value: String) {
        /**
         * Only novel or hub data supply the NPC; in service mode this sends nothing.
         */
        val npc = HfNpcUiStore.novel?.npc ?: HfNpcUiStore.hub?.npc ?: return
        HfClientChannel.sendNpcAction(action, npc.npcId, value)
    }

    private fun button(
        graphics: GuiGraphicsExtractor,
        x: Int,
        y: Int,
        w: Int,
        h: Int,
        label: String,
        value: String,
        action: Int,
        icon: String = "",
        enabled: Boolean = true,
        primary: Boolean = false,
        alpha: Float = 1f,
    ) {
        // Negative sizes become 0; an empty button is neither drawn nor clickable.
        val rect = HfRect(x, y, w.coerceAtLeast(0), h.coerceAtLeast(0))
        if (rect.isEmpty) {
            return
        }
        // Icons are drawn only on buttons at least 16 px tall, and the label is indented 16 px to
        // make room.
        val hasIcon = icon.isNotBlank() && rect.h >= 16
        HfUiKit.button(
            graphics,
            font,
            rect,
            label,
            alpha,
            hovered = enabled && rect.contains(mouseXNow, mouseYNow),
            enabled = enabled,
            primary = enabled && (primary || action == 102),
            danger = action == 4,
            indent = if (hasIcon) 16 else 0,
        )
        if (hasIcon) {
            HfUiKit.item(graphics, ModMenuIcons.itemStack(icon), rect.x + 3, rect.y + (rect.h - 16) / 2, alpha * if (enabled) 1f else 0.45f)
        }
        // Disabled buttons are drawn but record no hit.
        if (enabled) {
            addHit(rect, value, action)
        }
    }

    private fun dealPacks(card: HfNpcUiStore.ServiceCard): Int = when (card.action) {
        HfNpcServiceProtocol.BUY -> selectedAmount.coerceAtLeast(1)
        HfNpcServiceProtocol.SELL -> {
            val per = card.amount.coerceAtLeast(1)
            // For "all", owned items are divided into whole packs. Owning 23 with 5 per pack gives
            // 4.
            val all = card.owned / per
            if (selectedAmount < 0) all else selectedAmount.coerceAtLeast(1)
        }
        else -> 1
    }

    private fun scaledPrice(price: Long, packs: Int): Long? = when {
        // A free price or no packs gives 0. A product that would pass Long.MAX_VALUE gives null.
        packs <= 0 || price <= 0 -> 0L
        price > Long.MAX_VALUE / packs -> null
        else -> price * packs
    }

    /**
     * Formats with the default locale's grouping and turns commas into spaces. Where commas group,
     * 1234567 becomes "1 234 567 мон.".
     */
    private fun money(value: Long): String = "${"%,d".format(value).replace(',', ' ')} мон."

    private fun addHit(
        rect: HfRect,
        value: String,
        action: Int = 0,
        clip: HfRect = HfRect(0, 0, width, height),
    ) {
        // Only the part inside the clip is stored. A target fully outside the clip is dropped.
        val visible = rect.intersection(clip)
        if (!visible.isEmpty) {
            hits.add(Hit(visible.x, visible.y, visible.right, visible.bottom, value, action))
        }
    }

    private fun drawWrapped(
        graphics: GuiGraphicsExtractor,
        text: String,
        x: Int,
        y: Int,
        width: Int,
        maxLines: Int,
        color: Int,
    ) {
        // Lines are 11 px apart; lines beyond maxLines are dropped without an ellipsis.
        val lines = font.split(localized(text), width)
        lines.take(maxLines).forEachIndexed { index, line ->
            graphics.text(font, line, x, y + index * 11, color, false)
        }
    }

    private fun truncate(text: String, maxPx: Int): String {
        if (font.width(text) <= maxPx) {
            return text
        }
        var len = text.length
        // Removes one character at a time until the text plus "…" fits; if nothing fits, only "…"
        // is returned.
        while (len > 0 && font.width(text.take(len) + "…") > maxPx) {
            len--
        }
        return text.take(len) + "…"
    }

    private fun localized(text: String): Component {
        // Matches <lang:key> and {t:key}. "Buy {t:a.b} now" becomes a literal "Buy ", the
        // translatable a.b, and a literal " now".
        val pattern = Regex("<lang:([^>]+)>|\\{t:([^}]+)}")
        if (!pattern.containsMatchIn(text)) {
            return Component.literal(text)
        }
        val root = Component.empty()
        var cursor = 0
        for (match in pattern.findAll(text)) {
            if (match.range.first > cursor) {
                root.append(Component.literal(text.substring(cursor, match.range.first)))
            }
            // Group 1 is empty when the second form matched, so the key comes from group 2.
            val key = match.groupValues[1].ifEmpty { match.groupValues[2] }
            root.append(Component.translatable(key))
            cursor = match.range.last + 1
        }
        if (cursor < text.length) {
            root.append(Component.literal(text.substring(cursor)))
        }
        return root
    }

    companion object {
        /** GUI-пайплайн колеса без отсечения задних граней. */
        private val wheelPipeline: RenderPipeline = RenderPipelines.register(
            RenderPipeline.builder(RenderPipelines.GUI_SNIPPET)
                .withLocation("dorravo/gui_wheel")
                .withCull(false)
                .build(),
        )
    }
}
