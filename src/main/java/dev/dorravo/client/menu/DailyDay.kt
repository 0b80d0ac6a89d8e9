package dev.dorravo.client.menu

/** One day tile of the login streak: its state code and reward text. */
data class DailyDay(
    val state: Int,
    val reward: String,
)
