package dev.dorravo.client.menu

/** Crafts board: the list of recipes to show. */
data class CraftsBoard(val recipes: List<CraftCard>) : BoardPayload
