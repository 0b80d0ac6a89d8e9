/*
 * Lays out one server-sent board as a vertically scrolling stack of strips and turns its buttons
 * into server menu actions. Each frame, drawOther resets the column and the running height, then
 * hands the payload to the builder for its type; every builder claims space only through next,
 * which shifts each strip up by the scroll offset and grows the running height. After drawing,
 * that height becomes the scroll content size, and its overflow decides the next frame's scrollbar
 * lane. Buttons and clickable cards record hits tagged "server", and send forwards each chosen
 * action id and argument to HfClientChannel.
 */
package dev.dorravo.client.menu

import dev.dorravo.client.hud.HfUiAnim
import dev.dorravo.client.network.HfClientChannel
import dev.dorravo.client.ui.HfRect
import dev.dorravo.client.ui.HfUiKit
import dev.dorravo.client.ui.obsidian.Obsidian
import net.minecraft.client.gui.GuiGraphicsExtractor
import net.minecraft.resources.Identifier

private val PARTICLE_ATLAS = Identifier.withDefaultNamespace("textures/atlas/particles.png")

/**
 * Short aliases for the Obsidian palette: primary text, muted text and the accent used for
 * positive states.
 */
private const val TEXT = Obsidian.TEXT
private const val DIM = Obsidian.MUTED
private const val ACCENT = Obsidian.JADE

/**
 * The screen ModMenuStore opens for board kinds 3..10. Each board is one scrolling column of cards;
 * its buttons send ModMenuProtocol's ACTION_ ids as menu actions.
 */
class HfBoardScreen : HfBoardScreenBase() {
    /** The column drawn this frame, and the unscrolled height used so far. */
    private var column = HfRect(0, 0, 0, 0)
    /**
     * Includes the 6 px gap after every strip, so a 44 px header followed by a 50 px task gives 50
     * + 56 = 106.
     */
    private var used = 0

    /**
     * The heading comes from the store's current kind, not from the payload type being drawn;
     * unknown kinds keep the base title.
     */
    override fun title() = when (ModMenuStore.boardKind) {
        ModMenuProtocol.KIND_DAILY -> "Ежедневные задания"
        ModMenuProtocol.KIND_JOBS -> "Работы"
        ModMenuProtocol.KIND_QUESTS -> "Задания"
        ModMenuProtocol.KIND_CRAFTS -> "Рецепты"
        ModMenuProtocol.KIND_COSMETICS -> "Косметика"
        ModMenuProtocol.KIND_PARTY -> "Пати"
        ModMenuProtocol.KIND_PROFILE -> "Профиль"
        ModMenuProtocol.KIND_CLAN -> "Клан"
        else -> super.title()
    }

    /**
     * Every action on this screen goes to the server as an id plus a string argument such as a job
     * id, option id or player uuid; buttons that omit the argument send the default.
     */
    override fun send(action: Int, arg: String) {
        HfClientChannel.sendMenuAction(action, arg)
    }

    /**
     * used is zeroed on every frame, so the whole layout is rebuilt from scratch each time and
     * nothing carries over except the scroll state.
     */
    override fun drawOther(graphics: GuiGraphicsExtractor, board: BoardPayload?, alpha: Float) {
        // Last frame's overflow decides whether the column gives up the scrollbar lane.
        column = viewport.withoutScrollbar(scroll.max > 0); used = 0
        // Any other payload type draws nothing, leaves used at 0 and so takes the no-data path
        // below.
        when (board) {
            is DailyBoard -> daily(graphics, board, alpha)
            is JobsBoard -> jobs(graphics, board, alpha)
            is QuestsBoard -> quests(graphics, board, alpha)
            is CraftsBoard -> crafts(graphics, board, alpha)
            is CosmeticsBoard -> cosmetics(graphics, board, alpha)
            is PartyBoard -> party(graphics, board, alpha)
            is ProfileBoard -> profile(graphics, board, alpha)
            is ClanBoard -> clan(graphics, board, alpha)
            else -> Unit
        }
        // A board with nothing to list reads as no data.
        if (used == 0) return super.drawOther(graphics, board, alpha)
        // Scroll range is set only when something was laid out; the content height passed on
        // includes the trailing gap of the last strip.
        scrollViewport = viewport
        scroll.update(used, viewport.h)
    }

