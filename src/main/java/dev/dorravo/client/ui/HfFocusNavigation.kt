/*
 * Holds one selected id and steps it through a list supplied by the caller, wrapping at both ends.
 */
package dev.dorravo.client.ui

/** Логическое клавиатурное выделение по списку id с циклическим переходом. */
class HfFocusNavigation {
    var selected: String? = null
        private set

    fun select(id: String?) {
        selected = id
    }
    fun clear() { selected = null }

    fun move(ids: List<String>, backwards: Boolean = false): String? {
        if (ids.isEmpty()) {
            clear()
            return null
        }
        val i = ids.indexOf(selected)
        // A null or unknown selection starts at the first id going forward, or at the last going
        // backwards. Otherwise floorMod wraps: index 0 moving backwards in a list of three gives
        // 2.
        selected = ids[if (i < 0) if (backwards) ids.lastIndex else 0
        else Math.floorMod(i + if (backwards) -1 else 1, ids.size)]
        return selected
    }
    /**
     * Drops the selection once its id is no longer in the list.
     */
    fun retain(ids: List<String>) {
        if (selected !in ids) clear()
    }
}
