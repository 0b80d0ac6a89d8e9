/*
 * Shows an info card for one clan that fades in over several ticks. init computes the panel bounds
 * and the text start and stores them in fields that extractRenderState reads. The relation, online
 * and war lines are rebuilt every frame from HfClanRelationStore and HfClaimFilter, so any change
 * in those stores shows without reopening the card. The refresh button only sends
 * requestClaimInfo.
 */
package dev.dorravo.client.config

import dev.dorravo.client.hud.HfChipButton
import dev.dorravo.client.hud.HfUiAnim
import dev.dorravo.client.hud.HfUiChrome
import dev.dorravo.client.network.HfClientChannel
import dev.dorravo.client.xaero.ClaimColor
import dev.dorravo.client.xaero.HfClaimFilter
import dev.dorravo.client.xaero.HfClanRelationStore
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphicsExtractor
import net.minecraft.client.gui.screens.Screen
import net.minecraft.network.chat.Component

/** Info card for a claiming clan: relation, online members and active war. */
class HfClaimCardScreen(
    private val parent: Screen?,
    private val clanId: Long,
    private val clanTag: String,
    private val clanName: String,
    private val color: String,
) : Screen(Component.literal("Клан [$clanTag]")) {

    /**
     * These bounds and linesY are set in init and only read while rendering.
     */
    private var panelX0 = 0
    private var panelY0 = 0
    private var panelX1 = 0
    private var panelY1 = 0
    /**
     * Opening progress runs from 0 to 1. It is reset in init, so re-initialising replays the fade.
     */
    private var openT = 0f
    private var linesY = 0

    override fun init() {
        clearWidgets()
        openT = 0f

        // On a 400-wide screen contentW is 300, panelW is 328 and panelX0 is 36.
        val contentW = 300.coerceAtMost(width - 32)
        val pad = 14
        val rowH = 22
        val panelW = contentW + pad * 2
        panelX0 = (width - panelW) / 2
        panelY0 = 24
        panelX1 = panelX0 + panelW
        val bx = panelX0 + pad
        var by = panelY0 + 36
        // The info text starts here, and the next 88px are kept free for it at 11px per line,
        // which is room for eight rows above the first button.
        linesY = by
        by += 88

        addRenderableWidget(
            HfChipButton(bx, by, contentW, rowH, Component.literal("Обновить")) {
                HfClientChannel.requestClaimInfo(clanId)
            },
        )
        by += rowH + 5
        addRenderableWidget(
            HfChipButton(bx, by, contentW, rowH, Component.literal("/clan info $clanTag")) {
                val mc = Minecraft.getInstance()
                // The screen is closed first and the command is then sent. With no player or
                // connection, the command is skipped.
                mc.gui.setScreen(null)
                mc.player?.connection?.sendCommand("clan info $clanTag")
            },
        )
        by += rowH + 5
        addRenderableWidget(
            HfChipButton(bx, by, contentW, rowH, Component.literal("Назад")) { onClose() },
        )
        by += rowH + pad
        // The panel bottom is kept at least 4px above the screen's lower edge.
        panelY1 = by.coerceAtMost(height - 4)
    }

    override fun tick() {
        super.tick()
        // At 0.10 per tick, the opening finishes after 10 ticks.
        openT = (openT + 0.10f).coerceAtMost(1f)
        fadeWidgets(HfUiAnim.easeOutCubic(openT))
    }

    override fun extractRenderState(graphics: GuiGraphicsExtractor, mouseX: Int, mouseY: Int, delta: Float) {
        extractMenuBackground(graphics)
        val eased = HfUiAnim.easeOutCubic(openT)
        // Alpha rises from 0.45 to 1.0 as the eased progress goes from 0 to 1.
        val alpha = (0.45f + 0.55f * eased).coerceIn(0f, 1f)
        // The breathing glow is scaled by the eased progress, so it grows in as the panel opens.
        val breath = HfUiAnim.breath(2600L)
        HfUiChrome.drawPanel(
            graphics, panelX0, panelY0, panelX1, panelY1,
            0f,
            3,
            breathT = breath * 0.20f * eased,
            alpha = alpha,
        )

        val titleC = HfUiAnim.withAlpha(0xFFE8EDE8.toInt(), alpha)
        val mutedC = HfUiAnim.withAlpha(0xFFA0ADA9.toInt(), alpha)
        graphics.centeredText(font, Component.literal("[$clanTag] $clanName"), width / 2, panelY0 + 10, titleC)

        val sw = 14
        val swX = width / 2 - sw / 2
        val swY = panelY0 + 22
        graphics.fill(swX, swY, swX + sw, swY + 6, HfUiAnim.withAlpha(ClaimColor.swatchArgb(color), alpha))

        val brief = HfClanRelationStore.brief(clanId)
        val relation = HfClaimFilter.relationLabel(clanId)
        val war = HfClanRelationStore.warVersus(clanId)
        val lines = buildList {
            add("Отношение: $relation")
            if (brief != null) {
                // The total is the larger of member and online counts, so it is never shown below
                // the online number.
                add("Онлайн: ${brief.onlineCount} / ${maxOf(brief.memberCount, brief.onlineCount)}")
                if (brief.online.isNotEmpty()) {
                    // Up to 8 names are listed; with 11 online, 8 names appear, followed by "…ещё
                    // 3".
                    add(brief.online.take(8).joinToString(", "))
                    if (brief.online.size > 8) add("…ещё ${brief.online.size - 8}")
                } else {
                    add("Сейчас никто не в сети")
                }
            } else {
                add("Онлайн: загрузка…")
            }
            if (war != null) {
                add("Война: ${war.attackerTag} ${war.attackerScore}:${war.defenderScore} ${war.defenderTag}")
            } else {
                add("Активной войны с вами нет")
            }
        }
        // The lines are drawn centred from linesY, 11px apart.
        var y = linesY
        for (line in lines) {
            graphics.centeredText(font, Component.literal(line), width / 2, y, mutedC)
            y += 11
        }

        // super runs last so the buttons draw over the panel and the text.
        super.extractRenderState(graphics, mouseX, mouseY, delta)
    }

    override fun onClose() {
        minecraft.gui.setScreen(parent)
    }
}
