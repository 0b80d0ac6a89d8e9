/*
 * Exercises loading and saving of the client config JSON and the screens built on it. It covers
 * defaults merged into partial files, the title-screen chip that opens settings, the appearance
 * and HUD-move screens, the in-game keys that move the daily HUD, and the anchor and
 * opacity-preset parsing rules. setUp writes a file holding only a local manifest URL and reloads
 * it. AfterEach writes the original text back and reloads it, so each test starts from the same
 * state.
 */
package dev.dorravo.client.config

import com.google.gson.JsonParser
import dev.dorravo.client.TestGame
import dev.dorravo.client.hud.HfSettingsButton
import dev.dorravo.client.hud.HfUiAnim
import dev.dorravo.client.xaero.ClaimOpacityPreset
import host.GameServer
import kotlin.io.path.readText
import kotlin.io.path.writeText
import net.fabricmc.fabric.api.client.screen.v1.Screens
import net.minecraft.client.gui.screens.TitleScreen
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.lwjgl.glfw.GLFW

class ClientSettingsTest {
    private val mc = TestGame.start().mc
    private val file = HfClientConfig.configPath()
    /**
     * Original file text, captured in setUp before anything is overwritten.
     */
    private lateinit var saved: String

    @BeforeEach
    fun setUp() {
        saved = file.readText()
        mc.resizeDisplay(640, 360)
        load("")
    }

    @AfterEach
    fun restore() {
        file.writeText(saved)
        HfClientConfig.load()
    }

    /**
     * Writes a minimal object whose extra fields must begin with a comma, then reloads so the
     * in-memory config matches the file.
     */
    private fun load(extra: String) {
        file.writeText("""{"voicePackManifestUrl": "http://127.0.0.1:9/manifest.json"$extra}""")
        HfClientConfig.load()
    }

    private fun json() = JsonParser.parseString(file.readText()).asJsonObject

    private fun openSettings() {
        mc.gui.setScreen(TitleScreen())
        // single() fails the test unless the title screen carries exactly one settings chip. The
        // click lands 2 px inside its corner.
        val chip = Screens.getButtons(TestGame.screen()!!).filterIsInstance<HfSettingsButton>().single()
        TestGame.click(chip.x + 2.0, chip.y + 2.0)
    }

    @Test
    fun `load merges missing keys with defaults and keeps explicit values, a cleared URL and a broken file`() {
        // The -5 border opacity comes back as 0, so out-of-range values are clamped on load and
        // the merged result is written to the file. Keys left out, such as showClaimMine, the
        // preset and dailyHudY, come back with their defaults.
        load(""", "uiAnimations": false, "showClaimNeutral": false, "claimFillOpacity": 0, "claimBorderOpacity": -5""")
        val j = json()
        assertFalse(j["showClaimNeutral"].asBoolean)
        assertEquals(0, j["claimFillOpacity"].asInt)
        assertEquals(0, j["claimBorderOpacity"].asInt)
        assertTrue(j["showClaimMine"].asBoolean)
        assertEquals("NORMAL", j["claimOpacityPreset"].asString)
        assertEquals(134, j["dailyHudY"].asInt)
        assertFalse(HfUiAnim.enabled)
        HfClientConfig.setVoicePackManifestUrl("  ") // a cleared URL goes back to the built-in one
        assertEquals("https://voicepacks.example/dorravo-voice/manifest.json", HfClientConfig.voicePackManifestUrl())

        // A truncated object cannot be parsed. The file must stay exactly as written, and the
        // settings fall back to defaults, which here means glow, the daily HUD and animations all
        // on.
        val broken = """{"uiGlow": false, "showDailyHud": """
        file.writeText(broken)
        HfClientConfig.load()
        assertEquals(broken, file.readText())
        assertTrue(HfClientConfig.uiGlow() && HfClientConfig.showDailyHud() && HfUiAnim.enabled)
    }

    @Test
    fun `the settings screen opened from the title chip saves its toggles and the typed URL`() {
        openSettings()
        TestGame.clickText("HUD ежедневок / проходка")
        TestGame.clickText("Статус на главном:")
        // Clicking the URL text focuses its field and End moves the cursor past the text. The
        // typed trailing space is absent from the saved value, so the URL is trimmed on save.
        TestGame.clickText("http://127.0.0.1:9/manifest.json")
        TestGame.key(GLFW.GLFW_KEY_END)
        mc.typeText("?v=2 ")
        TestGame.clickText("Готово")
        val j = json()
        assertFalse(j["showDailyHud"].asBoolean)
        assertFalse(j["showTitleStatus"].asBoolean)
        assertEquals("http://127.0.0.1:9/manifest.json?v=2", j["voicePackManifestUrl"].asString)
        assertTrue(TestGame.screen() is TitleScreen)
    }

