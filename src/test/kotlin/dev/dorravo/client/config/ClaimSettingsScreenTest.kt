/*
 * Drives the Xaero settings screen, reached from the client config screen, with real mouse and
 * keyboard input. After each step it reads the saved JSON config to check that the opacity preset,
 * the two opacity sliders, the claim search box and the four relation filters are written at once.
 * The config text is read before the test and written back in finally, followed by a reload, so
 * later tests see the original settings.
 */
package dev.dorravo.client.config

import com.google.gson.JsonParser
import dev.dorravo.client.TestGame
import kotlin.io.path.readText
import kotlin.io.path.writeText
import net.minecraft.client.gui.screens.TitleScreen
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class ClaimSettingsScreenTest {
    private val mc = TestGame.start().mc
    private val file = HfClientConfig.configPath()

    /**
     * Re-reads the file on every call, so each assertion sees what the screen has saved so far and
     * not a cached copy.
     */
    private fun json() = JsonParser.parseString(file.readText()).asJsonObject

    /** Presses the slider whose label starts with [label] at its track start and drags [dx] along. */
    private fun drag(label: String, dx: Int) {
        val t = TestGame.texts().first { it.text().startsWith(label) }
        // Pressing at the label's left edge grabs the slider at its track start. The release point
        // is 30 px lower, yet the asserted values follow dx alone, so only horizontal travel sets
        // the value.
        mc.mousePressed(t.x().toDouble(), t.y() + 4.0, 0)
        mc.mouseMoved(t.x() + dx.toDouble(), t.y() + 30.0)
        mc.mouseReleased(t.x() + dx.toDouble(), t.y() + 30.0, 0)
    }

    @Test
    fun `preset, sliders, search and relation filters are saved`() {
        val saved = file.readText()
        try {
            // Animations off so the wheel scroll lands at once.
            file.writeText("""{"voicePackManifestUrl": "http://127.0.0.1:9/manifest.json", "uiAnimations": false}""")
            HfClientConfig.load()
            mc.resizeDisplay(640, 360)
            mc.gui.setScreen(HfClientConfigScreen(TitleScreen()))
            TestGame.clickText("Xaero’s…")
            assertTrue(TestGame.screen() is HfXaeroSettingsScreen)

            // One click moves the preset from the loaded default to BRIGHT. That also rewrites the
            // fill opacity to 235 and relabels its slider.
            TestGame.clickText("Пресет:")
            assertEquals("BRIGHT", json()["claimOpacityPreset"].asString)
            assertEquals(235, json()["claimFillOpacity"].asInt)
            assertTrue(TestGame.frame().contains("Заливка: 235"), TestGame.frame())

            // Track is 280 px for 0..255: +99 gives 90, +187 gives 170, the LIGHT pair.
            drag("Заливка", 99)
            assertEquals("CUSTOM", json()["claimOpacityPreset"].asString)
            drag("Границы", 187)
            var j = json()
            assertEquals(90, j["claimFillOpacity"].asInt)
            assertEquals(170, j["claimBorderOpacity"].asInt)
            assertEquals("LIGHT", j["claimOpacityPreset"].asString)

            // The pointer sits over the middle of the 640x360 screen so the wheel scrolls the
            // settings list and brings the search box and filter buttons into view.
            mc.mouseMoved(320.0, 150.0)
            repeat(2) { mc.mouseScrolled(-4.0) }
            TestGame.clickText("тег / имя клана")
            mc.typeText("ab ")
            // The filters start on, so one click on each must turn it off. The typed query keeps
            // its trailing space when saved.
            val filters = listOf("Мой", "Союз", "Враг", "Нейтрал")
            filters.forEach(TestGame::clickText)
            j = json()
            assertEquals("ab ", j["claimSearchQuery"].asString)
            filters.zip(listOf("showClaimMine", "showClaimAlly", "showClaimEnemy", "showClaimNeutral"))
                .forEach { (label, key) -> assertFalse(j[key].asBoolean, label) }
        } finally {
            file.writeText(saved)
            HfClientConfig.load()
        }
    }
}
