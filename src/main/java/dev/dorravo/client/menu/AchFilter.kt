/*
 * Lists the four filter choices for the achievements menu.
 */
package dev.dorravo.client.menu

enum class AchFilter { ALL, COMPLETED, IN_PROGRESS, LOCKED }
