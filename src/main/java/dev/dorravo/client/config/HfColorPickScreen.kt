/*
 * Lets the player pick a colour in three linked ways (a hex text box, three 0–255 channel sliders
 * and a clickable grid of palette presets) and hands the result to the onApply callback. A single
 * packed rgb value is the source of truth: every input writes into it, and setRgb pushes it back
 * out to the other inputs, with the syncing flag stopping those pushes from echoing back. init
 * lays out the panel, widgets and preset grid and stores the geometry in fields, which hitPreset
 * and extractRenderState both read. Each tick advances a short fade-in.
 */
package dev.dorravo.client.config

import dev.dorravo.client.hud.HfChipButton
import dev.dorravo.client.hud.HfChipSlider
import dev.dorravo.client.hud.HfUiAnim
import dev.dorravo.client.hud.HfUiChrome
import dev.dorravo.client.input.HfInput
import dev.dorravo.client.xaero.ClaimColor
import net.minecraft.client.gui.GuiGraphicsExtractor
import net.minecraft.client.gui.components.EditBox
import net.minecraft.client.gui.components.Tooltip
import net.minecraft.client.gui.screens.Screen
import net.minecraft.client.input.MouseButtonEvent
import net.minecraft.network.chat.Component

/** Выбор цвета: HEX, RGB-слайдеры и пресеты палитры. */
class HfColorPickScreen(
    private val parent: Screen?,
    private val titleText: String,
    initial: String,
    private val onApply: (String) -> Unit,
) : Screen(Component.literal(titleText)) {

    /**
     * Panel bounds in screen pixels, set in init and used only for drawing the panel chrome and
     * its centred header text.
     */
    private var panelX0 = 0
    private var panelY0 = 0
    private var panelX1 = 0
    private var panelY1 = 0
    /**
     * Fade-in progress from 0 to 1, reset on every init so a resize replays the animation.
     */
    private var openT = 0f

    private var rgb = ClaimColor.resolveRgb(initial)

    private lateinit var hexBox: EditBox
    private lateinit var sliderR: HfChipSlider
    private lateinit var sliderG: HfChipSlider
    private lateinit var sliderB: HfChipSlider
    /**
     * While true, the hex responder and the slider callbacks do nothing, so updates made by code
     * do not loop back into setRgb.
     */
    private var syncing = false

    // Preset grid and swatch layout, recomputed in init.
    private var presetY = 0
    private var presetLeft = 0
    private var presetCell = 14
    private var presetCols = 7
    private var swatchX = 0
    private var swatchY = 0
    private var swatchSize = 22

    override fun init() {
        clearWidgets()
        openT = 0f

        // Compact mode shrinks every size. For example, a width of 300 is compact, so contentW
        // starts at 280 and is then capped at 300 - 32 = 268.
        val compact = height < 300 || width < 360
        val contentW = (if (compact) 280 else 300).coerceAtMost(width - 32)
        val pad = if (compact) 10 else 14
        val row = if (compact) 18 else 22
        val sliderH = if (compact) 24 else 28
        val gap = if (compact) 3 else 5
        val header = if (compact) 28 else 36

        // Centres the panel horizontally. With contentW 300 and pad 14 the panel is 328 wide, so
        // on an 800-wide screen panelX0 is 236.
        panelX0 = (width - (contentW + pad * 2)) / 2
        panelY0 = if (height < 250) 4 else 8
        panelX1 = panelX0 + contentW + pad * 2

        val left = panelX0 + pad
        var y = panelY0 + header

        // The swatch is a square as tall as the hex row and sits at its right end, which is why
        // the hex box is narrowed by swatchSize plus gap.
        swatchSize = row
        swatchX = left + contentW - swatchSize
        swatchY = y

        hexBox = EditBox(
            font,
            left,
            y,
            contentW - swatchSize - gap,
            row,
            Component.literal("HEX"),
        ).apply {
            setMaxLength(9)
            setBordered(true)
            setTextColor(HfUiChrome.TITLE)
            // The value is set before setResponder, so this assignment cannot fire the responder,
            // which reads sliders that are not yet initialised.
            value = ClaimColor.toHex(rgb)
            setHint(Component.literal("#RRGGBB"))
            setResponder { text ->
                if (syncing) return@setResponder
                // Text that does not parse leaves rgb and the sliders unchanged, so partial input
                // such as "#1F" while typing is simply ignored.
                ClaimColor.tryParseHex(text)?.let { parsed ->
                    syncing = true
                    rgb = parsed
                    sliderR.setValue(ClaimColor.red(rgb), false)
                    sliderG.setValue(ClaimColor.green(rgb), false)
                    sliderB.setValue(ClaimColor.blue(rgb), false)
                    syncing = false
                }
            }
            setTooltip(Tooltip.create(Component.literal("HEX: #RGB или #RRGGBB")))
        }
        addRenderableWidget(hexBox)
        y += row + gap + 4

        // Each slider rebuilds the colour from its own new channel and the other two channels of
        // the current rgb, then lets setRgb update the hex box and the other sliders.
        sliderR = HfChipSlider(
            left, y, contentW, sliderH, "R",
            0, 255, ClaimColor.red(rgb),
        ) { v -> if (!syncing) setRgb(ClaimColor.packRgb(v, ClaimColor.green(rgb), ClaimColor.blue(rgb))) }
        addRenderableWidget(sliderR)
        y += sliderH + gap

        sliderG = HfChipSlider(
            left, y, contentW, sliderH, "G",
            0, 255, ClaimColor.green(rgb),
        ) { v -> if (!syncing) setRgb(ClaimColor.packRgb(ClaimColor.red(rgb), v, ClaimColor.blue(rgb))) }
        addRenderableWidget(sliderG)
        y += sliderH + gap

        sliderB = HfChipSlider(
            left, y, contentW, sliderH, "B",
            0, 255, ClaimColor.blue(rgb),
        ) { v -> if (!syncing) setRgb(ClaimColor.packRgb(ClaimColor.red(rgb), ClaimColor.green(rgb), v)) }
        addRenderableWidget(sliderB)
        y += sliderH + gap + 6

        presetLeft = left
        presetY = y
        presetCell = if (compact) 12 else 14
        presetCols = 7
        // Ceiling division gives the row count. With 16 palette keys and 7 columns, (16 + 6) / 7 =
        // 3 rows, each presetCell + 3 pixels tall.
        val presetRows = (ClaimColor.paletteKeys.size + presetCols - 1) / presetCols
        y += presetRows * (presetCell + 3) + gap + 4

        val half = (contentW - gap) / 2
        addRenderableWidget(
            HfChipButton(left, y, half, row, Component.literal("Готово")) {
                // Canonicalises the hex text before passing it on, and onApply runs before the
                // screen returns to its parent.
                onApply(ClaimColor.canonicalize(ClaimColor.toHex(rgb)))
                onClose()
            },
        )
        addRenderableWidget(
            HfChipButton(left + half + gap, y, half, row, Component.literal("Отмена")) {
                onClose()
            },
        )
        y += row + pad

        // On short screens the panel background is clipped to 2 pixels above the bottom edge, even
        // if the buttons extend further.
        panelY1 = y.coerceAtMost(height - 2)
    }

    private fun setRgb(next: Int) {
        // Masks the value to 24 bits so any alpha or stray high bits are dropped before the value
        // is shown or stored.
        rgb = next and 0xFFFFFF
        syncing = true
        hexBox.value = ClaimColor.toHex(rgb)
        sliderR.setValue(ClaimColor.red(rgb), false)
        sliderG.setValue(ClaimColor.green(rgb), false)
        sliderB.setValue(ClaimColor.blue(rgb), false)
        syncing = false
    }

    override fun tick() {
        super.tick()
        // The value rises by 0.09 per tick, so it reaches 1 on the twelfth tick (11 × 0.09 = 0.99,
        // and the next step is clamped).
        openT = (openT + 0.09f).coerceAtMost(1f)
        fadeWidgets(HfUiAnim.easeOutCubic(openT))
    }

    override fun mouseClicked(event: MouseButtonEvent, doubleClick: Boolean): Boolean {
        // Presets are checked before super, so a primary click on a cell is consumed and never
        // reaches the widgets. Other buttons go straight to super.
        if (HfInput.isPrimaryClick(event.button())) {
            val mx = event.x().toInt()
            val my = event.y().toInt()
            if (hitPreset(mx, my)) return true
        }
        return super.mouseClicked(event, doubleClick)
    }

    private fun hitPreset(mx: Int, my: Int): Boolean {
        ClaimColor.paletteKeys.forEachIndexed { i, key ->
            val col = i % presetCols
            val row = i / presetCols
            // Uses the same grid formula as drawing. In non-compact mode the pitch is 17, so index
            // 9 is column 2, row 1, at presetLeft + 34 and presetY + 17.
            val x0 = presetLeft + col * (presetCell + 3)
            val y0 = presetY + row * (presetCell + 3)
            // The right and bottom bounds are exclusive, so the 3-pixel gutter between cells
            // matches no preset.
            val hit = mx >= x0 && mx < x0 + presetCell && my >= y0 && my < y0 + presetCell
            if (hit) {
                setRgb(ClaimColor.resolveRgb(key))
                return true
            }
        }
        return false
    }

    /** Фон, образец и пресеты рисуются до super, виджеты — поверх. */
    override fun extractRenderState(graphics: GuiGraphicsExtractor, mouseX: Int, mouseY: Int, delta: Float) {
        extractMenuBackground(graphics)
        val t = HfUiAnim.easeOutCubic(openT)
        // Everything drawn here starts at 40% opacity and reaches full opacity as the eased openT
        // reaches 1.
        val alpha = (0.4f + 0.6f * t).coerceIn(0f, 1f)
        val breath = HfUiAnim.breath(2800L) * 0.25f * t

        HfUiChrome.drawPanel(
            graphics,
            panelX0,
            panelY0,
            panelX1,
            panelY1,
            0f,
            3,
            breathT = breath,
            alpha = alpha,
        )

        graphics.centeredText(
            font,
            title,
            width / 2,
            panelY0 + 8,
            HfUiAnim.withAlpha(HfUiChrome.TITLE, alpha),
        )
        graphics.centeredText(
            font,
            Component.literal("HEX · RGB · пресеты"),
            width / 2,
            panelY0 + 18,
            HfUiAnim.withAlpha(HfUiChrome.MUTED, alpha),
        )

        // The four 1-pixel fills after this one draw an edge outline around the swatch square.
        val swatch = ClaimColor.swatchArgb(ClaimColor.toHex(rgb))
        graphics.fill(swatchX, swatchY, swatchX + swatchSize, swatchY + swatchSize, HfUiAnim.withAlpha(swatch, alpha))
        graphics.fill(swatchX, swatchY, swatchX + swatchSize, swatchY + 1, HfUiAnim.withAlpha(HfUiChrome.EDGE, alpha))
        graphics.fill(
            swatchX,
            swatchY + swatchSize - 1,
            swatchX + swatchSize,
            swatchY + swatchSize,
            HfUiAnim.withAlpha(HfUiChrome.EDGE, alpha),
        )
        graphics.fill(swatchX, swatchY, swatchX + 1, swatchY + swatchSize, HfUiAnim.withAlpha(HfUiChrome.EDGE, alpha))
        graphics.fill(
            swatchX + swatchSize - 1,
            swatchY,
            swatchX + swatchSize,
            swatchY + swatchSize,
            HfUiAnim.withAlpha(HfUiChrome.EDGE, alpha),
        )

        ClaimColor.paletteKeys.forEachIndexed { i, key ->
            val col = i % presetCols
            val row = i / presetCols
            val x0 = presetLeft + col * (presetCell + 3)
            val y0 = presetY + row * (presetCell + 3)
            val c = ClaimColor.swatchArgb(key)
            graphics.fill(x0, y0, x0 + presetCell, y0 + presetCell, HfUiAnim.withAlpha(c, alpha))
            // A preset is outlined in the accent colour whenever its resolved colour equals the
            // current rgb, including when the match was reached through the sliders or hex box.
            val sel = ClaimColor.resolveRgb(key) == rgb
            val edge = if (sel) HfUiChrome.ACCENT_HOT else HfUiChrome.EDGE
            graphics.fill(x0, y0, x0 + presetCell, y0 + 1, HfUiAnim.withAlpha(edge, alpha))
            graphics.fill(x0, y0 + presetCell - 1, x0 + presetCell, y0 + presetCell, HfUiAnim.withAlpha(edge, alpha))
            graphics.fill(x0, y0, x0 + 1, y0 + presetCell, HfUiAnim.withAlpha(edge, alpha))
            graphics.fill(x0 + presetCell - 1, y0, x0 + presetCell, y0 + presetCell, HfUiAnim.withAlpha(edge, alpha))
        }

        super.extractRenderState(graphics, mouseX, mouseY, delta)
    }

    override fun onClose() {
        // Returns to the screen that opened this one. Both Done and Cancel come here, and Cancel
        // does not call onApply.
        minecraft.gui.setScreen(parent)
    }
}
