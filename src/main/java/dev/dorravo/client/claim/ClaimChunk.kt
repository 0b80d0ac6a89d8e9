package dev.dorravo.client.claim

/**
 * One claimed chunk as the server reports it. [world] is the server's raw world name (see
 * [ClaimWorldCanon.canonical]); [color] is the clan's colour key or hex (see ClaimColor).
 */
data class ClaimChunk(
    val world: String,
    val chunkX: Int,
    val chunkZ: Int,
    val clanId: Long,
    val clanTag: String,
    val clanName: String,
    val color: String,
)
