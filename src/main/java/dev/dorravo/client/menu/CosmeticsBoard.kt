/*
 * Immutable payload for the player menu, carrying a revision number, a tab, six selected ids, an
 * integer mask and six option lists.
 */
package dev.dorravo.client.menu

/**
 * As a data class, equality and copy cover all fifteen properties, revision and the six lists
 * included.
 */
data class CosmeticsBoard(
    override val revision: Int,
    val tab: String,
    val hatId: String,
    val trailId: String,
    val colorId: String,
    val deathId: String,
    val joinId: String,
    val leaveId: String,
    val unlockedMask: Int,
    val hats: List<CosmeticOption>,
    val trails: List<CosmeticOption>,
    val colors: List<CosmeticOption>,
    val deaths: List<CosmeticOption>,
    val joins: List<CosmeticOption>,
    val leaves: List<CosmeticOption>
) : PlayerGuiPayload
