package dev.dorravo.client.menu

/** One of the player's daily tasks with its progress towards [target]. */
data class DailyTask(
    val id: String,
    val kind: Int,
    val name: String,
    val description: String,
    val iconKey: String,
    val progress: Long,
    val target: Long,
    val claimed: Boolean,
    val ready: Boolean,   // completed and claimable
)
