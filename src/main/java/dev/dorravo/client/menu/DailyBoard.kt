package dev.dorravo.client.menu

/**
 * Daily board: login streak days and the player's daily tasks.
 */
data class DailyBoard(
    val header: String,
    val streak: Int,
    val loginClaimed: Boolean, // today's login reward already claimed
    val days: List<DailyDay>,
    val tasks: List<DailyTask>,
) : BoardPayload
