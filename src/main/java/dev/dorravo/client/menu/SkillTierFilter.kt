/*
 * Three filter choices: all tiers, only unlocked ones, or only locked ones.
 */
package dev.dorravo.client.menu

enum class SkillTierFilter { ALL, UNLOCKED, LOCKED }
