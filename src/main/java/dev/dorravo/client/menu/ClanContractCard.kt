/*
 * Describes one clan contract by material, amount, reward and owned count.
 */
package dev.dorravo.client.menu

data class ClanContractCard(
    val id: Long,
    val material: String,
    val amount: Int,
    val reward: Long,
    val owned: Int,
)
