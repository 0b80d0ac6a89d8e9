/*
 * Sealed marker type, so implementations must live in this module and package.
 */
package dev.dorravo.client.menu

sealed interface BoardPayload
