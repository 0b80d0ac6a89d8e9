package dev.dorravo.client.mixin

import net.minecraft.client.multiplayer.MultiPlayerGameMode
import net.minecraft.core.BlockPos
import org.spongepowered.asm.mixin.Mixin
import org.spongepowered.asm.mixin.gen.Accessor

/**
 * Доступ к приватным полям прогресса и цели ломания блока в [MultiPlayerGameMode].
 */
@Mixin(MultiPlayerGameMode::class)
interface HfGameModeBreakAccess {
    /**
     * Read-only accessors: nothing here writes these fields, so vanilla break handling keeps sole
     * control of them.
     */
    @Accessor("destroyProgress")
    fun hfDestroyProgress(): Float

    @Accessor("isDestroying")
    fun hfIsDestroying(): Boolean

    @Accessor("destroyBlockPos")
    fun hfDestroyBlockPos(): BlockPos
}
