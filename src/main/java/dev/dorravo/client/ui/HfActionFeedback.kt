package dev.dorravo.client.ui

/** Одна живая строка обратной связи; пустой acknowledgement не затирает последнее действие. */
class HfActionFeedback {
    var message: String = ""
        private set
    var ok: Boolean = true
        private set

    fun accept(success: Boolean, text: String): Boolean {
        // Blank text returns false and leaves message and ok untouched; only clear resets them.
        if (text.isBlank()) return false
        message = text
        ok = success
        return true
    }

    fun clear() {
        message = ""
        ok = true
    }
}
