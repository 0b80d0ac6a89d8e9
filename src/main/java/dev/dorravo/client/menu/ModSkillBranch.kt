package dev.dorravo.client.menu

/** A skill branch with its level progress, XP info lines and tiers. */
data class ModSkillBranch(
    val id: String,
    val name: String,
    val iconKey: String,
    val level: Int,
    val xp: Long,
    val progress: Float,
    val xpToNext: Long,
    val nextLevelXp: Long,
    val xpLines: List<String>,
    val tiers: List<ModSkillTier>,
)
