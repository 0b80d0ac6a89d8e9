package dev.dorravo.client.menu

/**
 * Layered layout for achievement dependency graphs.
 * Linked components are stacked vertically; entries without edges are placed in a grid to their right.
 */
object ModAchievementGraphLayout {
    /**
     * Fixed size of one node box; `layout` also uses it as the smallest width and height it ever
     * reports.
     */
    const val NODE_W = 148
    const val NODE_H = 44
    /**
     * Horizontal step between columns: a node width plus 28 of spacing, used both for depth layers
     * and for grid columns.
     */
    private const val NODE_DX = NODE_W + 28
    /**
     * Vertical step between rows: a node height plus 12 of spacing; also the minimum gap kept
     * between nodes of one layer.
     */
    private const val NODE_DY = NODE_H + 12
    private const val GRID_COLS = 3
    /**
     * Vertical space left between consecutive linked components stacked in one column.
     */
    private const val COMP_GAP = 28
    /**
     * Horizontal space between the widest linked component and the grid of unlinked entries.
     */
    private const val ISOLATE_GAP = 40

    data class Edge(val from: String, val to: String)
    data class Pos(val x: Int, val y: Int)

    /**
     * Positions are offsets from a shared origin; width and height bound every node box including
     * its size.
     */
    data class Result(
        val positions: Map<String, Pos>,
        val edges: List<Edge>,
        val width: Int,
        val height: Int,
    )

    fun layout(entries: List<ModAchievementEntry>): Result {
        /**
         * An empty list still reports one node's width and height, so callers never receive a
         * zero-sized area.
         */
        if (entries.isEmpty()) return Result(emptyMap(), emptyList(), NODE_W, NODE_H)

        /**
         * When two entries share an id, the later one wins and only one node is laid out for it.
         */
        val byId = entries.associateBy { it.id }
        val (edges, incoming, outgoing) = buildEdges(byId)
        val ids = entries.map { it.id }
        val (positions, width, height) = layoutCategory(ids, incoming, outgoing)
        return Result(positions, edges, maxOf(width, NODE_W), maxOf(height, NODE_H))
    }

    private fun buildEdges(
        visible: Map<String, ModAchievementEntry>,
    ): Triple<List<Edge>, Map<String, MutableList<String>>, Map<String, MutableList<String>>> {
        val edges = mutableListOf<Edge>()
        val incoming = HashMap<String, MutableList<String>>()
        val outgoing = HashMap<String, MutableList<String>>()
        val seen = HashSet<String>()

        // Skips self-loops, edges touching ids outside the map, and repeats of the same ordered
        // pair, so each adjacency list holds a given neighbour at most once.
        fun addEdge(from: String, to: String) {
            if (from == to || !visible.containsKey(from) || !visible.containsKey(to)) return
            val key = "$from>$to"
            if (!seen.add(key)) return
            edges += Edge(from, to)
            incoming.getOrPut(to) { mutableListOf() } += from
            outgoing.getOrPut(from) { mutableListOf() } += to
        }

        for (entry in visible.values) {
            // A blank previous step means the entry has no predecessor link.
            if (entry.previousStepId.isNotBlank()) addEdge(entry.previousStepId, entry.id)
            for (requiredId in entry.requiresIds) {
                // Requirements that resolve to no visible entry are dropped without an edge.
                resolveRequirementId(requiredId, visible)?.let { addEdge(it, entry.id) }
            }
        }

        return Triple(edges, incoming, outgoing)
    }

    /** Requirement refs use base ids; multi-step rows are named `{base}_step_N`. */
    private fun resolveRequirementId(
        requiredId: String,
        visible: Map<String, ModAchievementEntry>,
    ): String? = when {
        // Example: a requirement "x" resolves to "x" when present, else to "x_step_1" when that
        // exists, else to nothing.
        visible.containsKey(requiredId) -> requiredId
        visible.containsKey("${requiredId}_step_1") -> "${requiredId}_step_1"
        else -> null
    }

