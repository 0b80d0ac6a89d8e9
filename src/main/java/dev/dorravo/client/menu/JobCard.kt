/*
 * Immutable value holding one job's identity, level, experience figures and active flag, compared
 * field by field.
 */
package dev.dorravo.client.menu

data class JobCard(
    val id: String,
    val name: String,
    val iconKey: String,
    val level: Int,
    val maxLevel: Int,
    val xp: Long,
    val progress: Float,
    val xpToNext: Long,
    val active: Boolean,
    val sources: String,
)
