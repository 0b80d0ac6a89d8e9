/*
 * Holds one clan's summary, member roster and detail rows for a player menu.
 */
package dev.dorravo.client.menu

/**
 * Overrides revision from PlayerGuiPayload; data-class equality compares every field, including
 * both lists.
 */
data class ClanBoard(
    override val revision: Int,
    val clanId: Long,
    val page: String,
    val tag: String,
    val name: String,
    val treasury: String,
    val role: String,
    val online: Int,
    val memberCount: Int,
    val maxMembers: Int,
    val roster: List<ClanMemberCard>,
    val rows: List<ClanDetailRow>,
    val canManage: Boolean,
) : PlayerGuiPayload
