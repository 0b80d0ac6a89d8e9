/*
 * Checks that the title screen gets the mod's settings chip and the voice status card, both still
 * present after a resize re-initialises the screen. It also checks that clicking the chip opens
 * the config screen and that Escape returns to the same title screen instance.
 */
package dev.dorravo.client

import dev.dorravo.client.config.HfClientConfigScreen
import dev.dorravo.client.hud.HfSettingsButton
import net.fabricmc.fabric.api.client.screen.v1.Screens
import net.minecraft.client.gui.screens.TitleScreen
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class StartTest {
    @Test
    fun `the title screen gets the chip and the voice status, also after a resize, and the chip opens the settings`() {
        TestGame.start()
        TestGame.mc.gui.setScreen(TitleScreen())
        val title = TestGame.screen()!!
        val chip = Screens.getButtons(title).filterIsInstance<HfSettingsButton>().single()
        assertTrue(TestGame.frame().contains("Horizon Frontier"), TestGame.frame())
        TestGame.mc.resizeDisplay(640, 360) // a resize re-initialises the same screen
        assertTrue(TestGame.frame().contains(Regex("синхронизация…|голоса")), TestGame.frame()) // the status card
        TestGame.click(chip.x + 2.0, chip.y + 2.0)
        assertTrue(TestGame.screen() is HfClientConfigScreen)
        // 256 is GLFW's Escape key.
        assertEquals(title, (TestGame.screen() as HfClientConfigScreen).let { TestGame.key(256); TestGame.screen() })
    }
}
