package dev.dorravo.client.hud

/**
 * Geometry of the "Horizon Frontier" chip in the title screen's top-right corner and of the status
 * line under it.
 */
object HfCornerChrome {
    private const val PAD = 6
    private const val GAP = 4

    /** TALL is the two-line chip with the status line under it; COMPACT is a short chip alone. */
    enum class Mode { TALL, COMPACT }

    /**
     * statusY is the top of the status line. statusMaxW caps its width, and is 0 when no status
     * line was asked for.
     */
    data class Layout(
        val btnX: Int,
        val btnY: Int,
        val btnW: Int,
        val btnH: Int,
        val mode: Mode,
        val statusY: Int,
        val statusMaxW: Int,
    )

    /**
     * The chip sits PAD px in from the top and right edges. A screen under 400 px wide or 240 px
     * tall gets COMPACT. The chip's place and size depend only on the screen size, so every caller
     * sees the same chip whatever withStatus says.
     */
    fun layout(screenW: Int, screenH: Int, withStatus: Boolean): Layout {
        val mode = if (screenW < 400 || screenH < 240) Mode.COMPACT else Mode.TALL
        // TALL holds two 8px lines at +4 and +14 with 4px below; COMPACT holds one centred short
        // label.
        val btnW = if (mode == Mode.TALL) 112 else 28
        val btnH = if (mode == Mode.TALL) 26 else 16
        val btnX = screenW - PAD - btnW
        val btnY = PAD
        // The status line may take up to half the screen, at most 220 px.
        val statusMaxW = if (withStatus) (screenW / 2 - PAD).coerceIn(0, 220) else 0
        return Layout(btnX, btnY, btnW, btnH, mode, btnY + btnH + GAP, statusMaxW)
    }

    /** The chip's two label lines. Only TALL draws the second one, so COMPACT leaves it empty. */
    fun labels(mode: Mode): Pair<String, String> = when (mode) {
        Mode.TALL -> "Horizon Frontier" to "Настройки клиента"
        Mode.COMPACT -> "HF" to ""
    }
}
