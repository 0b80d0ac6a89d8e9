/*
 * Holds one player title's display data, with its equipped state read from a bit in the flags
 * field.
 */
package dev.dorravo.client.menu

/**
 * Тайтл игрока. [flags] бит0 = надет.
 */
data class ModTitleEntry(
    val id: String,
    val categoryId: String,
    val name: String,
    val description: String,
    val iconKey: String,
    val glyphCodepoint: Int,
    val displayPlain: String,
    val flags: Int,
    val bonuses: List<String>,
) {
    /**
     * Infix and binds tighter than !=, so this masks flags first and is true when the EQUIPPED bit
     * is set.
     */
    val equipped: Boolean get() = flags and ModMenuProtocol.TitleFlags.EQUIPPED != 0
}
