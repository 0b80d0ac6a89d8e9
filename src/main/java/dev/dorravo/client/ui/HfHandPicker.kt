/*
 * Draws the local player's 36 inventory slots as a 9-column grid under a caption, in two passes.
 * The first pass fills slot backgrounds with hover and selected-slot highlights and hands each
 * slot index and rect to onSlot. The second pass, after nextStratum, draws item icons with their
 * decorations and sets the tooltip for the hovered stack. Nothing is drawn when there is no
 * player.
 */
package dev.dorravo.client.ui

import net.minecraft.client.Minecraft
import net.minecraft.client.gui.Font
import net.minecraft.client.gui.GuiGraphicsExtractor
import net.minecraft.world.item.ItemStack

/**
 * Сетка инвентаря игрока: 3 ряда основного инвентаря и хотбар снизу, с подсказкой к предмету
 * под курсором. [onSlot] получает индекс слота и его экранную клетку.
 */
object HfHandPicker {

    fun width(cell: Int): Int = 9 * cell
    /**
     * Height is 14 px of caption space plus four rows of cells.
     */
    fun height(cell: Int): Int = 14 + 4 * cell

    fun draw(
        graphics: GuiGraphicsExtractor,
        font: Font,
        x: Int,
        y: Int,
        cell: Int,
        mouseX: Int,
        mouseY: Int,
        onSlot: (slotIndex: Int, rect: HfRect) -> Unit
    ) {
        val inventory = Minecraft.getInstance().player?.inventory ?: return
        // Cells are clamped to 18..22 px, and each slot rect is 2 px smaller to leave a gap.
        val size = cell.coerceIn(18, 22)
        graphics.text(font, "Ваш инвентарь", x, y, 0xFFA0ADA9.toInt(), false)
        val top = y + 12
        val selected = inventory.selectedSlot
        for (row in 0 until 4) {
            for (col in 0 until 9) {
                // Rows 0 to 2 map to inventory indices 9 to 35 and row 3 to hotbar indices 0 to 8.
                // For example, row 1, column 4 is 9 + 9 + 4 = 22.
                val slot = if (row < 3) 9 + row * 9 + col else col
                val rect = HfRect(x + col * size, top + row * size, size - 2, size - 2)
                val hot = rect.contains(mouseX.toDouble(), mouseY.toDouble())
                graphics.fill(rect.x, rect.y, rect.right, rect.bottom, if (hot) 0xE0162632.toInt() else 0xC0101822.toInt())
                // The selected hotbar slot gets 1 px accent lines at its top and bottom edges.
                if (slot == selected) {
                    graphics.fill(rect.x, rect.y, rect.right, rect.y + 1, 0xFF3ECFBF.toInt())
                    graphics.fill(rect.x, rect.bottom - 1, rect.right, rect.bottom, 0xFF3ECFBF.toInt())
                }
                onSlot(slot, rect)
            }
        }
        graphics.nextStratum()
        var hovered: ItemStack? = null
        for (row in 0 until 4) {
            for (col in 0 until 9) {
                // The second pass repeats the same slot mapping and rect math, so icons line up
                // with the backgrounds.
                val slot = if (row < 3) 9 + row * 9 + col else col
                val rect = HfRect(x + col * size, top + row * size, size - 2, size - 2)
                val stack = inventory.getItem(slot)
                if (!stack.isEmpty) {
                    // Centres the 16 px icon; a 20 px cell gives rect.w 18 and a 1 px offset.
                    val ix = rect.x + (rect.w - 16) / 2
                    val iy = rect.y + (rect.h - 16) / 2
                    graphics.item(stack, ix, iy)
                    graphics.itemDecorations(font, stack, ix, iy)
                    // Only non-empty stacks can be hovered, so an empty slot under the cursor
                    // shows no tooltip.
                    if (rect.contains(mouseX.toDouble(), mouseY.toDouble())) hovered = stack
                }
            }
        }
        hovered?.let { graphics.setTooltipForNextFrame(font, it, mouseX, mouseY) }
    }
}
