/*
 * Immutable value holding one clan member's identifier, name, role, online flag and manageable
 * flag.
 */
package dev.dorravo.client.menu

data class ClanMemberCard(
    val uuid: String,
    val name: String,
    val role: String,
    val online: Boolean,
    val manageable: Boolean
)
