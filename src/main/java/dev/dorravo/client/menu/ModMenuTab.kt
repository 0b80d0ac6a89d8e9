/*
 * Picks the list the achievements screen shows; onOpen sets it.
 */
package dev.dorravo.client.menu

enum class ModMenuTab { ACHIEVEMENTS, TITLES }
