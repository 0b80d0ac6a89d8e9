/*
 * Builds a settings panel that stacks toggles, navigation buttons, a voice-pack manifest URL field
 * and a status block in one top-down pass, sized by Metrics from the current screen size. init
 * computes the panel bounds and the y offsets of the URL label and the status block, and
 * extractRenderState later reads them to draw the chrome, the title, the label and the status
 * lines. tick advances a fade-in value and rebuilds the status text from the voice-pack sync state
 * and cache index, so the status block follows a running sync. Toggle callbacks write to
 * HfClientConfig at once, while the URL is written only by the save, refresh and done buttons.
 */
package dev.dorravo.client.config

import dev.dorravo.client.DorraVoClientMod
import dev.dorravo.client.audio.HfVoicePackCache
import dev.dorravo.client.audio.HfVoicePackSync
import dev.dorravo.client.hud.HfChipButton
import dev.dorravo.client.hud.HfChipCheckbox
import dev.dorravo.client.hud.HfChipCycleButton
import dev.dorravo.client.hud.HfUiAnim
import dev.dorravo.client.hud.HfUiChrome
import dev.dorravo.client.hud.HfVoicePackOverlay
import net.minecraft.client.gui.GuiGraphicsExtractor
import net.minecraft.client.gui.components.EditBox
import net.minecraft.client.gui.components.Tooltip
import net.minecraft.client.gui.screens.Screen
import net.minecraft.network.chat.Component

