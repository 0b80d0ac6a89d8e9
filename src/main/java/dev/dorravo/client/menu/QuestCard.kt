/*
 * One quest entry with an id, an integer tab and plain string fields.
 */
package dev.dorravo.client.menu

data class QuestCard(
    val id: String,
    val tab: Int,
    val title: String,
    val npc: String,
    val detail: String
)