    /** Takes the next [h] px of the column plus a 6 px gap and returns that strip on screen. */
    private fun next(h: Int): HfRect {
        // Subtracting the scroll offset lets a strip sit above or below the viewport; for example
        // column.y 40, used 100 and offset 30 place it at y 110.
        val rect = HfRect(column.x, column.y + used - scroll.offset, column.w, h)
        // The gap is reserved even after the last strip, so content height is always a multiple of
        // gaps past the drawn area.
        used += h + 6
        return rect
    }

    /**
     * Text is cut with an ellipsis to fit w pixels and tinted with the fade alpha before drawing.
     */
    private fun text(g: GuiGraphicsExtractor, s: String, x: Int, y: Int, w: Int, color: Int, alpha: Float) =
        g.text(font, HfUiKit.ellipsize(font, s, w), x, y, HfUiAnim.withAlpha(color, alpha), false)

    private fun section(g: GuiGraphicsExtractor, title: String, alpha: Float) {
        // A 12 px strip with the title drawn 3 px down.
        val rect = next(12)
        HfUiKit.sectionTitle(g, font, title, rect.x, rect.y + 3, alpha)
    }

    /** A header card with an icon, a title line and a dim line, leaving 176 px on the right. */
    private fun header(g: GuiGraphicsExtractor, icon: String, title: String, line: String, alpha: Float): HfRect {
        // Reserves 44 px; the returned card lets callers pin a 158 x 22 button at right - 168, y +
        // 11, which centres it vertically (11 + 22 + 11 = 44).
        val card = next(44)
        HfUiKit.card(g, card, alpha, selected = true)
        HfUiKit.item(g, ModMenuIcons.itemStack(icon), card.x + 10, card.y + 13, alpha, 1.2f)
        // Text starts 38 px in, past the icon drawn at x + 10 with scale 1.2.
        text(g, title, card.x + 38, card.y + 9, card.w - 222, TEXT, alpha)
        text(g, line, card.x + 38, card.y + 25, card.w - 222, DIM, alpha)
        return card
    }

    /** A clickable card whose visible part sends [action] with [arg]. */
    private fun clickCard(g: GuiGraphicsExtractor, rect: HfRect, arg: String, action: Int, alpha: Float) {
        // Only the part inside the viewport can be hovered or clicked; a card scrolled fully out
        // of view registers no hit at all.
        val visible = rect.intersection(viewport)
        HfUiKit.card(g, rect, alpha, hovered = !visible.isEmpty && hovered(visible))
        if (!visible.isEmpty) hits.add(Hit(visible, "server", arg, action))
    }

    private fun daily(g: GuiGraphicsExtractor, b: DailyBoard, alpha: Float) {
        // header always claims space, so the daily board never falls into the no-data path.
        val head = header(g, "minecraft:clock", b.header, "Серия входов: ${b.streak} дн.", alpha)
        val right = HfRect(head.right - 168, head.y + 11, 158, 22)
        if (b.loginClaimed) text(g, "Награда за вход получена", right.x, right.y + 7, right.w, ACCENT, alpha)
        else button(g, right, "Забрать за вход", "server", action = ModMenuProtocol.ACTION_DAILY_LOGIN, icon = "minecraft:chest")
        // Day tiles run seven to a row.
        b.days.chunked(7).forEachIndexed { week, days ->
            val row = next(40); val w = (row.w - 4 * 6) / 7
            days.forEachIndexed { i, day ->
                val tile = HfRect(row.x + i * (w + 4), row.y, w, 40)
                HfUiKit.card(g, tile, alpha, selected = day.state == 1)
                // Day numbers run on across rows, so tile 2 of the second row reads day 10; state
                // 2 adds a tick, state 0 dims the label and state 1 is highlighted.
                text(g, (if (day.state == 2) "✔ " else "") + "День ${week * 7 + i + 1}", tile.x + 5, tile.y + 7, w - 10, if (day.state == 0) DIM else TEXT, alpha)
                text(g, day.reward, tile.x + 5, tile.y + 23, w - 10, DIM, alpha)
            }
        }
        b.tasks.forEach { t ->
            val card = next(50); val w = card.w - 160
            HfUiKit.card(g, card, alpha, selected = t.ready && !t.claimed)
            // A blank icon key falls back to paper.
            HfUiKit.item(g, ModMenuIcons.itemStack(t.iconKey.ifBlank { "minecraft:paper" }), card.x + 9, card.y + 16, alpha)
            text(g, t.name, card.x + 34, card.y + 7, w, TEXT, alpha)
            text(g, t.description, card.x + 34, card.y + 20, w, DIM, alpha)
            // A target of zero or less yields 0 instead of dividing by zero; 3 of 5 gives 0.6.
            HfUiKit.progress(g, HfRect(card.x + 34, card.y + 35, w, 6), if (t.target <= 0) 0f else t.progress.toFloat() / t.target, alpha)
            val status = HfRect(card.right - 118, card.y + 14, 108, 22)
            // Claimed wins over ready; a ready task whose kind is outside 0..3 shows only its
            // progress count.
            when {
                t.claimed -> text(g, "Получено", status.x, status.y + 7, status.w, ACCENT, alpha)
                // Task kinds 0..3 claim with ACTION_DAILY_QUEST, _WEEKLY, _CLAN and _CHAIN.
                t.ready && t.kind in 0..3 ->
                    button(g, status, "Забрать", "server", t.id, ModMenuProtocol.ACTION_DAILY_QUEST + t.kind, "minecraft:chest")
                else -> text(g, "${t.progress}/${t.target}", status.x, status.y + 7, status.w, DIM, alpha)
            }
        }
    }

