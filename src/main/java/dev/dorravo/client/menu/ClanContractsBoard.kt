/*
 * Bundles a clan's contracts with the held item, balance and reward presets.
 */
package dev.dorravo.client.menu

data class ClanContractsBoard(
    override val revision: Int,
    val canManage: Boolean,
    val handMaterial: String,
    val handAmount: Int,
    val balance: Long,
    val contracts: List<ClanContractCard>,
    val rewardPresets: List<Long>,
) : PlayerGuiPayload
