/*
 * Wraps QuestCard rows as a BoardPayload, keeping them in list order.
 */
package dev.dorravo.client.menu

data class QuestsBoard(
    val rows: List<QuestCard>
) : BoardPayload
