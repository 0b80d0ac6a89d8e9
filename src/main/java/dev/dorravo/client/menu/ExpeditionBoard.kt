/*
 * Immutable expedition board payload: day count, shared objective and personal goal progress with
 * completion flags, the player's own score and the leaderboard rows.
 */
package dev.dorravo.client.menu

data class ExpeditionBoard(
    override val revision: Int, val phase: Int, val compact: Boolean,
    val day: Int, val totalDays: Int,
    val objectiveName: String, val objectiveCurrent: Int, val objectiveTarget: Int,
    val objectiveComplete: Boolean,
    val personalName: String, val personalCurrent: Int, val personalTarget: Int,
    val personalComplete: Boolean,
    val selfScore: Int, val leaders: List<ExpeditionLeader>
) : PlayerGuiPayload
