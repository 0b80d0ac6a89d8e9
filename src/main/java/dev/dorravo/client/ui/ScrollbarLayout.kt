package dev.dorravo.client.ui

/** Scrollbar hit area, track and thumb geometry. */
data class ScrollbarLayout(
    val hit: HfRect,
    val trackTop: Int,
    val innerH: Int,
    val thumbH: Int,
    val trackX: Int,
    val trackW: Int,
)
