package dev.dorravo.client.menu

/**
 * State of the economy terminal GUI: mode, fee, the player's balance, input/output faces
 * and the server's cut.
 */
data class EconomyTerminalBoard(
    override val revision: Int,
    val mode: Int,
    val fee: Long,
    val balance: Long,
    val inputFace: String,
    val outputFace: String,
    val owner: Boolean,
    val serverCutPercent: Double,
) : PlayerGuiPayload
