/*
 * Report category entry with id, name, description and icon key, all strings.
 */
package dev.dorravo.client.menu

data class ReportCategoryCard(
    val id: String,
    val name: String,
    val description: String,
    val iconKey: String
)