    /**
     * Depth is the longest chain of incoming edges above a node, memoised so each node is resolved
     * once.
     */
    private fun computeDepths(
        ids: List<String>,
        incoming: Map<String, List<String>>,
    ): Map<String, Int> {
        val depth = HashMap<String, Int>()
        val visiting = HashSet<String>()

        fun walk(id: String): Int {
            depth[id]?.let { return it }
            // A node met again while still on the walk stack counts as depth 0, which stops cycles
            // from recursing forever.
            if (!visiting.add(id)) return 0
            // Example: parents at depths 0 and 2 give 3; a node with no parents gets 0.
            val d = (incoming[id] ?: emptyList()).maxOfOrNull { walk(it) + 1 } ?: 0
            visiting.remove(id)
            depth[id] = d
            return d
        }

        for (id in ids) walk(id)
        return depth
    }

    /**
     * Treats edges as undirected and gathers each reachable group with an explicit stack.
     */
    private fun connectedComponents(
        ids: List<String>,
        incoming: Map<String, List<String>>,
        outgoing: Map<String, List<String>>,
    ): List<List<String>> {
        val remaining = ids.toMutableSet()
        val comps = mutableListOf<List<String>>()

        for (start in ids) {
            if (!remaining.contains(start)) continue
            val stack = ArrayDeque<String>()
            stack.add(start)
            // Removing ids from `remaining` when pushed rather than when popped keeps every id in
            // exactly one component, once.
            remaining.remove(start)
            val comp = mutableListOf<String>()
            while (stack.isNotEmpty()) {
                val id = stack.removeLast()
                comp += id
                for (next in (incoming[id] ?: emptyList()) + (outgoing[id] ?: emptyList())) {
                    if (remaining.remove(next)) stack.add(next)
                }
            }
            comps += comp
        }

        // Largest components first; equal sizes are ordered by their first collected id, which is
        // the id the search started from.
        return comps.sortedWith(
            compareByDescending<List<String>> { it.size }.thenBy { it.firstOrNull() ?: "" },
        )
    }

    /** Average index within [reference] of the neighbours of [id] that sit at [targetLevel]. */
    private fun barycenter(
        id: String,
        adjacency: Map<String, List<String>>,
        depth: Map<String, Int>,
        targetLevel: Int,
        reference: List<String>,
    ): Double {
        val neighbours = (adjacency[id] ?: emptyList()).filter { (depth[it] ?: 0) == targetLevel }
        if (neighbours.isEmpty()) return 0.0
        return neighbours.sumOf { reference.indexOf(it).coerceAtLeast(0) }.toDouble() / neighbours.size
    }

    private fun layoutLayered(
        ids: List<String>,
        incoming: Map<String, List<String>>,
        outgoing: Map<String, List<String>>,
    ): Triple<Map<String, Pos>, Int, Int> {
        val depth = computeDepths(ids, incoming)
        // Groups ids by depth and starts each layer in alphabetical order so the result does not
        // depend on input order.
        val layers = HashMap<Int, MutableList<String>>()
        var maxDepth = 0
        for (id in ids) {
            val d = depth[id] ?: 0
            maxDepth = maxOf(maxDepth, d)
            layers.getOrPut(d) { mutableListOf() }.add(id)
        }
        for (list in layers.values) list.sort()

        // Four passes, each sorting layers by parent positions going down and then by child
        // positions going up; ties fall back to the id.
        repeat(4) {
            for (d in 1..maxDepth) {
                val layer = layers[d] ?: continue
                val prev = layers[d - 1] ?: emptyList()
                layer.sortWith(compareBy({ barycenter(it, incoming, depth, d - 1, prev) }, { it }))
            }
            for (d in maxDepth - 1 downTo 0) {
                val layer = layers[d] ?: continue
                val next = layers[d + 1] ?: emptyList()
                layer.sortWith(compareBy({ barycenter(it, outgoing, depth, d + 1, next) }, { it }))
            }
        }

        val pos = HashMap<String, Pos>()
        // Only the first layer keeps the swept order directly; it is stacked at x 0 from y 0
        // downward.
        for ((index, id) in (layers[0] ?: emptyList()).withIndex()) {
            pos[id] = Pos(0, index * NODE_DY)
        }

        for (d in 1..maxDepth) {
            val layer = layers[d] ?: emptyList()
            // Every parent has a smaller depth, so it is already placed; the target y is the
            // integer average of the parents' y.
            val desired = layer.map { id ->
                val parents = (incoming[id] ?: emptyList()).filter { pos.containsKey(it) }
                val y = if (parents.isEmpty()) {
                    0
                } else {
                    parents.sumOf { pos.getValue(it).y } / parents.size
                }
                id to y
            }.sortedWith(compareBy({ it.second }, { it.first }))

            var last = -NODE_DY
            for ((id, wantY) in desired) {
                // Pushes nodes down to keep at least one row step apart. Example: targets 0, 0, 56
                // end at 0, 56, 112.
                val y = maxOf(wantY, last + NODE_DY)
                last = y
                pos[id] = Pos(d * NODE_DX, y)
            }
        }

        var minY = Int.MAX_VALUE
        var maxX = 0
        var maxY = 0
        for (p in pos.values) {
            minY = minOf(minY, p.y)
            maxX = maxOf(maxX, p.x)
            maxY = maxOf(maxY, p.y)
        }
        // With no positions, the shift is treated as zero.
        if (minY == Int.MAX_VALUE) minY = 0
        // Shifts everything so the topmost node sits at y 0 and the height is measured from there.
        if (minY != 0) {
            pos.replaceAll { _, p -> Pos(p.x, p.y - minY) }
            maxY -= minY
        }
        // The extent runs to the far edge of the last box, not to its origin.
        return Triple(pos, maxX + NODE_W, maxY + NODE_H)
    }

