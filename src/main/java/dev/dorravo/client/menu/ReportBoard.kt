/*
 * Report state as a PlayerGuiPayload: overridden revision, selections, cooldown seconds, and
 * player and category lists.
 */
package dev.dorravo.client.menu

data class ReportBoard(
    override val revision: Int,
    val selectedPlayer: String,
    val selectedCategory: String,
    val cooldownSeconds: Int,
    val players: List<ReportPlayer>,
    val categories: List<ReportCategoryCard>
) : PlayerGuiPayload