class HfClientConfigScreen(
    private val parent: Screen?,
) : Screen(Component.literal("Horizon Frontier Client")) {
    /**
     * Layout sizes for one screen size; compact shrinks rows and spacing, and tiny also drops the
     * status block and narrows the top margin.
     */
    private data class Metrics(
        val compact: Boolean,
        val contentW: Int,
        val pad: Int,
        val margin: Int,
        val header: Int,
        val row: Int,
        val gap: Int,
        val section: Int,
        val labelH: Int,
        val statusH: Int,
        val showStatus: Boolean,
        val showUrlLabel: Boolean,
    ) {
        companion object {
            /**
             * Example: a 340x260 screen is compact because the width is under 360, but not tiny
             * because 260 >= 250. That gives contentW = min(280, 308) = 280 and statusH 14, and
             * labelH is 0 with the URL label hidden.
             */
            fun forScreen(screenW: Int, screenH: Int): Metrics {
                val compact = screenH < 300 || screenW < 360
                val tiny = screenH < 250
                // contentW is capped at screenW - 32, which leaves 16 px on each side before
                // padding is added.
                return Metrics(
                    compact = compact,
                    contentW = (if (compact) 280 else 320).coerceAtMost(screenW - 32),
                    pad = if (compact) 10 else 14,
                    margin = if (tiny) 4 else 8,
                    header = if (compact) 28 else 36,
                    row = if (compact) 18 else 22,
                    gap = if (compact) 3 else 5,
                    section = if (compact) 6 else 10,
                    labelH = if (compact) 0 else 12,
                    statusH = if (tiny) 0 else if (compact) 14 else 36,
                    showStatus = !tiny,
                    showUrlLabel = !compact,
                )
            }
        }
    }

    /**
     * Assigned in init; the button callbacks read it to get the typed URL.
     */
    private lateinit var urlBox: EditBox
    private var statusLine: String = ""
    /**
     * ARGB colour of the first status line; grey is the neutral case refreshStatus falls back to.
     */
    private var statusAccent: Int = 0xFFA0ADA9.toInt()

    /**
     * Panel bounds are set in init and used by the renderer; panelY1 also limits how many status
     * lines fit.
     */
    private var panelX0: Int = 0
    private var panelY0: Int = 0
    private var panelX1: Int = 0
    private var panelY1: Int = 0
    /**
     * -1 means the element is hidden for this layout, and the renderer checks for >= 0 before
     * drawing.
     */
    private var urlLabelY: Int = -1
    private var statusBlockY: Int = -1
    private var showStatus: Boolean = true
    private var showUrlLabel: Boolean = true
    /**
     * Fade-in progress from 0 to 1, reset in every init, so a re-layout replays the fade.
     */
    private var openT: Float = 0f

    override fun init() {
        // Removes the widgets from a previous init, so running init again does not stack
        // duplicates.
        clearWidgets()
        refreshStatus()
        openT = 0f

        val m = Metrics.forScreen(width, height)
        showStatus = m.showStatus
        showUrlLabel = m.showUrlLabel
        val w = m.contentW
        // Centres the padded panel: width 400, contentW 320 and pad 14 give a 348 px panel from x
        // 26 to 374.
        panelX0 = (width - (w + m.pad * 2)) / 2
        panelY0 = m.margin
        panelX1 = panelX0 + w + m.pad * 2
        var y = panelY0 + m.header
        val left = panelX0 + m.pad

        addRenderableWidget(
            HfChipCheckbox(
                left,
                y,
                w,
                m.row,
                if (m.compact) "HUD ежедневок" else "HUD ежедневок / проходка",
                HfClientConfig.showDailyHud(),
            ) { HfClientConfig.setShowDailyHud(it) }.also {
                it.setTooltip(Tooltip.create(Component.literal(
                    "Показывать блок ежедневок и проходки в мире\n(обычно под миникартой). Выключи, если мешает.",
                )))
            },
        )
        // Rows in one group are spaced by row + gap, and groups are spaced by row + section.
        y += m.row + m.gap

        addRenderableWidget(
            HfChipCycleButton(
                left,
                y,
                w,
                m.row,
                "Якорь HUD",
                DailyHudAnchor.entries.toList(),
                HfClientConfig.anchor(),
                { it.displayName() },
            ) { HfClientConfig.setAnchor(it) }.also {
                it.setTooltip(Tooltip.create(Component.literal(
                    "Где показывать прогресс ежедневок в мире.\nВ игре: H — сменить якорь, Shift+стрелки — сдвинуть.\nИли «Переместить HUD…» — перетащить мышкой.",
                )))
            },
        )
        y += m.row + m.gap

        addRenderableWidget(
            HfChipButton(
                left,
                y,
                w,
                m.row,
                Component.literal("Переместить HUD…"),
            ) { minecraft.gui.setScreen(HfHudEditScreen(this)) }.also {
                it.setTooltip(Tooltip.create(Component.literal(
                    "Перетащить блок ежедневок и проходки на экране (как в Xaero).",
                )))
            },
        )
        y += m.row + m.section

        // Two buttons with a 6 px gutter: for w 320, btnW is 157, the second starts at left + 163
        // and ends at left + 320.
        val btnW = (w - 6) / 2
        addRenderableWidget(
            HfChipButton(left, y, btnW, m.row, Component.literal("Xaero’s…")) {
                minecraft.gui.setScreen(HfXaeroSettingsScreen(this))
            }.also {
                it.setTooltip(Tooltip.create(Component.literal(
                    "Minimap / World Map: приваты кланов и прозрачность.",
                )))
            },
        )
        addRenderableWidget(
            HfChipButton(left + (w + 6) / 2, y, btnW, m.row, Component.literal("Интерфейс…")) {
                minecraft.gui.setScreen(HfAppearanceScreen(this))
            },
        )
        y += m.row + m.section

        addRenderableWidget(
            HfChipCycleButton(
                left,
                y,
                w,
                m.row,
                if (m.compact) "Статус меню" else "Статус на главном",
                listOf(true, false),
                HfClientConfig.showTitleStatus(),
                { if (it) "Вкл" else "Выкл" },
            ) { HfClientConfig.setShowTitleStatus(it) }.also {
                it.setTooltip(Tooltip.create(Component.literal(
                    "Карточка voice-pack под чипом HF на главном экране.",
                )))
            },
        )
        y += m.row + m.gap

        addRenderableWidget(
            HfChipCycleButton(
                left,
                y,
                w,
                m.row,
                "Оверлей голосов",
                listOf(true, false),
                HfClientConfig.showVoiceSyncHud(),
                { if (it) "Вкл" else "Выкл" },
            ) { HfClientConfig.setShowVoiceSyncHud(it) }.also {
                it.setTooltip(Tooltip.create(Component.literal(
                    "Прогресс загрузки голосов NPC при синхронизации voice-pack.",
                )))
            },
        )
        y += m.row + m.section

        // The label takes vertical space only when it is shown; in compact layouts labelH is 0
        // anyway.
        if (showUrlLabel) {
            urlLabelY = y
            y += m.labelH
        } else {
            urlLabelY = -1
        }
        urlBox = EditBox(font, left, y, w, m.row, Component.literal("Voice-pack URL")).apply {
            setMaxLength(512)
            setBordered(true)
            setTextColor(0xFFE8EDE8.toInt())
            value = HfClientConfig.voicePackManifestUrl()
            setHint(Component.literal("URL manifest.json"))
        }.also {
            it.setTooltip(Tooltip.create(Component.literal(
                "Адрес manifest.json voice-pack на CDN.\nКлиент скачивает только изменившиеся OGG при запуске игры.",
            )))
        }
        addRenderableWidget(urlBox)
        y += m.row + m.gap

        // For w 280 and gap 3, half is 138 and the second button spans left + 141 to left + 279,
        // because integer division loses one pixel.
        val half = (w - m.gap) / 2
        addRenderableWidget(
            HfChipButton(
                left,
                y,
                half,
                m.row,
                Component.literal(if (m.compact) "Сохранить" else "Сохранить URL"),
            ) {
                // Refreshes straight away so the status line reflects the save without waiting for
                // the next tick.
                HfClientConfig.setVoicePackManifestUrl(urlBox.value)
                refreshStatus()
            }.also {
                it.setTooltip(Tooltip.create(Component.literal(
                    "Записать URL в config/dorravo-client.json",
                )))
            },
        )
        addRenderableWidget(
            HfChipButton(
                left + half + m.gap,
                y,
                half,
                m.row,
                Component.literal(if (m.compact) "Обновить" else "Обновить голоса"),
            ) {
                // Stores the typed URL before the sync is started.
                HfClientConfig.setVoicePackManifestUrl(urlBox.value)
                statusLine = "Голоса: проверка…"
                statusAccent = 0xFFE8C070.toInt()
                // A false return is read as a sync already running. The next tick's refreshStatus
                // overwrites either message with the live sync state.
                if (!HfVoicePackSync.startBackgroundSync()) {
                    statusLine = "Голоса: уже идёт проверка…"
                    statusAccent = 0xFFE8C070.toInt()
                }
            }.also {
                it.setTooltip(Tooltip.create(Component.literal(
                    "Сразу проверить manifest и докачать изменённые файлы голосов.",
                )))
            },
        )
        y += m.row + m.section

        if (showStatus) {
            statusBlockY = y
            y += m.statusH
        } else {
            statusBlockY = -1
        }
        addRenderableWidget(
            HfChipButton(left, y, w, m.row, Component.literal("Готово")) {
                // Only this button writes the URL on the way out; other ways of closing go
                // straight to onClose.
                HfClientConfig.setVoicePackManifestUrl(urlBox.value)
                onClose()
            }.also {
                it.setTooltip(Tooltip.create(Component.literal(
                    "Сохранить URL и закрыть настройки",
                )))
            },
        )
        y += m.row + m.pad
        // Keeps the bottom edge on screen; the widgets above are not moved, so on short screens
        // they can extend past the panel.
        panelY1 = y.coerceAtMost(height - 2)
    }

    override fun tick() {
        super.tick()
        // At 0.09 per tick the fade completes on the 12th tick (11 steps reach 0.99, then the
        // value clamps to 1).
        openT = (openT + 0.09f).coerceAtMost(1f)
        fadeWidgets(HfUiAnim.easeOutCubic(openT))
        // Recomputed on every tick, so the sync state and cache index are read about twenty times
        // a second while the screen is open.
        refreshStatus()
    }

    override fun extractRenderState(graphics: GuiGraphicsExtractor, mouseX: Int, mouseY: Int, delta: Float) {
        extractMenuBackground(graphics)
        val t = HfUiAnim.easeOutCubic(openT)
        // Opacity rises from 0.4 at the start of the fade to 1 when it completes.
        val alpha = (0.4f + 0.6f * t).coerceIn(0f, 1f)
        // The breathing pulse is scaled by t, so it grows in together with the panel.
        val breath = HfUiAnim.breath(3200L) * 0.25f * t

        HfUiChrome.drawPanel(
            graphics,
            panelX0,
            panelY0,
            panelX1,
            panelY1,
            0f,
            3,
            breathT = breath,
            alpha = alpha,
        )

        val contentPad = 16
        val titleY = panelY0 + 8
        graphics.centeredText(font, title, width / 2, titleY, HfUiAnim.withAlpha(0xFFE8EDE8.toInt(), alpha))
        graphics.centeredText(
            font,
            Component.literal("v${DorraVoClientMod.MOD_VERSION}"),
            width / 2,
            titleY + 10,
            HfUiAnim.withAlpha(0xFFA0ADA9.toInt(), alpha),
        )

        // Both checks are needed because urlLabelY stays -1 whenever the label is hidden.
        if (showUrlLabel && urlLabelY >= 0) {
            graphics.text(
                font,
                "Voice-pack URL",
                panelX0 + contentPad,
                urlLabelY + 1,
                HfUiAnim.withAlpha(0xFFA0ADA9.toInt(), alpha),
                false,
            )
        }

        if (showStatus && statusBlockY >= 0) {
            val lines = statusLines()
            var sy = statusBlockY
            for ((i, line) in lines.withIndex()) {
                // Skips lines that would reach the bottom 28 px of the panel. Compact example:
                // panelY1 is statusBlockY + 42 and the limit is statusBlockY + 14, so the second
                // line (10 + 11 = 21 > 14) is cut and only one line shows. In the full layout the
                // limit is statusBlockY + 44, so all three lines fit.
                if (sy + 10 > panelY1 - 28) break
                // The accent colour goes to index 0, which is the download counter rather than the
                // status line while a sync with a known total is running.
                val color = if (i == 0) statusAccent else 0xFFA0ADA9.toInt()
                graphics.centeredText(
                    font,
                    Component.literal(line),
                    width / 2,
                    sy,
                    HfUiAnim.withAlpha(color, alpha),
                )
                sy += 11
            }
        }

        // Drawn before super, so the widgets are painted over the bar.
        HfVoicePackOverlay.drawBottomBar(graphics, width, height)

        super.extractRenderState(graphics, mouseX, mouseY, delta)
    }

    override fun onClose() {
        // Returns to whatever screen opened this one; the parent may be null.
        minecraft.gui.setScreen(parent)
    }

    /**
     * Picks one message in priority order: a running sync, then a banner that has not expired,
     * then the last error, then the cached manifest version and file count, and finally the
     * not-yet-synced text.
     */
    private fun refreshStatus() {
        val sync = HfVoicePackSync.state()
        val index = HfVoicePackCache.loadIndex()
        val now = System.currentTimeMillis()
        // A banner shows only while bannerUntilMs is still in the future and the message is not
        // blank.
        val bannerLive = sync.bannerUntilMs > now && sync.message.isNotBlank()
        statusLine = buildString {
            append("Голоса: ")
            when {
                sync.active -> append(sync.message.ifBlank { "синхронизация…" })
                bannerLive -> append(sync.message)
                sync.lastError.isNotBlank() -> append("ошибка — ${sync.lastError}")
                index.manifestVersion.isNotBlank() ->
                    append("v${index.manifestVersion} · ${index.files.size} файл(ов)")
                else -> append("ещё не синхронизированы")
            }
        }
        // Amber while syncing. A live banner is red if an error is recorded and green otherwise. A
        // stale error stays red, and anything else is grey.
        statusAccent = when {
            sync.active -> 0xFFE8C070.toInt()
            bannerLive && sync.lastError.isNotBlank() -> 0xFFE05A5A.toInt()
            bannerLive -> 0xFF7DFFB0.toInt()
            sync.lastError.isNotBlank() -> 0xFFE05A5A.toInt()
            else -> 0xFFA0ADA9.toInt()
        }
    }

    /**
     * Builds up to three lines, starting with the precomputed status line and followed by the
     * cache folder and the config file name.
     */
    private fun statusLines(): List<String> {
        val sync = HfVoicePackSync.state()
        HfVoicePackCache.loadIndex()
        val lines = mutableListOf(statusLine)
        if (!showStatus) return lines
        lines.add("Кэш: resourcepacks/DorraVoNpcVoices")
        lines.add("Конфиг: ${HfClientConfig.configPath().fileName}")
        if (sync.active && sync.total > 0) {
            // Prepending the counter pushes the config line out through take(3). For example,
            // completed 12 and total 40 give ["Загрузка 12/40", status, cache].
            lines.add(0, "Загрузка ${sync.completed}/${sync.total}")
        }
        return lines.take(3)
    }
}
