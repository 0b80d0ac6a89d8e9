/*
 * Describes one detail row, keeping flags as a raw Int bit field.
 */
package dev.dorravo.client.menu

data class ClanDetailRow(
    val id: String,
    val title: String,
    val detail: String,
    val value: String,
    val flags: Int,
)
