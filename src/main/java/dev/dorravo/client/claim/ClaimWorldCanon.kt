package dev.dorravo.client.claim

/** World ids and chunk keys shared by the claim store and its readers. */
object ClaimWorldCanon {
    /** The server's world names for the three vanilla dimensions, by dimension id. */
    private val aliases = mapOf(
        "world" to "minecraft:overworld",
        "overworld" to "minecraft:overworld",
        "world_nether" to "minecraft:the_nether",
        "nether" to "minecraft:the_nether",
        "the_nether" to "minecraft:the_nether",
        "dim-1" to "minecraft:the_nether",
        "world_the_end" to "minecraft:the_end",
        "end" to "minecraft:the_end",
        "the_end" to "minecraft:the_end",
        "dim1" to "minecraft:the_end",
    )

    /**
     * A world name as a dimension id: trimmed and lower-cased, the vanilla world names mapped to
     * their dimension ("world_nether" gives "minecraft:the_nether"), and any other name without a
     * namespace put under "minecraft:" ("Mining" gives "minecraft:mining").
     */
    fun canonical(world: String): String {
        val id = world.trim().lowercase()
        aliases[id.removePrefix("minecraft:")]?.let { return it }
        return if (':' in id) id else "minecraft:$id"
    }

    /** x in the high 32 bits, z in the low 32 bits; every (x, z) pair gets its own key. */
    fun packChunk(x: Int, z: Int): Long = (x.toLong() shl 32) or (z.toLong() and 0xFFFFFFFFL)
}
