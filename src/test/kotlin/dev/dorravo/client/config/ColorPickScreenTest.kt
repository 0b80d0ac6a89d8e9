/*
 * Opens the colour picker with a starting colour and a callback that records what Done applies. It
 * then checks that the hex field, the palette grid and the RGB sliders all end in the same kind of
 * stored key: a colour name where one matches, otherwise an upper-case #RRGGBB string.
 */
package dev.dorravo.client.config

import dev.dorravo.client.TestGame
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.lwjgl.glfw.GLFW

class ColorPickScreenTest {
    private val mc = TestGame.start().mc
    private var applied: String? = null

    private fun open(initial: String) {
        applied = null
        mc.resizeDisplay(640, 360)
        // With a null parent and a callback that only stores its argument, done() returns exactly
        // what the picker applied.
        mc.gui.setScreen(HfColorPickScreen(null, "Цвет", initial) { applied = it })
    }

    /** Focuses the hex box, clears it and types [text]. */
    private fun typeHex(shown: String, text: String) {
        TestGame.clickText(shown)
        TestGame.key(GLFW.GLFW_KEY_END)
        // Deleting as many characters as the shown hex has empties the field before typing.
        repeat(shown.length) { TestGame.key(GLFW.GLFW_KEY_BACKSPACE) }
        mc.typeText(text)
    }

    private fun done(): String? {
        TestGame.clickText("Готово")
        return applied
    }

    @Test
    fun `hex, palette and sliders each apply the canonical key`() {
        open("aqua")
        // The trailing x does not stop the value from reading as FF5555, which Done stores as the
        // name red.
        typeHex("#55FFFF", "ff5555x")
        assertTrue(TestGame.frame().contains("R: 255"), TestGame.frame())
        assertEquals("red", done())

        // At 640x360 the palette grid starts at 170, 180 with a 17 px stride; index 7 is dark_red.
        open("aqua")
        // 175, 200 falls in column 0, row 1 of the grid.
        TestGame.click(175.0, 200.0)
        assertEquals("dark_red", done())

        open("aqua")
        val r = TestGame.texts().first { it.text() == "R: 85" }
        mc.mousePressed(r.x().toDouble(), r.y() + 4.0, 0)
        // Dragging R past the track end clamps it to 255. Aqua already has G and B at 255
        // (#55FFFF), so the colour becomes #FFFFFF and is saved as white.
        mc.mouseMoved(r.x() + 300.0, r.y() + 4.0)
        mc.mouseReleased(r.x() + 300.0, r.y() + 4.0, 0)
        assertTrue(TestGame.frame().contains("#FFFFFF"), TestGame.frame())
        assertEquals("white", done())
    }

    @Test
    fun `short hex expands and an unknown colour is kept as hex`() {
        open("no such colour")
        typeHex("#FFFFFF", "#5cf")
        assertEquals("#55CCFF", done())
    }
}
