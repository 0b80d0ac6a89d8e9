package dev.dorravo.client.xaero

import java.util.concurrent.ConcurrentHashMap

/** What the claim-info replies told about each clan: its tie to the player, members online, war. */
object HfClanRelationStore {
    enum class Relation { NEUTRAL, OWN, ALLY, ENEMY }

    /** [onlineCount] may exceed [online]'s size when the server sends only some names. */
    data class Brief(val memberCount: Int, val onlineCount: Int, val online: List<String>)

    /** A war between the player's clan and another, attacker first. */
    data class War(val attackerTag: String, val attackerScore: Int, val defenderScore: Int, val defenderTag: String)

    private data class Info(val relation: Relation, val brief: Brief, val war: War?)

    private val infos = ConcurrentHashMap<Long, Info>()

    /** Replaces what is known about [clanId]; a null [war] means no war with the player's clan. */
    fun onClaimInfo(
        clanId: Long,
        relation: Relation,
        memberCount: Int,
        onlineCount: Int,
        online: List<String>,
        war: War?,
    ) {
        infos[clanId] = Info(relation, Brief(memberCount, onlineCount, online.toList()), war)
    }

    /** Null until a reply for [clanId] came. */
    fun relation(clanId: Long): Relation? = infos[clanId]?.relation

    fun brief(clanId: Long): Brief? = infos[clanId]?.brief

    fun warVersus(clanId: Long): War? = infos[clanId]?.war
}
