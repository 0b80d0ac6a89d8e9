/*
 * Keeps the client's settings in a pretty-printed JSON file in the Fabric config directory, with
 * one in-memory snapshot that every getter reads. load() parses the file, lays it over the
 * defaults so absent keys take default values, writes the merged result back, and pushes the
 * animation flag into HfUiAnim. Each setter copies the snapshot with one field changed and hands
 * it to save. save swaps the snapshot and rewrites the whole file, so every change is written to
 * disk at once. Until load runs, getters return the defaults.
 */
package dev.dorravo.client.config

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import dev.dorravo.client.hud.HfUiAnim
import dev.dorravo.client.xaero.ClaimOpacityPreset
import net.fabricmc.loader.api.FabricLoader
import java.nio.file.Files
import java.nio.file.Path
import java.util.Properties
import kotlin.io.path.readText
import kotlin.io.path.writeText

object HfClientConfig {
  private val gson = GsonBuilder().setPrettyPrinting().create()
  private val file = FabricLoader.getInstance().configDir.resolve("dorravo-client.json")
  @Volatile private var data = HfClientConfigData()

  fun load() {
    // If reading or parsing throws, for example on malformed JSON or a root that is not an object,
    // defaults are used in memory and the file is left as it was. A later setter then overwrites
    // that file with the defaults plus its change.
    data = if (Files.exists(file)) {
      runCatching {
        val raw = file.readText()
        val merged = readMergingDefaults(raw)
        // Writing the merged result back adds every missing key to the file with its default
        // value. A failed write (a read-only file) still keeps the merged settings.
        runCatching { save(merged) }
        merged
      }.getOrDefault(HfClientConfigData())
    } else {
      // A first run writes the defaults, which creates the file.
      HfClientConfigData().also { save(it) }
    }
    // Runs after either branch, so HfUiAnim always matches the loaded value.
    HfUiAnim.enabled = data.uiAnimations
  }

  // Keys missing from the file fall back to defaults instead of Gson's zero values.
  private fun readMergingDefaults(raw: String): HfClientConfigData {
    val defaults = HfClientConfigData()
    // Gson yields null for empty or whitespace-only input, and that case returns the defaults.
    val parsed = gson.fromJson(raw, HfClientConfigData::class.java) ?: return defaults
    // The tree is used only to test whether each key appears, so a parsed value is kept only when
    // its key is in the file. For example, {"uiGlow": false} gives uiGlow false and defaults
    // everywhere else. Fields not listed in the copy below, such as the daily HUD anchor, margin,
    // position and modSecret, keep whatever Gson parsed.
    val root = JsonParser.parseString(raw).asJsonObject
    // Opacities are clamped here as well. A stored claimFillOpacity of 300 loads as 255, and one
    // of -4 loads as 0.
    return parsed.copy(
        uiAnimations = boolOrDefault(root, "uiAnimations", parsed.uiAnimations, true),
        uiGlow = boolOrDefault(root, "uiGlow", parsed.uiGlow, true),
        voicePackManifestUrl = if (root.has("voicePackManifestUrl") && parsed.voicePackManifestUrl.isNotBlank()) {
          parsed.voicePackManifestUrl
        } else defaults.voicePackManifestUrl,
        showTitleStatus = boolOrDefault(root, "showTitleStatus", parsed.showTitleStatus, defaults.showTitleStatus),
        showVoiceSyncHud = boolOrDefault(root, "showVoiceSyncHud", parsed.showVoiceSyncHud, defaults.showVoiceSyncHud),
        showDailyHud = boolOrDefault(root, "showDailyHud", parsed.showDailyHud, defaults.showDailyHud),
        xaeroMinimapHighlights = boolOrDefault(root, "xaeroMinimapHighlights", parsed.xaeroMinimapHighlights, defaults.xaeroMinimapHighlights),
        xaeroWorldMapHighlights = boolOrDefault(root, "xaeroWorldMapHighlights", parsed.xaeroWorldMapHighlights, defaults.xaeroWorldMapHighlights),
        claimFillOpacity = intOrDefault(root, "claimFillOpacity", parsed.claimFillOpacity, defaults.claimFillOpacity).coerceIn(0, 255),
        claimBorderOpacity = intOrDefault(root, "claimBorderOpacity", parsed.claimBorderOpacity, defaults.claimBorderOpacity).coerceIn(0, 255),
        claimOpacityPreset = stringOrDefault(root, "claimOpacityPreset", parsed.claimOpacityPreset, defaults.claimOpacityPreset),
        showSpawnBorder = boolOrDefault(root, "showSpawnBorder", parsed.showSpawnBorder, defaults.showSpawnBorder),
        spawnBorderColor = stringOrDefault(root, "spawnBorderColor", parsed.spawnBorderColor, defaults.spawnBorderColor),
        showWorldBorder = boolOrDefault(root, "showWorldBorder", parsed.showWorldBorder, defaults.showWorldBorder),
        worldBorderColor = stringOrDefault(root, "worldBorderColor", parsed.worldBorderColor, defaults.worldBorderColor),
        showSpawnDistricts = boolOrDefault(root, "showSpawnDistricts", parsed.showSpawnDistricts, defaults.showSpawnDistricts),
        showClaimMine = boolOrDefault(root, "showClaimMine", parsed.showClaimMine, defaults.showClaimMine),
        showClaimAlly = boolOrDefault(root, "showClaimAlly", parsed.showClaimAlly, defaults.showClaimAlly),
        showClaimEnemy = boolOrDefault(root, "showClaimEnemy", parsed.showClaimEnemy, defaults.showClaimEnemy),
        showClaimNeutral = boolOrDefault(root, "showClaimNeutral", parsed.showClaimNeutral, defaults.showClaimNeutral),
        claimSearchQuery = stringOrDefaultAllowEmpty(root, "claimSearchQuery", parsed.claimSearchQuery, defaults.claimSearchQuery),
    )
  }