    private fun jobs(g: GuiGraphicsExtractor, b: JobsBoard, alpha: Float) {
        b.jobs.forEach { j ->
            val card = next(58); val w = card.w - 160
            // The job matching focusId is drawn hovered and the active one selected, independently
            // of the mouse.
            HfUiKit.card(g, card, alpha, hovered = j.id == b.focusId, selected = j.active)
            HfUiKit.item(g, ModMenuIcons.itemStack(j.iconKey), card.x + 10, card.y + 20, alpha, 1.2f)
            text(g, "${j.name} · ур. ${j.level}/${j.maxLevel}", card.x + 38, card.y + 7, w, TEXT, alpha)
            text(g, j.sources, card.x + 38, card.y + 20, w, DIM, alpha)
            HfUiKit.progress(g, HfRect(card.x + 38, card.y + 34, w, 6), j.progress, alpha)
            text(g, "Опыт ${j.xp} · до уровня ${j.xpToNext}", card.x + 38, card.y + 44, w, DIM, alpha)
            val rect = HfRect(card.right - 118, card.y + 18, 108, 22)
            // The active job offers quitting, every other job offers joining, each sending the job
            // id.
            if (j.active) button(g, rect, "Уволиться", "server", j.id, ModMenuProtocol.ACTION_JOB_QUIT, "minecraft:barrier")
            else button(g, rect, "Устроиться", "server", j.id, ModMenuProtocol.ACTION_JOB_JOIN, "minecraft:iron_pickaxe")
        }
    }

    private fun quests(g: GuiGraphicsExtractor, b: QuestsBoard, alpha: Float) {
        // Quest rows are read-only: no buttons and no hits.
        b.rows.forEach { q ->
            val card = next(46)
            HfUiKit.card(g, card, alpha)
            text(g, q.title, card.x + 10, card.y + 7, card.w - 20, TEXT, alpha)
            text(g, q.npc, card.x + 10, card.y + 19, card.w - 20, ACCENT, alpha)
            text(g, q.detail, card.x + 10, card.y + 31, card.w - 20, DIM, alpha)
        }
    }

    private fun crafts(g: GuiGraphicsExtractor, b: CraftsBoard, alpha: Float) {
        b.recipes.forEach { c ->
            val card = next(58); val w = card.w - 48
            HfUiKit.card(g, card, alpha)
            HfUiKit.item(g, ModMenuIcons.itemStack(c.result), card.x + 10, card.y + 20, alpha, 1.2f)
            text(g, if (c.resultAmount > 1) "${c.resultName} ×${c.resultAmount}" else c.resultName, card.x + 38, card.y + 6, w, TEXT, alpha)
            // Ingredient icons in slot order, blank slots skipped, then their names.
            c.slots.filter { it.isNotBlank() }.take(w / 18).forEachIndexed { i, slot ->
                HfUiKit.item(g, ModMenuIcons.itemStack(slot), card.x + 38 + i * 18, card.y + 18, alpha)
            }
            // Server-supplied inputs text wins; when blank, non-blank slot names are deduplicated
            // and joined with commas.
            text(g, c.inputs.ifBlank { c.slotNames.filter { it.isNotBlank() }.distinct().joinToString(", ") },
                card.x + 38, card.y + 40, w, DIM, alpha)
        }
    }

