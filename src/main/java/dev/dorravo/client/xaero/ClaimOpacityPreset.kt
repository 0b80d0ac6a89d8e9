package dev.dorravo.client.xaero

/** Fill and border opacity (0–255) of the claim overlay, in named pairs. */
enum class ClaimOpacityPreset(val fill: Int, val border: Int, val labelRu: String) {
    LIGHT(90, 170, "лёгкий"),
    NORMAL(180, 255, "норма"),
    BRIGHT(235, 255, "ярко"),

    /** Any other pair; its own values are never applied or matched. */
    CUSTOM(-1, -1, "свой"),
    ;

    companion object {
        /** The preset with exactly this pair, or CUSTOM. */
        fun matching(fill: Int, border: Int): ClaimOpacityPreset =
            entries.firstOrNull { it != CUSTOM && it.fill == fill && it.border == border } ?: CUSTOM

        /** By name, ignoring case and blanks; an unknown name gives NORMAL. */
        fun parse(name: String?): ClaimOpacityPreset =
            entries.firstOrNull { it.name.equals(name?.trim(), ignoreCase = true) } ?: NORMAL
    }
}
