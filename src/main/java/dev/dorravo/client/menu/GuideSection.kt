/*
 * One guide entry: id, title, description, icon item key and command string.
 */
package dev.dorravo.client.menu

data class GuideSection(
    val id: String, val title: String, val description: String,
    val iconKey: String, val command: String
)
