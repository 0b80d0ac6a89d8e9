package dev.dorravo.client.claim

/**
 * The label of one cluster of edge-connected chunks claimed by one clan in one world.
 * [centerX] and [centerZ] are block coordinates: the mean of the chunks' centres.
 */
data class ClaimClusterLabel(
    val world: String,
    val clanId: Long,
    val clanTag: String,
    val clanName: String,
    val color: String,
    val centerX: Double,
    val centerZ: Double,
    val chunkCount: Int,
)
