/*
 * A settings screen for clan-claim highlights on Xaero's minimap and world map: two map toggles
 * with small previews, an opacity preset, fill and border sliders, a claim search box and four
 * relation filters. init derives a Metrics layout, stacks the controls in one column through
 * next(), and registers each one through place() with its unscrolled Y. applyScroll shifts those
 * widgets by the scroll offset and hides and deactivates any that fall outside the content
 * viewport. Each setting control writes straight to HfClientConfig and then calls
 * HfClaimHighlights.onVisualSettingsChanged(). Rendering draws the scissored content first, then
 * paints the scrollbar, header and footer over it.
 */
package dev.dorravo.client.config

import dev.dorravo.client.hud.HfChipButton
import dev.dorravo.client.hud.HfChipCheckbox
import dev.dorravo.client.hud.HfChipCycleButton
import dev.dorravo.client.hud.HfChipSlider
import dev.dorravo.client.hud.HfUiAnim
import dev.dorravo.client.hud.HfUiChrome
import dev.dorravo.client.ui.HfRect
import dev.dorravo.client.ui.HfScrollState
import dev.dorravo.client.xaero.ClaimOpacityPreset
import dev.dorravo.client.xaero.HfClaimHighlights
import net.minecraft.client.gui.GuiGraphicsExtractor
import net.minecraft.client.gui.components.AbstractWidget
import net.minecraft.client.gui.components.EditBox
import net.minecraft.client.gui.components.Tooltip
import net.minecraft.client.gui.screens.Screen
import net.minecraft.client.input.MouseButtonEvent
import net.minecraft.network.chat.Component

