/*
 * Hooks the head of CreativeModeTab.shouldDisplay and forces false for any tab that
 * HfCreativeCatalog.hides reports. Otherwise the vanilla method runs unchanged.
 */
package dev.dorravo.client.mixin

import dev.dorravo.client.HfCreativeCatalog
import net.minecraft.world.item.CreativeModeTab
import org.spongepowered.asm.mixin.Mixin
import org.spongepowered.asm.mixin.injection.At
import org.spongepowered.asm.mixin.injection.Inject
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable

/**
 * Скрывает вкладку через [CreativeModeTab.shouldDisplay], если [HfCreativeCatalog] её прячет.
 */
@Mixin(CreativeModeTab::class)
abstract class CreativeTabVisibilityMixin {

    @Inject(method = ["shouldDisplay"], at = [At("HEAD")], cancellable = true)
    private fun hfHideOffServer(cir: CallbackInfoReturnable<Boolean>) {
        // The cast works because this mixin is merged into CreativeModeTab, so this is the tab
        // being queried.
        if (HfCreativeCatalog.hides(this as CreativeModeTab)) {
            cir.returnValue = false
        }
    }
}
