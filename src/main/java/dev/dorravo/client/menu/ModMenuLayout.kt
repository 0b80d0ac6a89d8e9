/*
 * Computes pixel rectangles for a three-lane menu panel (category sidebar, central list, detail
 * lane), plus a header row with a mode button and search field, from a screen size. compute works
 * as one pass: it picks margins by width, sizes the side lanes, shrinks them in stages until the
 * list reaches its minimum, then places the vertical filter and content bands. It returns every
 * coordinate in one immutable Result, so callers can recompute it whenever the size changes.
 */
package dev.dorravo.client.menu

/**
 * Proportional Hub layout computed from the current framebuffer size.
 */
object ModMenuLayout {

    /**
     * Coordinates are absolute pixels; each X0/Y0 pair is the start and each X1/Y1 pair is the
     * end, so a lane's width is X1 minus X0.
     */
    data class Result(
        val panelX0: Int, val panelY0: Int, val panelX1: Int, val panelY1: Int,
        val catX0: Int, val catX1: Int,
        val listX0: Int, val listX1: Int,
        val detailX0: Int, val detailX1: Int,
        val filterRowY: Int,
        val contentTop: Int,
        val contentBottom: Int,
        val modeBtnX0: Int, val modeBtnY0: Int, val modeBtnX1: Int, val modeBtnY1: Int,
        val searchX: Int, val searchY: Int, val searchW: Int,
        val compactChrome: Boolean,
    )

    /**
     * filterRows only changes vertical placement; any value below 1 is treated as 1 when sizing
     * the filter block.
     */
    fun compute(screenW: Int, screenH: Int, filterRows: Int = 2): Result {
        val compactChrome = screenW < 480
        val margin = if (compactChrome) 6 else 16
        val pad = if (compactChrome) 4 else 12
        val gutter = if (compactChrome) 4 else 8

        val panelX0 = margin; val panelY0 = margin
        val panelX1 = screenW - margin; val panelY1 = screenH - margin
        /**
         * Never below 200, so on very small screens the lanes are sized for more space than the
         * panel actually has.
         */
        val inner = (panelX1 - panelX0 - pad * 2).coerceAtLeast(200)

        // Wide panels keep the default lane widths; narrower panels shrink
        // the sidebar and detail lanes proportionally.
        val minList = if (compactChrome) 100 else 140
        var catW = if (compactChrome) 120 else 168
        var detailW = if (compactChrome) 150 else 230
        val fixed = catW + detailW + gutter * 2
        if (fixed + minList > inner) {
            // At width 340 in compact mode, inner is 320 and budget is 212. catW 89 is raised to
            // 96 and detailW becomes 116, leaving the list exactly 100 wide.
            val budget = (inner - minList - gutter * 2).coerceAtLeast(180)
            // The sidebar gets 42% of the budget, but never less than 96 or more than its default.
            catW = (budget * 0.42f).toInt().coerceIn(96, catW)
            detailW = (budget - catW).coerceIn(110, detailW)
        }

        // Clamp the detail lane if the lanes still overflow, then place the x-cuts.
        if (catW + detailW + minList + gutter * 2 > inner) {
            // This second clamp catches cases where the 96/110 floors above still leave too little
            // room.
            detailW = (inner - catW - minList - gutter * 2).coerceAtLeast(100)
        }
        val catX0 = panelX0 + pad
        val catX1 = catX0 + catW
        var detailX1 = panelX1 - pad
        var detailX0 = detailX1 - detailW
        val listX0 = catX1 + gutter
        var listX1 = detailX0 - gutter
        // List must be at least minList wide; shift detail if necessary on
        // very narrow windows.
        if (listX1 - listX0 < minList) {
            // Only the detail lane gives up width here; the sidebar keeps its size, and detail
            // never drops below 96.
            val need = minList - (listX1 - listX0)
            detailW = (detailW - need).coerceAtLeast(96)
            detailX0 = detailX1 - detailW
            listX1 = detailX0 - gutter
        }
        /**
         * Last resort when the list has no width at all: it is forced to minList, and the detail
         * lane moves right of it, even past the panel if needed.
         */
        if (listX1 <= listX0) {
            listX1 = listX0 + minList
            detailX0 = listX1 + gutter
            detailX1 = (detailX0 + detailW).coerceAtMost(panelX1 - pad)
            if (detailX1 - detailX0 < 96) {
                detailX1 = panelX1 - pad
                detailX0 = (detailX1 - 96).coerceAtLeast(listX0 + 80)
                listX1 = (detailX0 - gutter).coerceAtLeast(listX0 + 60)
            }
        }

        val filterRowY = panelY0 + if (compactChrome) 36 else 46
        /**
         * Each filter row takes 18 px plus 8 px padding, so two rows give 44.
         */
        val filterBlockH = (filterRows.coerceAtLeast(1) * 18 + 8)
        val contentTop = filterRowY + filterBlockH
        val contentBottom = panelY1 - pad

        // Mode button / search share one header row above the list.
        val listW = (listX1 - listX0).coerceAtLeast(0)
        /**
         * Button width steps down with the list width, for example 220 or more gives 110 and 160
         * to 219 gives 84.
         */
        val modeW = when {
            listW >= 220 -> 110
            listW >= 160 -> 84
            listW >= 110 -> 64
            else -> listW.coerceIn(48, 64)
        }
        val modeBtnX1 = listX1
        val modeBtnX0 = (listX1 - modeW).coerceAtLeast(listX0)
        /**
         * With a single filter row, the header drops 10 px lower.
         */
        val modeBtnY0 = filterRowY + if (filterRows > 1) 0 else 10
        val modeBtnY1 = modeBtnY0 + 16
        val searchGap = 4
        val searchX = listX0
        val searchY = modeBtnY0
        /**
         * Search fills the space left of the mode button minus a 4 px gap, and is kept at least 1
         * wide.
         */
        val searchW = (modeBtnX0 - listX0 - searchGap).coerceAtLeast(1)

        /**
         * The returned compact flag is also true whenever the mode button is narrower than 100,
         * which happens whenever the list is under 220 wide.
         */
        return Result(
            panelX0, panelY0, panelX1, panelY1,
            catX0, catX1,
            listX0, listX1,
            detailX0, detailX1,
            filterRowY, contentTop, contentBottom,
            modeBtnX0, modeBtnY0, modeBtnX1, modeBtnY1,
            searchX, searchY, searchW,
            compactChrome = compactChrome || modeW < 100,
        )
    }
}
