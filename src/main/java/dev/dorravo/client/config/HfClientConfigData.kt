package dev.dorravo.client.config

/**
 * Every property has a default, so Kotlin also generates a no-argument constructor. All fields are
 * val, so a change means building a new instance, such as with copy(). Anchor, preset and colour
 * values are plain strings, and nothing here checks that they name a known value.
 */
data class HfClientConfigData(
    val uiAnimations: Boolean = true,
    val uiGlow: Boolean = true,
    /** Name of the daily HUD anchor. */
    val dailyHudAnchor: String = "BELOW_MINIMAP",
    val dailyHudX: Int = 8,
    val dailyHudY: Int = 134,
    val dailyHudMargin: Int = 8,
    val modSecret: String = "",
    val voicePackManifestUrl: String = "https://voicepacks.example/dorravo-voice/manifest.json",
    val showTitleStatus: Boolean = true,
    val showVoiceSyncHud: Boolean = true,
    val showDailyHud: Boolean = true,
    /** Xaero map highlight toggles. */
    val xaeroMinimapHighlights: Boolean = true,
    val xaeroWorldMapHighlights: Boolean = true,
    /** Claim overlay opacity. */
    val claimFillOpacity: Int = 180,
    val claimBorderOpacity: Int = 255,
    /** Name of the current claim opacity preset. */
    val claimOpacityPreset: String = "NORMAL",
    /** Border rendering toggles. */
    val showSpawnBorder: Boolean = false,
    /** Colour name for the spawn border. */
    val spawnBorderColor: String = "aqua",
    val showWorldBorder: Boolean = false,
    val worldBorderColor: String = "red",
    val showSpawnDistricts: Boolean = false,
    /** Claim category filters. */
    val showClaimMine: Boolean = true,
    val showClaimAlly: Boolean = true,
    val showClaimEnemy: Boolean = true,
    val showClaimNeutral: Boolean = true,
    /** Search term for filtering claims. */
    val claimSearchQuery: String = "",
)
