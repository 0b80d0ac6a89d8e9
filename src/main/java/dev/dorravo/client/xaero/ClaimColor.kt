package dev.dorravo.client.xaero

/**
 * Claim and border colours. A colour is written either as a key, one of the sixteen chat colour
 * names ("aqua", "dark_red", …), or as hex "#RRGGBB" / "#RGB". Colours are 0xRRGGBB ints.
 */
object ClaimColor {
    private val named = linkedMapOf(
        "black" to 0x000000,
        "dark_blue" to 0x0000AA,
        "dark_green" to 0x00AA00,
        "dark_aqua" to 0x00AAAA,
        "dark_red" to 0xAA0000,
        "dark_purple" to 0xAA00AA,
        "gold" to 0xFFAA00,
        "gray" to 0xAAAAAA,
        "dark_gray" to 0x555555,
        "blue" to 0x5555FF,
        "green" to 0x55FF55,
        "aqua" to 0x55FFFF,
        "red" to 0xFF5555,
        "light_purple" to 0xFF55FF,
        "yellow" to 0xFFFF55,
        "white" to 0xFFFFFF,
    )

    /** The picker's presets, in grid order. */
    val paletteKeys: List<String> = listOf(
        "red", "gold", "yellow", "green", "aqua",
        "blue", "light_purple", "dark_red", "dark_green", "white",
    )

    /** Colour used when a value is neither a key nor valid hex. */
    private const val FALLBACK = 0xFFFFFF

    /** A key or hex as 0xRRGGBB; anything else gives white. */
    fun resolveRgb(value: String): Int {
        val v = value.trim().lowercase()
        return named[v] ?: tryParseHex(v) ?: FALLBACK
    }

    /** Opaque ARGB of [resolveRgb], for swatches. */
    fun swatchArgb(value: String): Int = resolveRgb(value) or 0xFF000000.toInt()

    /**
     * "#RRGGBB" or "#RGB" ("#" optional, surrounding blanks ignored) as 0xRRGGBB; "#5cf" gives
     * 0x55CCFF. Anything else, partial input included, gives null.
     */
    fun tryParseHex(text: String): Int? {
        val digits = text.trim().removePrefix("#")
        if (digits.any { Character.digit(it, 16) < 0 }) return null
        return when (digits.length) {
            6 -> digits.toInt(16)
            3 -> digits.fold(0) { acc, ch -> val d = Character.digit(ch, 16); (acc shl 8) or (d shl 4) or d }
            else -> null
        }
    }

    /** "#RRGGBB" in upper case; bits above the low 24 are ignored. */
    fun toHex(rgb: Int): String = "#%06X".format(rgb and 0xFFFFFF)

    /**
     * The stored form of a colour: a key stays a lower-case key, hex equal to a key's colour
     * becomes that key ("#55FFFF" gives "aqua"), other hex becomes "#RRGGBB". Anything else is
     * returned trimmed.
     */
    fun canonicalize(value: String): String {
        val v = value.trim()
        val lower = v.lowercase()
        if (lower in named) return lower
        val rgb = tryParseHex(v) ?: return v
        return named.entries.firstOrNull { it.value == rgb }?.key ?: toHex(rgb)
    }

    fun red(rgb: Int): Int = (rgb shr 16) and 0xFF

    fun green(rgb: Int): Int = (rgb shr 8) and 0xFF

    fun blue(rgb: Int): Int = rgb and 0xFF

    /** Each channel is clamped to 0..255. */
    fun packRgb(r: Int, g: Int, b: Int): Int =
        (r.coerceIn(0, 255) shl 16) or (g.coerceIn(0, 255) shl 8) or b.coerceIn(0, 255)
}
