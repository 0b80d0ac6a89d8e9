package dev.dorravo.client.menu

/** Имя и UUID игрока в списке. */
data class NamedId(val uuid: String, val name: String)