    private fun cosmetics(g: GuiGraphicsExtractor, b: CosmeticsBoard, alpha: Float) {
        // Only hats, trails and name colours can be changed; the three effect lists pass -1 and
        // render read-only.
        options(g, "Шляпы", b.hats, b.hatId, ModMenuProtocol.ACTION_HAT_EQUIP, alpha)
        options(g, "Следы", b.trails, b.trailId, ModMenuProtocol.ACTION_TRAIL_EQUIP, alpha)
        options(g, "Цвет ника", b.colors, b.colorId, ModMenuProtocol.ACTION_NAMECOLOR_EQUIP, alpha)
        options(g, "Эффект смерти", b.deaths, b.deathId, -1, alpha)
        options(g, "Эффект входа", b.joins, b.joinId, -1, alpha)
        options(g, "Эффект выхода", b.leaves, b.leaveId, -1, alpha)
    }

    /**
     * One option list; the equipped one is ticked. Options equip with [equip] and their id, and
     * "Снять" clears with [equip] + 1. With [equip] below 0 the list is read-only.
     */
    private fun options(g: GuiGraphicsExtractor, title: String, list: List<CosmeticOption>, equipped: String, equip: Int, alpha: Float) {
        // An empty list returns before claiming any space, so it adds nothing to used.
        if (list.isEmpty()) return
        val head = next(22)
        HfUiKit.sectionTitle(g, font, title, head.x, head.y + 7, alpha)
        // Unequip sends equip + 1 with the default argument and appears only when something is
        // equipped.
        if (equip >= 0 && equipped.isNotBlank()) button(g, HfRect(head.right - 100, head.y, 100, 22), "Снять", "server", action = equip + 1)
        // 170 px per column, clamped to 1..4; a 520 px column gives 3 columns of (520 - 12) / 3 =
        // 169 px.
        val columns = (column.w / 170).coerceIn(1, 4); val w = (column.w - 6 * (columns - 1)) / columns
        list.chunked(columns).forEach { row ->
            val y = next(24).y
            row.forEachIndexed { i, o ->
                val rect = HfRect(column.x + i * (w + 6), y, w, 24)
                // The tick depends on matching the equipped id exactly, so a blank equipped id
                // ticks only an option whose id is also blank.
                val label = if (o.id == equipped) "✔ ${o.name}" else o.name
                if (equip >= 0) button(g, rect, label, "server", o.id, equip, o.iconKey)
                else {
                    HfUiKit.card(g, rect, alpha, selected = o.id == equipped)
                    text(g, label, rect.x + 7, rect.y + 8, w - 14, TEXT, alpha)
                }
            }
        }
    }

    private fun party(g: GuiGraphicsExtractor, b: PartyBoard, alpha: Float) {
        // Leader is checked only when in a party.
        val state = if (!b.inParty) "Вы не в пати" else if (b.selfLeader) "Вы лидер пати" else "Вы в пати"
        val head = header(g, "minecraft:campfire", state, "Участников: ${b.members.size}", alpha)
        val right = HfRect(head.right - 168, head.y + 11, 158, 22)
        // Leaving or creating sends no argument; the server is left to resolve which party.
        if (b.inParty) button(g, right, "Покинуть пати", "server", action = ModMenuProtocol.ACTION_PARTY_LEAVE, icon = "minecraft:barrier")
        else button(g, right, "Создать пати", "server", action = ModMenuProtocol.ACTION_PARTY_CREATE, icon = "minecraft:campfire")
        // The members heading is skipped when the list is empty, so it takes no space.
        if (b.members.isNotEmpty()) section(g, "Участники", alpha)
        b.members.forEach { m ->
            val row = next(26)
            HfUiKit.card(g, row, alpha, selected = m.leader)
            text(g, (if (m.leader) "★ " else "") + m.name, row.x + 8, row.y + 9, row.w - 220, if (m.online) TEXT else DIM, alpha)
            text(g, if (m.online) "в сети" else "не в сети", row.right - 200, row.y + 9, 80, if (m.online) ACCENT else DIM, alpha)
            // Kick appears only for a leader viewing non-leader rows, and sends that member's
            // uuid.
            if (b.selfLeader && !m.leader) button(g, HfRect(row.right - 110, row.y + 2, 108, 22), "Исключить", "server", m.uuid, ModMenuProtocol.ACTION_PARTY_KICK)
        }
        players(g, "Приглашения", b.invites, "Принять", ModMenuProtocol.ACTION_PARTY_ACCEPT, alpha)
        players(g, "Пригласить игрока", b.targets, "Пригласить", ModMenuProtocol.ACTION_PARTY_INVITE, alpha)
    }

