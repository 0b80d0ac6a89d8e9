/*
 * Turns a Button into an integer slider: it draws a panel with "title: value" and a track whose
 * fill and thumb show where the value sits between min and max. A primary click inside the bounds
 * starts a drag and sets the value from the pointer's x. Drag events keep updating the value until
 * release. Each change goes through setValue, which clamps and calls onChange only when the value
 * really changes. A Motion instance, ticked once per draw, drives the hover shading and the click
 * flash.
 */
package dev.dorravo.client.hud

import dev.dorravo.client.input.HfInput
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphicsExtractor
import net.minecraft.client.gui.components.Button
import net.minecraft.client.input.MouseButtonEvent
import net.minecraft.network.chat.Component

class HfChipSlider(
    x: Int,
    y: Int,
    width: Int,
    height: Int,
    private val title: String,
    private val min: Int,
    private val max: Int,
    initial: Int,
    private val onChange: (Int) -> Unit,
) : Button(x, y, width, height, Component.literal(title), { _ -> }, Button.DEFAULT_NARRATION) {
    // Clamped on construction, and every later change passes through setValue's clamp, so value
    // always stays within min..max.
    private var value: Int = initial.coerceIn(min, max)
    // Set only by a click that lands on the control, so drag and release events that began
    // elsewhere are ignored.
    private var dragging: Boolean = false
    private val motion = HfUiAnim.Motion()

    fun value(): Int = value

    fun setValue(v: Int, notify: Boolean = true) {
        val next = v.coerceIn(min, max)
        // Returning on an unchanged value means repeated drag events at the same position fire
        // onChange once, not once per event.
        if (next == value) {
            return
        }
        value = next
        if (notify) {
            onChange(value)
        }
    }

    override fun extractContents(graphics: GuiGraphicsExtractor, mouseX: Int, mouseY: Int, delta: Float) {
        // Counting dragging as hovered keeps the highlight while the pointer wanders outside the
        // bounds mid-drag.
        motion.tick(isHoveredOrFocused || dragging)
        val x0 = x
        val y0 = y
        HfUiChrome.drawPanel(
            graphics,
            x0,
            y0,
            x0 + width,
            y0 + height,
            motion.hover,
            flashT = motion.flash,
        )
        val font = Minecraft.getInstance().font
        val label = "$title: $value"
        graphics.text(font, label, x0 + 10, y0 + 4, HfUiChrome.titleColor(motion.hover), false)
        val trackX0 = x0 + 10
        val trackX1 = x0 + width - 10
        val trackY = y0 + height - 8
        val trackH = 3
        graphics.fill(trackX0, trackY, trackX1, trackY + trackH, 0xFF1A222C.toInt())
        graphics.fill(trackX0, trackY, trackX1, trackY + 1, HfUiChrome.EDGE)
        // t is the value's fraction of the range, and an empty range gives 0 instead of dividing
        // by zero; min 0, max 10, value 5 gives 0.5.
        val t = if (max == min) 0f else (value - min).toFloat() / (max - min).toFloat()
        val thumbW = 6
        // The thumb travels the track width minus its own width, so it never overhangs; on a
        // 100-wide control the track is 80 and thumbX runs from trackX0 to trackX0 + 74.
        val thumbX = (trackX0 + (trackX1 - trackX0 - thumbW) * t).toInt()
        val accent = HfUiAnim.lerpArgb(HfUiChrome.ACCENT, HfUiChrome.ACCENT_HOT, motion.hover)
        graphics.fill(trackX0, trackY, thumbX + thumbW / 2, trackY + trackH, accent)
        graphics.fill(thumbX, trackY - 2, thumbX + thumbW, trackY + trackH + 2, accent)
    }

    override fun mouseClicked(event: MouseButtonEvent, doubleClick: Boolean): Boolean {
        if (!active || !visible) {
            return false
        }
        if (!HfInput.isPrimaryClick(event.button())) {
            return false
        }
        if (!isMouseOver(event.x, event.y)) {
            return false
        }
        dragging = true
        motion.punch()
        applyMouse(event.x)
        return true
    }

    override fun mouseDragged(event: MouseButtonEvent, dx: Double, dy: Double): Boolean {
        if (!dragging) {
            return false
        }
        applyMouse(event.x)
        return true
    }

    override fun mouseReleased(event: MouseButtonEvent): Boolean {
        if (!dragging) {
            return false
        }
        dragging = false
        return true
    }

    private fun applyMouse(mouseX: Double) {
        val trackX0 = x + 10.0
        val trackX1 = x + width - 10.0
        // Floored at 1 so controls 20 pixels wide or narrower don't divide by zero or by a
        // negative span.
        val span = (trackX1 - trackX0).coerceAtLeast(1.0)
        val t = ((mouseX - trackX0) / span).coerceIn(0.0, 1.0)
        // toInt truncates, so the top value needs the pointer at or past the right end; min 0, max
        // 10, t 0.99 gives 9.
        setValue((min + (max - min) * t).toInt())
    }
}
