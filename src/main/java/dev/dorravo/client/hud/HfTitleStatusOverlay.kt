/*
 * Adds drawing to the vanilla title screen through Fabric screen events. After each TitleScreen
 * init, it hooks that screen's after-extract event once. The hooked drawTitleChrome then paints a
 * small status card at the right edge, plus the voice pack bottom bar when that overlay says it
 * should draw. A remove listener takes the event out of the weak set when the screen goes away.
 * Both parts of drawTitleChrome read their config and sync state every frame, so they follow
 * changes without re-registration.
 */
package dev.dorravo.client.hud

import dev.dorravo.client.audio.HfVoicePackCache
import dev.dorravo.client.audio.HfVoicePackSync
import dev.dorravo.client.config.HfClientConfig
import java.util.Collections
import java.util.WeakHashMap
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents
import net.fabricmc.fabric.api.event.Event
import net.minecraft.client.gui.GuiGraphicsExtractor
import net.minecraft.client.gui.screens.TitleScreen

object HfTitleStatusOverlay {
    /**
     * The set is weakly keyed, so discarded events are not held. It holds each screen's own
     * afterExtract event, which every init (a resize too) makes anew, so membership stops a second
     * listener on the same event and a re-initialised screen still gets its listener again.
     */
    private val extractAttached: MutableSet<Event<ScreenEvents.AfterExtract>> = Collections.newSetFromMap(WeakHashMap())

    /**
     * Registers one global AFTER_INIT listener; every screen init passes through it and all but
     * title screens return at once.
     */
    fun register() {
        ScreenEvents.AFTER_INIT.register(
            ScreenEvents.AfterInit { _, screen, _, _ ->
                if (screen !is TitleScreen) {
                    return@AfterInit
                }
                val afterExtract = ScreenEvents.afterExtract(screen)
                // add returns false when this exact event already carries the draw listener, so
                // repeated init callbacks for it stop here.
                if (!extractAttached.add(afterExtract)) {
                    return@AfterInit
                }
                afterExtract.register(
                    ScreenEvents.AfterExtract { _, graphics, _, _, _ ->
                        drawTitleChrome(graphics, screen)
                    },
                )
                ScreenEvents.remove(screen).register(
                    ScreenEvents.Remove {
                        // The removed screen's event leaves the set.
                        extractAttached.remove(afterExtract)
                    },
                )
            },
        )
    }

    private fun drawTitleChrome(graphics: GuiGraphicsExtractor, screen: TitleScreen) {
        val showStatus = HfClientConfig.showTitleStatus()
        val showVoice = HfVoicePackOverlay.shouldDraw()
        val layout = HfCornerChrome.layout(screen.width, screen.height, true)
        // The card is skipped in COMPACT layout even when the setting is on, while the voice bar
        // below is decided on its own.
        if (showStatus && layout.mode != HfCornerChrome.Mode.COMPACT) {
            val font = screen.getFont()
            val pad = 6
            val sync = HfVoicePackSync.state()
            val index = HfVoicePackCache.loadIndex()
            // The first matching case wins: an active sync hides a recorded error, and an error
            // hides the loaded manifest version; the strings read "syncing…", "voices: error",
            // "voices v…" and "voices not loaded".
            val line = when {
                sync.active -> "синхронизация…"
                sync.lastError.isNotBlank() -> "голоса: ошибка"
                index.manifestVersion.isNotBlank() -> "голоса v${index.manifestVersion}"
                else -> "голоса не загружены"
            }
            // Text width plus 8 pixels of padding per side, capped at statusMaxW and then raised
            // to at least 72; since the floor comes last, 72 wins when statusMaxW is smaller.
            val cardW = (font.width(line) + 16).coerceAtMost(layout.statusMaxW).coerceAtLeast(72)
            // The card is right-aligned 6 pixels in from the GUI edge.
            val x1 = graphics.guiWidth() - pad
            val x0 = x1 - cardW
            val y = layout.statusY
            val cardH = 16
            HfUiChrome.drawPanel(graphics, x0, y, x1, y + cardH, false)
            graphics.text(font, line, x0 + 8, y + 4, HfUiChrome.MUTED, false)
        }
        if (showVoice) {
            HfVoicePackOverlay.drawBottomBar(graphics, graphics.guiWidth(), graphics.guiHeight())
        }
    }
}
