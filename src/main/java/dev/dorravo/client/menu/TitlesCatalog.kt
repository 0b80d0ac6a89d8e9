/*
 * Value type grouping menu categories, title entries and the equippedId string.
 */
package dev.dorravo.client.menu

data class TitlesCatalog(
    val categories: List<ModMenuCategory>,
    val equippedId: String,
    val entries: List<ModTitleEntry>,
)
