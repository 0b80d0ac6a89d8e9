package dev.dorravo.client.menu

/**
 * Achievement entry in the mod menu. [flags]: 1=completed, 2=skill-locked,
 * 4=hidden/obfuscated, 8=server-unique, 16=taken by another player.
 */
data class ModAchievementEntry(
    val id: String,
    val categoryId: String,
    val name: String,
    val description: String,
    val iconKey: String,
    val rarity: Int,
    val flags: Int,
    val current: Long,
    val target: Long,
    val skillLine: String,
    val uniqueClaimer: String,
    val rewards: List<String>,
    /** Id of the previous step in the chain. */
    val previousStepId: String,
    /** Ids of additional required entries. */
    val requiresIds: List<String>,
) {
    /**
     * Each flag is its own bit, so several can hold at once; flags 9 means completed and
     * server-unique.
     */
    val completed: Boolean get() = (flags and ModMenuProtocol.AchFlags.COMPLETED) != 0
    val skillLocked: Boolean get() = (flags and ModMenuProtocol.AchFlags.SKILL_LOCKED) != 0
    val hiddenObfuscated: Boolean get() = (flags and ModMenuProtocol.AchFlags.HIDDEN_OBFUSCATED) != 0
    val serverUnique: Boolean get() = (flags and ModMenuProtocol.AchFlags.SERVER_UNIQUE) != 0
    val takenByOther: Boolean get() = (flags and ModMenuProtocol.AchFlags.TAKEN_BY_OTHER) != 0

    /**
     * Completion forces a full bar even if current is below target. A non-positive target gives 0
     * rather than dividing by zero. For example, 30 of 40 gives 0.75, and 50 of 40 is clamped to
     * 1.
     */
    val progress01: Float get() = when {
        completed -> 1f
        target <= 0L -> 0f
        else -> (current.toFloat() / target.toFloat()).coerceIn(0f, 1f)
    }
}
