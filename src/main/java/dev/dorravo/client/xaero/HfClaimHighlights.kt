package dev.dorravo.client.xaero

import dev.dorravo.client.claim.ClaimMapStore

/** Claim highlights for map overlays: the client's one claim store and the overlay settings' revision. */
object HfClaimHighlights {
    /** Filled by the server channel (snapshot, delta, clan colour), cleared on disconnect. */
    val store = ClaimMapStore()

    /** Raised on every overlay settings change, so a map layer can tell its cached tiles are stale. */
    @Volatile
    var revision = 0
        private set

    fun onVisualSettingsChanged() {
        revision++
    }
}
