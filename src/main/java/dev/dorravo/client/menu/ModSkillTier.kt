package dev.dorravo.client.menu

/**
 * Одна ступень навыка. [flags] бит0 = разблокирована. [unlocks] — что получает игрок.
 */
data class ModSkillTier(
    val level: Int,
    val flags: Int,
    val iconKey: String,
    val description: String,
    val lore: List<String>,
    val unlocks: List<SkillUnlock> = emptyList(),
) {
    /**
     * Only bit 0 is tested, so flags 2 reads as locked and 3 as unlocked.
     */
    val unlocked: Boolean get() = flags and ModMenuProtocol.SkillTierFlags.UNLOCKED != 0
    /**
     * Derived from level, e.g. "tier_3".
     */
    val id: String get() = "tier_$level"
}
