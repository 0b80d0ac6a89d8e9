package dev.dorravo.client.menu

/**
 * Общий тип данных досок меню игрока; [revision] — номер ревизии данных доски.
 */
sealed interface PlayerGuiPayload : BoardPayload {
    /**
     * Every subtype of this sealed interface must supply its own revision number.
     */
    val revision: Int
}
