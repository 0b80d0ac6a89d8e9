package dev.dorravo.client.claim

import java.util.concurrent.ConcurrentHashMap

/**
 * Client-side store of known claimed chunks across all worlds.
 *
 * Entries are kept both under a "world:x:z" key and in a per-canonical-world index keyed by
 * packed chunk coordinates. Cluster labels are computed on demand from all stored chunks.
 */
class ClaimMapStore {
    /**
     * Keyed by the raw world string, while byWorld uses the canonical world, so two raw worlds
     * with the same canonical id and coordinates share one byWorld slot and the later put wins
     * there.
     */
    private val chunks = ConcurrentHashMap<String, ClaimChunk>()
    private val byWorld = ConcurrentHashMap<String, ConcurrentHashMap<Long, ClaimChunk>>()

    fun clear() {
        chunks.clear()
        byWorld.clear()
    }

    fun replaceAll(entries: Collection<ClaimChunk>) {
        clear()
        for (entry in entries) {
            put(entry)
        }
    }

    /**
     * Removals run before additions, so a chunk listed in both ends up present.
     */
    fun applyDelta(add: Collection<ClaimChunk>, remove: Collection<ClaimChunk>) {
        for (r in remove) {
            removeEntry(r)
        }
        for (entry in add) {
            put(entry)
        }
    }

    /** A clan's color changed: update its chunks in place and return the updated entries. */
    fun updateClanColor(clanId: Long, color: String): List<ClaimChunk> {
        val updated = mutableListOf<ClaimChunk>()
        // Only existing keys are overwritten here, which a ConcurrentHashMap iterator tolerates
        // without ConcurrentModificationException.
        for ((key, entry) in chunks) {
            if (entry.clanId != clanId) continue
            val next = entry.copy(color = color)
            chunks[key] = next
            // The slot may hold a later put from another raw name of this world: leave that one.
            worldIndex(entry.world).replace(ClaimWorldCanon.packChunk(entry.chunkX, entry.chunkZ), entry, next)
            updated.add(next)
        }
        return updated
    }

    /** Looks up one chunk by canonical world id and integer chunk coordinates. */
    fun get(canonicalWorld: String, chunkX: Int, chunkZ: Int): ClaimChunk? =
        byWorld[canonicalWorld]?.get(ClaimWorldCanon.packChunk(chunkX, chunkZ))

    /**
     * Bounds are inclusive and every cell is probed: 0..2 by 0..1 is six lookups. Results are
     * ordered by z, then x. If min exceeds max, the result is empty.
     */
    fun claimsInRegion(
        canonicalWorld: String,
        minChunkX: Int,
        maxChunkX: Int,
        minChunkZ: Int,
        maxChunkZ: Int,
    ): List<ClaimChunk> {
        val worldChunks = byWorld[canonicalWorld] ?: return emptyList()
        val out = ArrayList<ClaimChunk>()
        for (z in minChunkZ..maxChunkZ) {
            for (x in minChunkX..maxChunkX) {
                worldChunks[ClaimWorldCanon.packChunk(x, z)]?.let { out.add(it) }
            }
        }
        return out
    }

    fun forCanonicalWorld(canonicalWorld: String): Collection<ClaimChunk> =
        byWorld[canonicalWorld]?.values ?: emptyList()

    /**
     * This is the map's live value view, so later puts and removals show through it.
     */
    fun all(): Collection<ClaimChunk> = chunks.values

    fun labels(): List<ClaimClusterLabel> = ClaimClusterLabeler.computeLabels(all())

    private fun put(entry: ClaimChunk) {
        chunks[key(entry.world, entry.chunkX, entry.chunkZ)] = entry
        worldIndex(entry.world)[ClaimWorldCanon.packChunk(entry.chunkX, entry.chunkZ)] = entry
    }

    private fun removeEntry(entry: ClaimChunk) {
        chunks.remove(key(entry.world, entry.chunkX, entry.chunkZ))
        val packed = ClaimWorldCanon.packChunk(entry.chunkX, entry.chunkZ)
        // Only clears the slot if it still holds these coordinates in the same canonical world.
        byWorld[ClaimWorldCanon.canonical(entry.world)]?.let { index ->
            val cur = index[packed]
            if (cur != null && cur.chunkX == entry.chunkX && cur.chunkZ == entry.chunkZ &&
                ClaimWorldCanon.canonical(cur.world) == ClaimWorldCanon.canonical(entry.world)
            ) {
                index.remove(packed)
                if (index.isEmpty()) {
                    // Drops an emptied index so byWorld keys only name worlds with claims. The
                    // two-argument remove leaves a different index under that key untouched.
                    byWorld.remove(ClaimWorldCanon.canonical(entry.world), index)
                }
            }
        }
    }

    private fun worldIndex(world: String): ConcurrentHashMap<Long, ClaimChunk> =
        byWorld.computeIfAbsent(ClaimWorldCanon.canonical(world)) { ConcurrentHashMap() }

    private fun key(world: String, chunkX: Int, chunkZ: Int): String = "$world:$chunkX:$chunkZ"

}
