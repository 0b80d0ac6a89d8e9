package dev.dorravo.client.menu

/** A top-level menu category with its completion counts. */
data class ModMenuCategory(
    val id: String,
    val name: String,
    val description: String,
    val iconKey: String,
    val completed: Int,
    val total: Int,
)