  private fun boolOrDefault(root: JsonObject, key: String, value: Boolean, default: Boolean): Boolean =
      if (root.has(key)) value else default

  private fun intOrDefault(root: JsonObject, key: String, value: Int, default: Int): Int =
      if (root.has(key)) value else default

  /**
   * A blank string counts as absent, so "spawnBorderColor": " " loads as the default colour.
   */
  private fun stringOrDefault(root: JsonObject, key: String, value: String, default: String): String =
      if (root.has(key) && value.isNotBlank()) value else default

  /**
   * An empty query is kept rather than replaced, so a cleared search stays cleared after a reload.
   */
  private fun stringOrDefaultAllowEmpty(root: JsonObject, key: String, value: String, default: String): String =
      if (root.has(key)) value else default

  /**
   * With no argument, this re-saves the current snapshot. The snapshot is swapped before writing,
   * so if the write throws, the change still holds in memory while the file stays stale. The
   * exception reaches the setter's caller; only load catches it.
   */
  fun save(newData: HfClientConfigData = data) {
    data = newData
    Files.createDirectories(file.parent)
    file.writeText(gson.toJson(data))
  }

  fun uiAnimations(): Boolean = data.uiAnimations

  fun uiGlow(): Boolean = data.uiGlow

  fun setUiAnimations(value: Boolean) {
    save(data.copy(uiAnimations = value))
    HfUiAnim.enabled = value
  }

  fun setUiGlow(value: Boolean) {
    save(data.copy(uiGlow = value))
  }

  fun anchor(): DailyHudAnchor = DailyHudAnchor.parse(data.dailyHudAnchor)

  fun setAnchor(anchor: DailyHudAnchor) {
    save(data.copy(dailyHudAnchor = anchor.name))
  }

  /**
   * A negative stored margin reads as 0.
   */
  fun margin(): Int = data.dailyHudMargin.coerceAtLeast(0)

  /**
   * An empty or whitespace-only stored URL falls back to the default URL.
   */
  fun voicePackManifestUrl(): String = data.voicePackManifestUrl.trim()
      .ifEmpty { HfClientConfigData().voicePackManifestUrl }

  fun setVoicePackManifestUrl(url: String) {
    save(data.copy(voicePackManifestUrl = url.trim()))
  }

  fun showTitleStatus(): Boolean = data.showTitleStatus

  fun setShowTitleStatus(value: Boolean) {
    save(data.copy(showTitleStatus = value))
  }

  fun showVoiceSyncHud(): Boolean = data.showVoiceSyncHud

  fun setShowVoiceSyncHud(value: Boolean) {
    save(data.copy(showVoiceSyncHud = value))
  }

  fun showDailyHud(): Boolean = data.showDailyHud

  fun setShowDailyHud(value: Boolean) {
    save(data.copy(showDailyHud = value))
  }

  fun xaeroMinimapHighlights(): Boolean = data.xaeroMinimapHighlights

  fun setXaeroMinimapHighlights(value: Boolean) {
    save(data.copy(xaeroMinimapHighlights = value))
  }

  fun xaeroWorldMapHighlights(): Boolean = data.xaeroWorldMapHighlights

  fun setXaeroWorldMapHighlights(value: Boolean) {
    save(data.copy(xaeroWorldMapHighlights = value))
  }

  fun claimFillOpacity(): Int = data.claimFillOpacity.coerceIn(0, 255)

  fun claimBorderOpacity(): Int = data.claimBorderOpacity.coerceIn(0, 255)

  /**
   * The preset name is recomputed from the new fill and the current border, so the stored preset
   * follows the opacity pair.
   */
  fun setClaimFillOpacity(value: Int) {
    val fill = value.coerceIn(0, 255)
    save(data.copy(
        claimFillOpacity = fill,
        claimOpacityPreset = ClaimOpacityPreset.matching(fill, claimBorderOpacity()).name,
    ))
  }

  /**
   * Same as setClaimFillOpacity, with the border changed and the current fill kept.
   */
  fun setClaimBorderOpacity(value: Int) {
    val border = value.coerceIn(0, 255)
    save(data.copy(
        claimBorderOpacity = border,
        claimOpacityPreset = ClaimOpacityPreset.matching(claimFillOpacity(), border).name,
    ))
  }