    private fun layoutGrid(ids: List<String>): Triple<Map<String, Pos>, Int, Int> {
        val sorted = ids.sorted()
        // Uses up to three columns, fewer when there are fewer ids. Example: 5 ids give 3 columns
        // and 2 rows, width 2*176+148=500, height 56+44=100.
        val cols = maxOf(1, minOf(GRID_COLS, sorted.size))
        val pos = HashMap<String, Pos>()
        for ((index, id) in sorted.withIndex()) {
            val col = index % cols
            val row = index / cols
            pos[id] = Pos(col * NODE_DX, row * NODE_DY)
        }
        val rows = maxOf(1, (sorted.size + cols - 1) / cols)
        return Triple(
            pos,
            maxOf(NODE_W, (minOf(cols, sorted.size) - 1) * NODE_DX + NODE_W),
            maxOf(NODE_H, (rows - 1) * NODE_DY + NODE_H),
        )
    }

    private fun layoutCategory(
        ids: List<String>,
        incoming: Map<String, List<String>>,
        outgoing: Map<String, List<String>>,
    ): Triple<Map<String, Pos>, Int, Int> {
        val comps = connectedComponents(ids, incoming, outgoing)
        val linked = mutableListOf<List<String>>()
        val isolates = mutableListOf<String>()

        for (comp in comps) {
            // Self-loops are never recorded, so a single-id component has no edges and lands in
            // the grid with other unlinked entries.
            val hasEdge = comp.any { ((incoming[it]?.size ?: 0) + (outgoing[it]?.size ?: 0)) > 0 }
            if (hasEdge && comp.size > 1) {
                linked += comp
            } else {
                isolates += comp
            }
        }

        val pos = HashMap<String, Pos>()
        var dagW = 0
        var dagH = 0
        var cursorY = 0

        for (comp in linked) {
            val (compPos, compW, compH) = layoutLayered(comp, incoming, outgoing)
            // Each component is shifted below the previous one; `cursorY` carries the running
            // offset.
            for ((id, p) in compPos) pos[id] = Pos(p.x, p.y + cursorY)
            dagW = maxOf(dagW, compW)
            dagH = maxOf(dagH, cursorY + compH)
            cursorY += compH + COMP_GAP
        }

        if (isolates.isNotEmpty()) {
            val (gridPos, gridW, gridH) = layoutGrid(isolates)
            // The grid starts at y 0 beside the stacked components, or at x 0 when there are none.
            val ox = if (dagW > 0) dagW + ISOLATE_GAP else 0
            for ((id, p) in gridPos) pos[id] = Pos(p.x + ox, p.y)
            dagW = maxOf(dagW, ox + gridW)
            dagH = maxOf(dagH, gridH)
        }

        return Triple(pos, maxOf(NODE_W, dagW), maxOf(NODE_H, dagH))
    }
}
