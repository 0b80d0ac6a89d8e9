/*
 * Value type holding the ordered ModSkillBranch list of a skills catalog.
 */
package dev.dorravo.client.menu

data class SkillsCatalog(
    val branches: List<ModSkillBranch>,
)
