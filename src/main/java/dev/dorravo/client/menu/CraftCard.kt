package dev.dorravo.client.menu

/** One recipe entry shown on a [CraftsBoard]. */
data class CraftCard(
    val id: String,
    val kind: String,
    val result: String,
    val resultName: String,
    val inputs: String,
    val resultAmount: Int,
    val slots: List<String>,
    val slotNames: List<String>,
    val resultLore: String = "",
)
