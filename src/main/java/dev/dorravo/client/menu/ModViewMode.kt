package dev.dorravo.client.menu

/**
 * Режим просмотра меню: LIST — список; CARDS — карточки; WEB — вид «паутина».
 * [next] переключает режимы по кругу.
 */
enum class ModViewMode(val label: String) {
    LIST("Список"),
    CARDS("Карточки"),
    WEB("Паутина");

    /**
     * Follows declaration order and wraps from WEB to LIST, so reordering entries changes the
     * cycle.
     */
    fun next(): ModViewMode = entries[(ordinal + 1) % entries.size]
}
