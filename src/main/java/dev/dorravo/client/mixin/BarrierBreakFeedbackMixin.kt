/*
 * Client mixin that hooks the head of two BlockBehaviour methods. For barrier, each hook sets its
 * own result and cancels the vanilla body, and every other block returns early to vanilla. Break
 * progress comes from the player's speed on oak planks and is capped using the position and
 * accumulated progress read through HfGameModeBreakAccess.
 */
package dev.dorravo.client.mixin

import net.minecraft.client.Minecraft
import net.minecraft.core.BlockPos
import net.minecraft.world.entity.player.Player
import net.minecraft.world.level.BlockGetter
import net.minecraft.world.level.block.Blocks
import net.minecraft.world.level.block.SoundType
import net.minecraft.world.level.block.state.BlockBehaviour
import net.minecraft.world.level.block.state.BlockState
import org.spongepowered.asm.mixin.Mixin
import org.spongepowered.asm.mixin.injection.At
import org.spongepowered.asm.mixin.injection.Inject
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable

/**
 * Barrier ламається з прогресом і звуком дубових дощок. Поки клієнт ламає
 * саме цей блок, прогрес за крок обрізається так, щоб сумарно не перейти 0.96,
 * тож клієнт сам ніколи не доламує barrier до кінця.
 */
@Mixin(BlockBehaviour::class)
abstract class BarrierBreakFeedbackMixin {

    @Inject(method = ["getDestroyProgress"], at = [At("HEAD")], cancellable = true)
    private fun hfBarrierBreaksLikeWood(
        state: BlockState,
        player: Player,
        level: BlockGetter,
        pos: BlockPos,
        cir: CallbackInfoReturnable<Float>,
    ) {
        if (state.block != Blocks.BARRIER) return
        // Hardness is not factored in. For example, a speed of 3 gives 3 / 30 = 0.1 progress per
        // call.
        var breakerProgress = player.getDestroySpeed(Blocks.OAK_PLANKS.defaultBlockState()) / 30f
        val client = Minecraft.getInstance()
        (client.gameMode as? HfGameModeBreakAccess)?.let { mode ->
            if (mode.hfIsDestroying() && mode.hfDestroyBlockPos() == pos) {
                // With 0.93 already accumulated, room is 0.03 and that is returned. At 0.96 or
                // beyond, room is zero or negative and clamps to 0.
                val room = 0.96f - mode.hfDestroyProgress()
                if (breakerProgress > room) {
                    breakerProgress = room.coerceAtLeast(0f)
                }
            }
        }
        cir.returnValue = breakerProgress
    }

    @Inject(method = ["getSoundType"], at = [At("HEAD")], cancellable = true)
    private fun hfBarrierSoundsLikeWood(state: BlockState, cir: CallbackInfoReturnable<SoundType>) {
        if (state.block == Blocks.BARRIER) cir.returnValue = SoundType.WOOD
    }
}