    /** A titled list of players, each with a button that sends [action] with the player's uuid. */
    private fun players(g: GuiGraphicsExtractor, title: String, list: List<NamedId>, label: String, action: Int, alpha: Float) {
        // An empty list draws neither the heading nor rows.
        if (list.isEmpty()) return
        section(g, title, alpha)
        list.forEach { p ->
            val row = next(26)
            HfUiKit.card(g, row, alpha)
            text(g, p.name, row.x + 8, row.y + 9, row.w - 130, TEXT, alpha)
            // The uuid is the argument, so invites and accepts target players by uuid rather than
            // by name.
            button(g, HfRect(row.right - 110, row.y + 2, 108, 22), label, "server", p.uuid, action)
        }
    }

    private fun profile(g: GuiGraphicsExtractor, b: ProfileBoard, alpha: Float) {
        val fields = listOf("Клан" to b.clan, "Титул" to b.title, "Навыки" to b.skills, "Пропуск" to b.pass,
            "Регистрация" to b.registered, "Рейтинг" to b.rating)
        // Height grows 13 px per field: six fields give 36 + 78 = 114, enough for the 72 px skin
        // drawn from y + 8.
        val card = next(36 + fields.size * 13)
        HfUiKit.card(g, card, alpha, selected = b.self)
        placeSkin(g, 0, b.uuid, card.x + 10, card.y + 8, 48, 72, viewport)
        text(g, b.username, card.x + 70, card.y + 8, card.w - 80, TEXT, alpha)
        text(g, if (b.self) "Ваш профиль" else "Профиль игрока", card.x + 70, card.y + 20, card.w - 80, DIM, alpha)
        fields.forEachIndexed { i, (name, value) ->
            text(g, "$name: ${value.ifBlank { "—" }}", card.x + 70, card.y + 36 + i * 13, card.w - 80, DIM, alpha)
        }
    }

    /** The page's roster and rows, whichever the server filled; a row with an id opens its section. */
    private fun clan(g: GuiGraphicsExtractor, b: ClanBoard, alpha: Float) {
        // The header's card is not needed here because the clan header has no button.
        header(g, "minecraft:white_banner", "[${b.tag}] ${b.name}",
            "${b.role} · казна ${b.treasury} · в сети ${b.online} · ${b.memberCount}/${b.maxMembers}", alpha)
        // The page heading is drawn only when the server names a page.
        if (b.page.isNotBlank()) section(g, b.page, alpha)
        b.roster.forEach { m ->
            val row = next(26)
            HfUiKit.card(g, row, alpha)
            text(g, m.name, row.x + 8, row.y + 9, row.w - 220, if (m.online) TEXT else DIM, alpha)
            text(g, m.role, row.right - 200, row.y + 9, 110, DIM, alpha)
            text(g, if (m.online) "в сети" else "не в сети", row.right - 80, row.y + 9, 72, if (m.online) ACCENT else DIM, alpha)
        }
        b.rows.forEach { r ->
            val card = next(34)
            // Rows with an id are clickable and send ACTION_CLAN_SECTION with that id; rows
            // without one are plain cards.
            if (r.id.isNotBlank()) clickCard(g, card, r.id, ModMenuProtocol.ACTION_CLAN_SECTION, alpha)
            else HfUiKit.card(g, card, alpha)
            val valueWidth = font.width(r.value)
            // The title is narrowed by the value's full width plus 24 px so it ellipsizes before
            // reaching the right-aligned value, while the detail line uses the full card width.
            text(g, r.title, card.x + 8, card.y + 6, card.w - valueWidth - 24, TEXT, alpha)
            text(g, r.detail, card.x + 8, card.y + 19, card.w - 16, DIM, alpha)
            text(g, r.value, card.right - valueWidth - 8, card.y + 6, valueWidth, ACCENT, alpha)
        }
    }
}
