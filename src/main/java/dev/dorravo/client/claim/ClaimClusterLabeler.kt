package dev.dorravo.client.claim

/** Splits claimed chunks into clusters and labels each one. */
object ClaimClusterLabeler {
    /**
     * One label per cluster: chunks of the same clan in the same canonical world that touch by an
     * edge (not a corner) form one cluster. Chunks at the same coordinates under two raw names of
     * one world count once. Labels are ordered by world, then clan, then the cluster's first chunk
     * by z, then x; tag, name and colour come from that first chunk.
     */
    fun computeLabels(chunks: Collection<ClaimChunk>): List<ClaimClusterLabel> {
        val groups = chunks.groupBy { ClaimWorldCanon.canonical(it.world) to it.clanId }
        val out = ArrayList<ClaimClusterLabel>()
        for ((key, members) in groups.entries.sortedWith(compareBy({ it.key.first }, { it.key.second }))) {
            val cells = HashMap<Long, ClaimChunk>()
            for (c in members) cells.putIfAbsent(ClaimWorldCanon.packChunk(c.chunkX, c.chunkZ), c)
            val seen = HashSet<Long>()
            for (seed in cells.values.sortedWith(compareBy({ it.chunkZ }, { it.chunkX }))) {
                if (!seen.add(ClaimWorldCanon.packChunk(seed.chunkX, seed.chunkZ))) continue
                var sumX = 0L
                var sumZ = 0L
                var count = 0
                val queue = ArrayDeque(listOf(seed))
                while (queue.isNotEmpty()) {
                    val c = queue.removeFirst()
                    sumX += c.chunkX
                    sumZ += c.chunkZ
                    count++
                    for ((dx, dz) in NEIGHBOURS) {
                        val packed = ClaimWorldCanon.packChunk(c.chunkX + dx, c.chunkZ + dz)
                        val next = cells[packed] ?: continue
                        if (seen.add(packed)) queue.addLast(next)
                    }
                }
                out += ClaimClusterLabel(
                    world = key.first,
                    clanId = key.second,
                    clanTag = seed.clanTag,
                    clanName = seed.clanName,
                    color = seed.color,
                    centerX = sumX.toDouble() / count * 16.0 + 8.0,
                    centerZ = sumZ.toDouble() / count * 16.0 + 8.0,
                    chunkCount = count,
                )
            }
        }
        return out
    }

    private val NEIGHBOURS = listOf(1 to 0, -1 to 0, 0 to 1, 0 to -1)
}
