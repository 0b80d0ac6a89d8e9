/*
 * Guide board payload: starter flag, current step id and text, plus sections.
 */
package dev.dorravo.client.menu

data class GuideBoard(
    override val revision: Int, val starter: Boolean, val activeStep: String, val stepText: String,
    val sections: List<GuideSection>
) : PlayerGuiPayload
