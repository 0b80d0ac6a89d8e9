/*
 * Pairs achievement categories with their entries in one read-only value.
 */
package dev.dorravo.client.menu

data class AchievementsCatalog(
    val categories: List<ModMenuCategory>,
    val entries: List<ModAchievementEntry>,
)
