package dev.dorravo.client.config

/**
 * Where the dailies HUD sits. The config stores the entry's name; CUSTOM uses the stored x and y.
 */
enum class DailyHudAnchor(private val label: String) {
    BELOW_MINIMAP("Под миникартой"),
    CUSTOM("Своя позиция");

    fun displayName(): String = label

    /** Follows declaration order and wraps from the last entry to the first. */
    fun next(): DailyHudAnchor = entries[(ordinal + 1) % entries.size]

    companion object {
        /** An unknown, blank or missing name gives BELOW_MINIMAP. */
        fun parse(name: String?): DailyHudAnchor =
            entries.firstOrNull { it.name == name?.trim() } ?: BELOW_MINIMAP
    }
}
