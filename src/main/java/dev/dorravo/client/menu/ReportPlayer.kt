/*
 * Pairs a uuid string with a name for ReportBoard's players list.
 */
package dev.dorravo.client.menu

data class ReportPlayer(
    val uuid: String,
    val name: String
)