/** Xaero’s minimap / world map + claim overlay options (Hf UI). */
class HfXaeroSettingsScreen(private val parent: Screen?) :
    Screen(Component.literal("Xaero's · HF")) {

    /**
     * Panel rectangle in screen pixels, recomputed on every init; the header, footer and separator
     * fills all span these edges.
     */
    private var panelX0 = 0
    private var panelY0 = 0
    private var panelX1 = 0
    private var panelY1 = 0
    /**
     * Top and bottom of the scrolling viewport, between the header band and the footer band.
     */
    private var contentTop = 0
    private var contentBottom = 0
    /**
     * Opening animation progress from 0 to 1, advanced in tick and eased before use as alpha.
     */
    private var openT = 0f
    /**
     * Kept from Metrics so drawScrollBar can centre the bar inside the right-hand padding.
     */
    private var contentPad = 14
    private val scrollState = HfScrollState()
    /**
     * Stacked height of all rows plus bottom padding; feeds scrollState and the scrollbar thumb
     * size.
     */
    private var contentHeight = 0
    /**
     * Unscrolled Y of the two preview rows; -1 until init places them, and a negative value stops
     * drawScrollableContent from drawing the preview.
     */
    private var minimapPreviewBaseY = -1
    private var worldPreviewBaseY = -1
    private var previewLeft = 0
    private var previewSize = 40
    /**
     * The search box sits 2 pixels below its row, so applyScroll uses this row Y to put that inset
     * back after the generic repositioning.
     */
    private var searchBoxBaseY = -1
    /**
     * lateinit, so methods that may run before init check isInitialized first.
     */
    private lateinit var searchBox: EditBox
    private lateinit var backButton: HfChipButton
    /**
     * Every widget that scrolls, with its unscrolled Y; the back button is not in this list, so it
     * stays fixed in the footer.
     */
    private val scrollEntries = ArrayList<ScrollEntry>()
    /**
     * Set only around the preset rebuild, so a rebuild caused by a preset change keeps the current
     * fade instead of restarting it.
     */
    private var keepOpenOnRebuild = false

    /**
     * Runs on first open, on resize and through rebuildWidgets, so it starts by dropping all old
     * widgets and scroll entries; scrollState is a field and is not reset here, so the scroll
     * position survives a rebuild.
     */
    override fun init() {
        clearWidgets()
        scrollEntries.clear()
        if (!keepOpenOnRebuild) {
            openT = 0f
        }
        // Example: a 400×300 screen is compact (height < 320), giving contentW 280, pad 10, margin
        // 8 and header 28, so panelX0 = (400 - 300) / 2 = 50, panelX1 = 350, panelY0 = 8 and
        // panelY1 = min(292, 248) = 248.
        val m = Metrics.forScreen(width, height)
        contentPad = m.pad
        val panelW = m.contentW
        panelX0 = (width - (panelW + m.pad * 2)) / 2
        panelY0 = m.margin
        panelX1 = panelX0 + panelW + m.pad * 2
        val footerH = m.row + m.pad
        // The panel grows only up to a fixed height (240 compact, 280 otherwise), so on tall
        // screens it ends well before the bottom margin.
        panelY1 = (height - m.margin).coerceAtMost(panelY0 + if (m.compact) 240 else 280)
        contentTop = panelY0 + m.header
        contentBottom = panelY1 - footerH

        val colW = panelW
        val left = panelX0 + m.pad
        var y = contentTop

        // Returns the current row Y and advances y by the row height plus gap. The widget
        // constructors read y before next() is evaluated, so each widget's constructed Y equals
        // the baseY that place() records.
        fun next(h: Int = m.row): Int {
            val at = y
            y += h + m.gap
            return at
        }

        // The preview square sits at the right edge of the column and the toggle is narrowed to
        // leave room: with colW 300, size 40 and gap 6, toggleW is 254 and the preview starts at
        // left + 260.
        previewSize = if (m.compact) 34 else 40
        previewLeft = left + colW - previewSize
        val toggleW = colW - previewSize - m.gap
        minimapPreviewBaseY = y
        // The row is made tall enough for the preview, using the larger of previewSize and the
        // normal row height.
        place(
            HfChipCheckbox(
                left,
                y,
                toggleW,
                m.row,
                if (m.compact) "Minimap" else "Xaero's Minimap",
                HfClientConfig.xaeroMinimapHighlights(),
            ) {
                HfClientConfig.setXaeroMinimapHighlights(it)
                HfClaimHighlights.onVisualSettingsChanged()
            }.also {
                it.setTooltip(Tooltip.create(Component.literal("Приваты кланов на миникарте Xaero’s.")))
            },
            next(previewSize.coerceAtLeast(m.row)),
        )

        worldPreviewBaseY = y
        place(
            HfChipCheckbox(
                left,
                y,
                toggleW,
                m.row,
                if (m.compact) "World Map" else "Xaero's World Map",
                HfClientConfig.xaeroWorldMapHighlights(),
            ) {
                HfClientConfig.setXaeroWorldMapHighlights(it)
                HfClaimHighlights.onVisualSettingsChanged()
            }.also {
                it.setTooltip(Tooltip.create(Component.literal("Приваты кланов на карте мира Xaero’s.")))
            },
            next(previewSize.coerceAtLeast(m.row)),
        )

        y += m.section
        // CUSTOM is left out of the cycle; if the stored preset is CUSTOM, the button starts on
        // NORMAL instead.
        val presets = ClaimOpacityPreset.entries.filter { it != ClaimOpacityPreset.CUSTOM }
        val current = HfClientConfig.claimOpacityPreset().takeIf { it != ClaimOpacityPreset.CUSTOM }
            ?: ClaimOpacityPreset.NORMAL
        // After a preset is applied, the whole screen is rebuilt so the sliders are recreated from
        // whatever fill and border values the config now holds. The flag is raised only for that
        // call, so the opening fade is not restarted.
        place(
            HfChipCycleButton(
                left,
                y,
                colW,
                m.row,
                "Пресет",
                presets,
                current,
                { it.labelRu },
                onChanged = { applied ->
                    HfClientConfig.setClaimOpacityPreset(applied)
                    HfClaimHighlights.onVisualSettingsChanged()
                    keepOpenOnRebuild = true
                    rebuildWidgets()
                    keepOpenOnRebuild = false
                },
            ).also {
                it.setTooltip(Tooltip.create(Component.literal("лёгкий / норма / ярко — заливка и границы сразу.")))
            },
            next(),
        )

        // The 0–255 range matches the division by 255 that the previews use to turn these values
        // into alpha factors.
        place(
            HfChipSlider(
                left,
                y,
                colW,
                m.sliderH,
                "Заливка",
                0,
                255,
                HfClientConfig.claimFillOpacity(),
                {
                    HfClientConfig.setClaimFillOpacity(it)
                    HfClaimHighlights.onVisualSettingsChanged()
                },
            ).also {
                it.setTooltip(Tooltip.create(Component.literal("Заливка приватов кланов (0–255).")))
            },
            next(m.sliderH),
        )
        place(
            HfChipSlider(
                left,
                y,
                colW,
                m.sliderH,
                "Границы",
                0,
                255,
                HfClientConfig.claimBorderOpacity(),
                {
                    HfClientConfig.setClaimBorderOpacity(it)
                    HfClaimHighlights.onVisualSettingsChanged()
                },
            ).also {
                it.setTooltip(Tooltip.create(Component.literal("Контур приватов кланов (0–255).")))
            },
            next(m.sliderH),
        )

        y += m.section
        searchBoxBaseY = y
        // A borderless box inset 2 pixels inside a row two pixels taller than normal;
        // drawScrollableContent draws a chrome panel around it, and input is capped at 48
        // characters.
        searchBox = EditBox(
            font,
            left + 2,
            y + 2,
            colW - 4,
            m.row - 4,
            Component.literal("Поиск клана"),
        ).apply {
            setMaxLength(48)
            setBordered(false)
            setTextColor(0xFF_E8EDE8.toInt())
            value = HfClientConfig.claimSearchQuery()
            setHint(Component.literal("тег / имя клана"))
            // The query is saved and highlights are refreshed on every edit, not on confirm.
            setResponder {
                HfClientConfig.setClaimSearchQuery(it)
                HfClaimHighlights.onVisualSettingsChanged()
            }
            tooltip = Tooltip.create(Component.literal("Фильтр приватов по тегу или имени."))
        }
        place(searchBox, next(m.row + 2))

        // Two filter checkboxes share each row: with colW 300 and gap 6, each is (300 - 6) / 2 =
        // 147 wide, and the second starts at left + 153.
        val halfW = (colW - m.gap) / 2
        // next() is called once per pair, so both checkboxes register the same baseY and scroll
        // together.
        run {
            val fy = next()
            place(
                HfChipCheckbox(left, fy, halfW, m.row, "Мой", HfClientConfig.showClaimMine()) {
                    HfClientConfig.setShowClaimMine(it)
                    HfClaimHighlights.onVisualSettingsChanged()
                },
                fy,
            )
            place(
                HfChipCheckbox(left + halfW + m.gap, fy, halfW, m.row, "Союз", HfClientConfig.showClaimAlly()) {
                    HfClientConfig.setShowClaimAlly(it)
                    HfClaimHighlights.onVisualSettingsChanged()
                },
                fy,
            )
        }
        run {
            val fy = next()
            place(
                HfChipCheckbox(left, fy, halfW, m.row, "Враг", HfClientConfig.showClaimEnemy()) {
                    HfClientConfig.setShowClaimEnemy(it)
                    HfClaimHighlights.onVisualSettingsChanged()
                },
                fy,
            )
            place(
                HfChipCheckbox(left + halfW + m.gap, fy, halfW, m.row, "Нейтрал", HfClientConfig.showClaimNeutral()) {
                    HfClientConfig.setShowClaimNeutral(it)
                    HfClaimHighlights.onVisualSettingsChanged()
                },
                fy,
            )
        }

        // y already includes the gap after the last row; adding pad leaves space below it. The
        // viewport height passed is at least 1, so a degenerate panel never passes zero.
        contentHeight = (y - contentTop) + m.pad
        scrollState.update(contentHeight, (contentBottom - contentTop).coerceAtLeast(1))

        // The back button is added directly, not through place(), so it ignores scrolling and
        // always sits half a pad below the content area.
        val footerY = contentBottom + m.pad / 2
        backButton = HfChipButton(left, footerY, colW, m.row, Component.literal("Готово")) { onClose() }
        addRenderableWidget(backButton)
        // Positions the widgets for the offset kept from before a rebuild.
        applyScroll()
    }

    /**
     * Records the widget with its unscrolled Y and registers it for rendering and input; returns
     * the widget for chaining.
     */
    private fun place(widget: AbstractWidget, baseY: Int): AbstractWidget {
        scrollEntries += ScrollEntry(widget, baseY)
        addRenderableWidget(widget)
        return widget
    }

    /**
     * The viewport spans the full panel width between contentTop and contentBottom. A widget that
     * only partly overlaps it stays visible and is clipped by the scissor in
     * drawScrollableContent; one wholly outside is hidden and made inactive so it cannot take
     * clicks.
     */
    private fun applyScroll() {
        val vp = HfRect(
            panelX0,
            contentTop,
            (panelX1 - panelX0).coerceAtLeast(1),
            (contentBottom - contentTop).coerceAtLeast(1),
        )
        scrollEntries.forEach { entry ->
            val screenY = entry.baseY - scrollState.offset
            entry.widget.y = screenY
            val visible = HfRect(entry.widget.x, screenY, entry.widget.width, entry.widget.height)
                .intersects(vp)
            entry.widget.visible = visible
            entry.widget.active = visible
        }
        // Undoes the generic baseY placement for the search box, restoring its 2-pixel inset.
        if (::searchBox.isInitialized) {
            searchBox.y = searchBoxBaseY - scrollState.offset + 2
        }
    }

    /**
     * At 0.09 per tick, openT reaches 1 after 12 ticks (12 × 0.09 = 1.08, clamped).
     */
    override fun tick() {
        super.tick()
        openT = (openT + 0.09f).coerceAtMost(1f)
        fadeWidgets(HfUiAnim.easeOutCubic(openT))
    }

    /**
     * The wheel scrolls only when content overflows and the pointer is inside the content area;
     * otherwise the event goes to the default handling.
     */
    override fun mouseScrolled(mouseX: Double, mouseY: Double, scrollX: Double, scrollY: Double): Boolean {
        if (scrollState.max > 0 &&
            mouseX >= panelX0.toDouble() && mouseX <= panelX1.toDouble() &&
            mouseY >= contentTop.toDouble() && mouseY <= contentBottom.toDouble()
        ) {
            scrollState.wheel(scrollY, 14)
            applyScroll()
            return true
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY)
    }

    /**
     * Clicks above or below the content area are dropped without reaching any widget, except the
     * footer band from contentBottom to panelY1 once the back button exists. This stops
     * hidden-under-header rows from being clicked through the chrome.
     */
    override fun mouseClicked(event: MouseButtonEvent, doubled: Boolean): Boolean {
        val footerHit = ::backButton.isInitialized &&
            event.y >= contentBottom.toDouble() && event.y <= panelY1.toDouble()
        if (!footerHit && (event.y < contentTop.toDouble() || event.y >= contentBottom.toDouble())) {
            return false
        }
        return super.mouseClicked(event, doubled)
    }

    /**
     * Widget positions are reapplied every frame after approachFrame, so they follow whatever
     * offset scrollState holds for this frame.
     */
    override fun extractRenderState(graphics: GuiGraphicsExtractor, mx: Int, my: Int, partial: Float) {
        scrollState.approachFrame()
        applyScroll()

        extractMenuBackground(graphics)
        val ease = HfUiAnim.easeOutCubic(openT)
        // Alpha rises from 0.4 at open to 1 when the animation completes.
        val alpha = (0.4f + 0.6f * ease).coerceIn(0f, 1f)
        val shimmer = HfUiAnim.breath(3200L) * 0.25f * ease

        HfUiChrome.drawPanel(
            graphics,
            panelX0,
            panelY0,
            panelX1,
            panelY1,
            hotT = 0f,
            accentWidth = 3,
            breathT = shimmer,
            alpha = alpha,
        )
        // Separator lines at the content edges; the header and footer passes draw over this area
        // again after the content.
        graphics.fill(panelX0 + 8, contentTop - 1, panelX1 - 4, contentTop, HfUiAnim.withAlpha(0xFF34434B.toInt(), alpha * 0.8f))
        graphics.fill(panelX0 + 8, contentBottom, panelX1 - 4, contentBottom + 1, HfUiAnim.withAlpha(0xFF34434B.toInt(), alpha * 0.8f))

        drawScrollableContent(graphics, mx, my, partial, alpha)
        if (scrollState.max > 0) {
            drawScrollBar(graphics, alpha)
        }
        drawHeaderOverlay(graphics, alpha)
        drawFooter(graphics, mx, my, partial, alpha)
    }

    /**
     * The back button is hidden while the base render draws all widgets inside the scissor, then
     * restored in finally even if rendering throws; drawFooter paints it separately above the
     * footer background.
     */
    private fun drawScrollableContent(graphics: GuiGraphicsExtractor, mx: Int, my: Int, partial: Float, alpha: Float) {
        val footerWasVisible = ::backButton.isInitialized && backButton.visible
        if (::backButton.isInitialized) backButton.visible = false
        graphics.enableScissor(panelX0 + 1, contentTop, panelX1 - 1, contentBottom)
        try {
            if (::searchBox.isInitialized && searchBox.visible) {
                HfUiChrome.drawPanel(
                    graphics,
                    searchBox.x - 2,
                    searchBox.y - 2,
                    searchBox.x + searchBox.width + 2,
                    searchBox.y + searchBox.height + 2,
                    hotT = 0f,
                    accentWidth = 2,
                    alpha = alpha,
                )
            }
            // Previews follow the same scroll offset as the widgets and are drawn only while some
            // part of the square lies inside the viewport.
            val mapY = minimapPreviewBaseY - scrollState.offset
            val worldY = worldPreviewBaseY - scrollState.offset
            if (minimapPreviewBaseY >= 0 &&
                mapY + previewSize > contentTop && mapY < contentBottom
            ) {
                drawMinimapPreview(graphics, previewLeft, mapY, previewSize, alpha)
            }
            if (worldPreviewBaseY >= 0 &&
                worldY + previewSize > contentTop && worldY < contentBottom
            ) {
                drawWorldMapPreview(graphics, previewLeft, worldY, previewSize, alpha)
            }
            // Draws every registered widget, clipped by the scissor to the content area.
            super.extractRenderState(graphics, mx, my, partial)
        } finally {
            graphics.disableScissor()
            if (::backButton.isInitialized) backButton.visible = footerWasVisible
        }
    }

    /**
     * Repaints the footer background over content that scrolled into the band, then draws the
     * button on top.
     */
    private fun drawFooter(graphics: GuiGraphicsExtractor, mx: Int, my: Int, partial: Float, alpha: Float) {
        if (!::backButton.isInitialized || !backButton.visible) return
        // 0.9411765 is 240/255, the same as the colour's top byte 0xF0.
        val panelBg = HfUiAnim.withAlpha(0xF0_101418.toInt(), 0.9411765f * alpha)
        graphics.fill(panelX0 + 3, contentBottom, panelX1, panelY1, panelBg)
        graphics.fill(panelX0, contentBottom, panelX0 + 3, panelY1, HfUiAnim.withAlpha(0xFF339B83.toInt(), alpha))
        graphics.fill(panelX0 + 8, contentBottom, panelX1 - 4, contentBottom + 1, HfUiAnim.withAlpha(0xFF34434B.toInt(), alpha * 0.8f))
        backButton.paintChip(graphics, mx, my, partial)
    }

    /**
     * Covers any content scrolled above contentTop before drawing the title and subtitle.
     */
    private fun drawHeaderOverlay(graphics: GuiGraphicsExtractor, alpha: Float) {
        val panelBg = HfUiAnim.withAlpha(0xF0_101418.toInt(), 0.9411765f * alpha)
        graphics.fill(panelX0 + 3, panelY0, panelX1, contentTop, panelBg)
        graphics.fill(panelX0, panelY0, panelX0 + 3, contentTop, HfUiAnim.withAlpha(0xFF339B83.toInt(), alpha))
        graphics.fill(panelX0, panelY0, panelX1, panelY0 + 1, HfUiAnim.withAlpha(0xFF34434B.toInt(), alpha))

        val titleY = panelY0 + 8
        graphics.centeredText(font, title, width / 2, titleY, HfUiAnim.withAlpha(0xFF_E8EDE8.toInt(), alpha))
        graphics.centeredText(
            font,
            Component.literal("Интеграция с картами"),
            width / 2,
            titleY + 10,
            HfUiAnim.withAlpha(0xFF_A0ADA9.toInt(), alpha),
        )
        graphics.fill(panelX0 + 8, contentTop - 1, panelX1 - 4, contentTop, HfUiAnim.withAlpha(0xFF34434B.toInt(), alpha * 0.8f))
    }

    /**
     * Example: contentTop 36 and contentBottom 220 give viewport 184 and trackH 180; with
     * contentHeight 260 the thumb is 180 × 184 / 260 = 127 pixels, never less than 14. t maps
     * offset/max to 0..1 along the free track. With pad 10, barX is panelX1 - 7.
     */
    private fun drawScrollBar(graphics: GuiGraphicsExtractor, alpha: Float) {
        val barW = 3
        val barX = panelX1 - contentPad + (contentPad - barW) / 2
        val trackTop = contentTop + 2
        val trackBottom = contentBottom - 2
        val trackH = (trackBottom - trackTop).coerceAtLeast(1)
        val viewport = contentBottom - contentTop
        val thumbH = ((trackH.toFloat() * viewport / contentHeight).toInt()).coerceIn(14, trackH)
        val t = if (scrollState.max > 0) scrollState.offset.toFloat() / scrollState.max else 0f
        val thumbY = trackTop + ((trackH - thumbH) * t).toInt()
        graphics.fill(barX, trackTop, barX + barW, trackBottom, HfUiAnim.withAlpha(0xFF34434B.toInt(), alpha * 0.45f))
        graphics.fill(barX, thumbY, barX + barW, thumbY + thumbH, HfUiAnim.withAlpha(0xFF339B83.toInt(), alpha))
    }

    override fun onClose() {
        minecraft.gui.setScreen(parent)
    }

    /**
     * Draws a disc of radius size/2 - 1 pixel by pixel; (dx + dy*3) and 7 below 3 picks the first
     * shade for 3 of every 8 positions along a row. When the minimap toggle is off, everything is
     * dimmed to 0.35 and no claim is drawn. Otherwise an 11×10 rectangle around the centre uses
     * the fill and border opacities, with fill further scaled by 0.85.
     */
    private fun drawMinimapPreview(graphics: GuiGraphicsExtractor, x: Int, y: Int, size: Int, alpha: Float) {
        val enabled = HfClientConfig.xaeroMinimapHighlights()
        val dim = if (enabled) 1f else 0.35f
        val a = alpha * dim
        val cx = x + size / 2
        val cy = y + size / 2
        val r = size / 2 - 1
        for (dy in -r..r) {
            for (dx in -r..r) {
                if (dx * dx + dy * dy > r * r) continue
                val shade = if (((dx + dy * 3) and 7) < 3) 0xFF_3A5A3A.toInt() else 0xFF_2A4060.toInt()
                graphics.fill(cx + dx, cy + dy, cx + dx + 1, cy + dy + 1, HfUiAnim.withAlpha(shade, a))
            }
        }
        if (enabled) {
            val fill = HfClientConfig.claimFillOpacity() / 255f
            val border = HfClientConfig.claimBorderOpacity() / 255f
            val tint = 0xFF_FF5555.toInt()
            val ox0 = cx - 6
            val oy0 = cy - 4
            val ox1 = cx + 5
            val oy1 = cy + 6
            graphics.fill(ox0, oy0, ox1, oy1, HfUiAnim.withAlpha(tint, a * fill * 0.85f))
            graphics.fill(ox0, oy0, ox1, oy0 + 1, HfUiAnim.withAlpha(tint, a * border))
            graphics.fill(ox0, oy1 - 1, ox1, oy1, HfUiAnim.withAlpha(tint, a * border))
            graphics.fill(ox0, oy0, ox0 + 1, oy1, HfUiAnim.withAlpha(tint, a * border))
            graphics.fill(ox1 - 1, oy0, ox1, oy1, HfUiAnim.withAlpha(tint, a * border))
        }
        // A 3×3 marker near the top of the disc.
        graphics.fill(cx - 1, cy - r + 3, cx + 2, cy - r + 6, HfUiAnim.withAlpha(0xFF_E8EEF4.toInt(), a))
    }

    /**
     * A square background with 2-pixel stripes every 3 pixels, alternating shade where the row is
     * a multiple of 6. When enabled, the claim rectangle runs from x+10 to x+size-8 and y+12 to
     * y+size-10; for size 40 that is 22×18, with fill scaled by 0.75. A 1-pixel frame is drawn
     * last.
     */
    private fun drawWorldMapPreview(graphics: GuiGraphicsExtractor, x: Int, y: Int, size: Int, alpha: Float) {
        val enabled = HfClientConfig.xaeroWorldMapHighlights()
        val dim = if (enabled) 1f else 0.35f
        val a = alpha * dim
        graphics.fill(x, y, x + size, y + size, HfUiAnim.withAlpha(0xFF_1A2430.toInt(), a))
        for (row in 0 until size step 3) {
            val shade = if (row % 6 == 0) 0xFF_355A38.toInt() else 0xFF_2C4A68.toInt()
            graphics.fill(x + 2, y + row + 2, x + size - 2, y + row + 4, HfUiAnim.withAlpha(shade, a * 0.9f))
        }
        if (enabled) {
            val fill = HfClientConfig.claimFillOpacity() / 255f
            val border = HfClientConfig.claimBorderOpacity() / 255f
            val tint = 0xFF_55FFFF.toInt()
            val ox0 = x + 10
            val oy0 = y + 12
            val ox1 = x + size - 8
            val oy1 = y + size - 10
            graphics.fill(ox0, oy0, ox1, oy1, HfUiAnim.withAlpha(tint, a * fill * 0.75f))
            graphics.fill(ox0, oy0, ox1, oy0 + 1, HfUiAnim.withAlpha(tint, a * border))
            graphics.fill(ox0, oy1 - 1, ox1, oy1, HfUiAnim.withAlpha(tint, a * border))
            graphics.fill(ox0, oy0, ox0 + 1, oy1, HfUiAnim.withAlpha(tint, a * border))
            graphics.fill(ox1 - 1, oy0, ox1, oy1, HfUiAnim.withAlpha(tint, a * border))
        }
        graphics.fill(x, y, x + size, y + 1, HfUiAnim.withAlpha(0xFF34434B.toInt(), a))
        graphics.fill(x, y + size - 1, x + size, y + size, HfUiAnim.withAlpha(0xFF34434B.toInt(), a))
        graphics.fill(x, y, x + 1, y + size, HfUiAnim.withAlpha(0xFF34434B.toInt(), a))
        graphics.fill(x + size - 1, y, x + size, y + size, HfUiAnim.withAlpha(0xFF34434B.toInt(), a))
    }

    /**
     * A scrollable widget paired with the Y it has at scroll offset 0.
     */
    private data class ScrollEntry(val widget: AbstractWidget, val baseY: Int)

    /**
     * Layout sizes for one screen size. Compact applies when height is below 320 or width below
     * 360; content width is capped at screen width minus 32, and the margin shrinks to 4 below a
     * height of 250.
     */
    private data class Metrics(
        val compact: Boolean,
        val contentW: Int,
        val pad: Int,
        val margin: Int,
        val header: Int,
        val row: Int,
        val sliderH: Int,
        val gap: Int,
        val section: Int,
    ) {
        companion object {
            fun forScreen(screenW: Int, screenH: Int): Metrics {
                val compact = screenH < 320 || screenW < 360
                return Metrics(
                    compact = compact,
                    contentW = (if (compact) 280 else 300).coerceAtMost(screenW - 32),
                    pad = if (compact) 10 else 14,
                    margin = if (screenH < 250) 4 else 8,
                    header = if (compact) 28 else 34,
                    row = if (compact) 18 else 22,
                    sliderH = if (compact) 24 else 28,
                    gap = if (compact) 4 else 6,
                    section = if (compact) 8 else 12,
                )
            }
        }
    }
}
