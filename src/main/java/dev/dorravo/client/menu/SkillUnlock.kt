/*
 * Immutable value of four strings that SkillUnlockCodec decodes, one per entry in its payload.
 */
package dev.dorravo.client.menu

data class SkillUnlock(
    val group: String,
    val itemKey: String,
    val name: String,
    val description: String,
)
