/*
 * Immutable value describing one cosmetic choice by identifier, name, icon key and extra text.
 */
package dev.dorravo.client.menu

data class CosmeticOption(
    val id: String,
    val name: String,
    val iconKey: String,
    val extra: String
)
