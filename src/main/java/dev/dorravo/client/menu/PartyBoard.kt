package dev.dorravo.client.menu

/** Состав и состояние пати игрока. [inParty] — состоишь в пати; [leaderId] — UUID
 * её лидера. */
data class PartyBoard(
    val inParty: Boolean,
    val leaderId: String,
    /** My party role: true while I am the leader. */
    val selfLeader: Boolean,
    val members: List<PartyMemberCard>,
    val invites: List<NamedId>,
    val targets: List<NamedId>,
) : BoardPayload
