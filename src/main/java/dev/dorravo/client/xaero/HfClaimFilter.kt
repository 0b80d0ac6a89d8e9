package dev.dorravo.client.xaero

/** The claim filter's categories: own clan, ally, enemy, neutral. */
object HfClaimFilter {
    /**
     * The clan's category as shown to the player. A clan at war with the player's clan is an enemy;
     * a clan with no reply yet counts as neutral.
     */
    fun relationLabel(clanId: Long): String {
        if (HfClanRelationStore.warVersus(clanId) != null) return "враг (война)"
        return when (HfClanRelationStore.relation(clanId)) {
            HfClanRelationStore.Relation.OWN -> "ваш клан"
            HfClanRelationStore.Relation.ALLY -> "союз"
            HfClanRelationStore.Relation.ENEMY -> "враг"
            HfClanRelationStore.Relation.NEUTRAL, null -> "нейтрал"
        }
    }
}
