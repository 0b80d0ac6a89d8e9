package dev.dorravo.client.menu

/** Карточка участника пати в меню. [leader] — это лидер пати; [online] — игрок в сети. */
data class PartyMemberCard(
    val uuid: String,
    val name: String,
    val leader: Boolean,
    val online: Boolean,
)
