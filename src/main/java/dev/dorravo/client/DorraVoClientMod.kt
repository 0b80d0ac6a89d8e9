package dev.dorravo.client

import dev.dorravo.client.audio.HfVoicePackSync
import dev.dorravo.client.config.HfClientConfig
import dev.dorravo.client.config.HfClientKeybinds
import dev.dorravo.client.hud.HfCornerChrome
import dev.dorravo.client.hud.HfSettingsButton
import dev.dorravo.client.hud.HfTitleStatusOverlay
import dev.dorravo.client.hud.HfVoicePackOverlay
import dev.dorravo.client.network.HfClientChannel
import dev.dorravo.client.npc.HfNpcGreetingOverlay
import net.fabricmc.api.ClientModInitializer
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents
import net.fabricmc.fabric.api.client.screen.v1.Screens
import net.minecraft.client.gui.screens.TitleScreen

/** The client entry point named in fabric.mod.json. */
class DorraVoClientMod : ClientModInitializer {
    override fun onInitializeClient() {
        // The config comes first: the overlays and the voice-pack sync read it.
        HfClientConfig.load()
        HfClientKeybinds.register()
        HfCreativeCatalog.register()
        HfVoicePackOverlay.register()
        HfTitleStatusOverlay.register()
        HfNpcGreetingOverlay.register()
        HfClientChannel.register()
        // The "Horizon Frontier" chip in the title screen's corner, added again on every init.
        ScreenEvents.AFTER_INIT.register(
            ScreenEvents.AfterInit { _, screen, width, height ->
                if (screen is TitleScreen) {
                    Screens.getButtons(screen).add(HfSettingsButton(HfCornerChrome.layout(width, height, true), screen))
                }
            },
        )
        // Only new or changed voice files are downloaded, off the client thread.
        HfVoicePackSync.startBackgroundSync()
    }

    companion object {
        /** The version in fabric.mod.json and the pom. */
        const val MOD_VERSION = "1.0.0"
    }
}