  fun claimOpacityPreset(): ClaimOpacityPreset = ClaimOpacityPreset.parse(data.claimOpacityPreset)

  /**
   * CUSTOM only records the name and leaves both opacities untouched. Any other preset overwrites
   * both opacities with its own fill and border values.
   */
  fun setClaimOpacityPreset(preset: ClaimOpacityPreset) {
    if (preset == ClaimOpacityPreset.CUSTOM) {
      save(data.copy(claimOpacityPreset = preset.name))
      return
    }
    save(data.copy(
        claimFillOpacity = preset.fill,
        claimBorderOpacity = preset.border,
        claimOpacityPreset = preset.name,
    ))
  }

  /**
   * Ignores the stored value and always returns false.
   */
  fun showSpawnBorder(): Boolean = false

  // Spawn border display is disabled; the setting is always stored as off.
  fun setShowSpawnBorder(value: Boolean) {
    save(data.copy(showSpawnBorder = false))
  }

  /**
   * A blank stored colour reads as "aqua"; the setter trims input and stores "aqua" when the
   * result is blank.
   */
  fun spawnBorderColor(): String = data.spawnBorderColor.ifBlank { "aqua" }

  fun setSpawnBorderColor(value: String) {
    save(data.copy(spawnBorderColor = value.trim().ifBlank { "aqua" }))
  }

  /**
   * Ignores the stored value and always returns false.
   */
  fun showWorldBorder(): Boolean = false

  // World border display is disabled; the setting is always stored as off.
  fun setShowWorldBorder(value: Boolean) {
    save(data.copy(showWorldBorder = false))
  }

  /**
   * A blank stored colour reads as "red"; the setter trims input and stores "red" when the result
   * is blank.
   */
  fun worldBorderColor(): String = data.worldBorderColor.ifBlank { "red" }

  fun setWorldBorderColor(value: String) {
    save(data.copy(worldBorderColor = value.trim().ifBlank { "red" }))
  }

  fun showSpawnDistricts(): Boolean = data.showSpawnDistricts

  fun setShowSpawnDistricts(value: Boolean) {
    save(data.copy(showSpawnDistricts = value))
  }

  fun showClaimMine(): Boolean = data.showClaimMine

  fun setShowClaimMine(value: Boolean) {
    save(data.copy(showClaimMine = value))
  }

  fun showClaimAlly(): Boolean = data.showClaimAlly

  fun setShowClaimAlly(value: Boolean) {
    save(data.copy(showClaimAlly = value))
  }

  fun showClaimEnemy(): Boolean = data.showClaimEnemy

  fun setShowClaimEnemy(value: Boolean) {
    save(data.copy(showClaimEnemy = value))
  }

  fun showClaimNeutral(): Boolean = data.showClaimNeutral

  fun setShowClaimNeutral(value: Boolean) {
    save(data.copy(showClaimNeutral = value))
  }

  fun claimSearchQuery(): String = data.claimSearchQuery

  /**
   * Stored untrimmed, and an empty value is allowed.
   */
  fun setClaimSearchQuery(value: String) {
    save(data.copy(claimSearchQuery = value))
  }

  fun configPath(): Path = file

  // Config value first, then the environment, then the secret bundled with the jar.
  fun modSecret(): String {
    val fromConfig = data.modSecret.trim()
    if (fromConfig.isNotEmpty()) return fromConfig
    val fromEnv = System.getenv("HF_CLIENT_MOD_SECRET")?.trim().orEmpty()
    if (fromEnv.isNotEmpty()) return fromEnv
    return embeddedModSecret()
  }

  /**
   * Returns an empty string when the resource or its "secret" key is missing, or when reading
   * fails. In those cases modSecret returns an empty string too.
   */
  private fun embeddedModSecret(): String =
      runCatching {
        HfClientConfig::class.java.classLoader.getResourceAsStream("embedded-mod-secret.properties")
            ?.use { stream ->
              Properties().apply { load(stream) }.getProperty("secret")?.trim().orEmpty()
            }.orEmpty()
      }.getOrDefault("")

  fun customX(): Int = data.dailyHudX

  fun customY(): Int = data.dailyHudY

  /**
   * Switches the anchor to CUSTOM and clamps negative coordinates to 0, so (-5, 40) is stored as
   * (0, 40).
   */
  fun setCustomPosition(x: Int, y: Int) {
    save(data.copy(
        dailyHudAnchor = "CUSTOM",
        dailyHudX = x.coerceAtLeast(0),
        dailyHudY = y.coerceAtLeast(0),
    ))
  }

  /**
   * Offsets the stored position rather than the one on screen, also forcing CUSTOM. With dailyHudX
   * at 3 and dx at -10, x clamps to 0.
   */
  fun nudgeCustom(dx: Int, dy: Int) {
    save(data.copy(
        dailyHudAnchor = "CUSTOM",
        dailyHudX = (data.dailyHudX + dx).coerceAtLeast(0),
        dailyHudY = (data.dailyHudY + dy).coerceAtLeast(0),
    ))
  }
}
