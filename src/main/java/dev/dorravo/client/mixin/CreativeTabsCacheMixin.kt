/*
 * Hooks the head of the static tryRebuildTabContents in CreativeModeTabs. When HfCreativeCatalog
 * reports dirty tabs, the shadowed display parameters cache is cleared before the vanilla body
 * runs. The vanilla body then sees no cached parameters and rebuilds tab contents on that call.
 * The hook is not cancellable, so the vanilla method always runs after it.
 */
package dev.dorravo.client.mixin

import dev.dorravo.client.HfCreativeCatalog
import kotlin.jvm.JvmStatic
import net.minecraft.core.HolderLookup
import net.minecraft.world.flag.FeatureFlagSet
import net.minecraft.world.item.CreativeModeTab
import net.minecraft.world.item.CreativeModeTabs
import org.spongepowered.asm.mixin.Mixin
import org.spongepowered.asm.mixin.Shadow
import org.spongepowered.asm.mixin.injection.At
import org.spongepowered.asm.mixin.injection.Inject
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable

/**
 * `CreativeModeTabs` кэширует [CreativeModeTab.ItemDisplayParameters]. Когда каталог помечает
 * вкладки устаревшими, [CACHED_PARAMETERS] сбрасывается в начале `tryRebuildTabContents`,
 * чтобы содержимое вкладок перестроилось.
 */
@Mixin(CreativeModeTabs::class)
abstract class CreativeTabsCacheMixin {

    companion object {

        @Shadow
        @Deprecated(message = "кэш каталога табов: сбрасывается через HfCreativeCatalog.consumeTabsDirty")
        private var CACHED_PARAMETERS: CreativeModeTab.ItemDisplayParameters? = null

        @JvmStatic
        @Inject(method = ["tryRebuildTabContents"], at = [At("HEAD")])
        private fun hfDropStaleCache(
            flags: FeatureFlagSet,
            hasPermissions: Boolean,
            lookup: HolderLookup.Provider,
            cir: CallbackInfoReturnable<Boolean>
        ) {
            // consumeTabsDirty is called once per rebuild attempt, and its result alone decides
            // whether the cache is dropped.
            if (HfCreativeCatalog.consumeTabsDirty()) {
                CACHED_PARAMETERS = null
            }
        }
    }
}