    @Test
    fun `the appearance screen saves animations and glow`() {
        openSettings()
        TestGame.clickText("Интерфейс…")
        assertTrue(TestGame.screen() is HfAppearanceScreen)
        TestGame.clickText("Свечение активных элементов")
        TestGame.clickText("Анимации интерфейса")
        val j = json()
        assertFalse(j["uiGlow"].asBoolean)
        assertFalse(j["uiAnimations"].asBoolean)
        assertFalse(HfUiAnim.enabled)
    }

    @Test
    fun `dragging the HUD block and dropping it saves a clamped custom position`() {
        openSettings()
        TestGame.clickText("Переместить HUD…")
        assertTrue(TestGame.screen() is HfHudEditScreen)
        // The press lands 12, 6 inside the block. Dragging to 2000, 2000 shows x=520, y=328, a
        // clamped position. The drop at 120, 200 minus the grab offset gives the saved 108, 194.
        mc.mousePressed(20.0, 140.0, 0) // block starts at the default 8, 134
        mc.mouseMoved(2000.0, 2000.0)
        assertTrue(TestGame.frame().contains("x=520, y=328"), TestGame.frame())
        mc.mouseMoved(120.0, 200.0)
        mc.mouseReleased(120.0, 200.0, 0)
        val j = json()
        assertEquals("CUSTOM", j["dailyHudAnchor"].asString)
        assertEquals(108, j["dailyHudX"].asInt)
        assertEquals(194, j["dailyHudY"].asInt)
    }

    /**
     * Each key stays down for two ticks, which lets the H test check that one press cycles the
     * anchor once and not once per tick.
     */
    private fun hold(vararg keys: Int) {
        keys.forEach { mc.keyPressed(it, 0) }
        TestGame.ticks(2)
        keys.forEach { mc.keyReleased(it) }
        TestGame.ticks(1)
    }

    @Test
    fun `H cycles the anchor once a press and Shift+arrows nudge the custom position`() {
        load(""", "dailyHudX": 8, "dailyHudY": 8""")
        // The keys are tested in game. The test joins the local server when there is no player,
        // then closes any screen so input reaches the game.
        if (mc.player == null) GameServer.join()
        mc.gui.setScreen(null)
        hold(GLFW.GLFW_KEY_H)
        assertEquals("CUSTOM", json()["dailyHudAnchor"].asString)
        hold(GLFW.GLFW_KEY_H)
        assertEquals("BELOW_MINIMAP", json()["dailyHudAnchor"].asString)
        // The asserted 0, 13 fits steps of 5 clamped at 0: x goes 8, 3, 0; plain Up leaves y at 8;
        // Shift+Down gives 13. A nudge also puts the anchor back to CUSTOM.
        hold(GLFW.GLFW_KEY_LEFT_SHIFT, GLFW.GLFW_KEY_LEFT)
        hold(GLFW.GLFW_KEY_LEFT_SHIFT, GLFW.GLFW_KEY_LEFT)
        hold(GLFW.GLFW_KEY_UP)
        hold(GLFW.GLFW_KEY_RIGHT_SHIFT, GLFW.GLFW_KEY_DOWN)
        val j = json()
        assertEquals("CUSTOM", j["dailyHudAnchor"].asString)
        assertEquals(0, j["dailyHudX"].asInt)
        assertEquals(13, j["dailyHudY"].asInt)
        assertTrue(TestGame.frame().contains("Ежедневки HUD: x=0, y=13"), TestGame.frame())
    }

    @Test
    fun `anchor and opacity preset rules`() {
        // Unknown text falls back to BELOW_MINIMAP or NORMAL, and parsing trims and ignores case.
        // next() alternates between the two anchors. matching names a preset only for an exact
        // fill/border pair and gives CUSTOM otherwise.
        assertEquals(DailyHudAnchor.BELOW_MINIMAP, DailyHudAnchor.parse("nope"))
        assertEquals(DailyHudAnchor.CUSTOM, DailyHudAnchor.parse(" CUSTOM "))
        assertEquals(DailyHudAnchor.BELOW_MINIMAP, DailyHudAnchor.CUSTOM.next())
        assertEquals(DailyHudAnchor.CUSTOM, DailyHudAnchor.BELOW_MINIMAP.next())
        assertEquals(ClaimOpacityPreset.BRIGHT, ClaimOpacityPreset.parse(" bright "))
        assertEquals(ClaimOpacityPreset.NORMAL, ClaimOpacityPreset.parse("x"))
        assertEquals(ClaimOpacityPreset.LIGHT, ClaimOpacityPreset.matching(90, 170))
        assertEquals(ClaimOpacityPreset.CUSTOM, ClaimOpacityPreset.matching(180, 254))
        assertEquals(ClaimOpacityPreset.CUSTOM, ClaimOpacityPreset.matching(-1, -1))
    }
}
