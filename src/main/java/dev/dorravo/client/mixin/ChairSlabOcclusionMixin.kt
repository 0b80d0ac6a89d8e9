package dev.dorravo.client.mixin

import net.minecraft.world.level.block.Blocks
import net.minecraft.world.level.block.state.BlockBehaviour
import net.minecraft.world.level.block.state.BlockState
import net.minecraft.world.phys.shapes.Shapes
import net.minecraft.world.phys.shapes.VoxelShape
import org.spongepowered.asm.mixin.Mixin
import org.spongepowered.asm.mixin.injection.At
import org.spongepowered.asm.mixin.injection.Inject
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable

/**
 * Опора (chair) ставится как бамбуковая мозаичная плита. Для состояний, у которых
 * `block == Blocks.BAMBOO_MOSAIC_SLAB`, [BlockBehaviour.getOcclusionShape] возвращает пустой
 * [Shapes.empty], поэтому соседние блоки не скрывают свои грани рядом с ней.
 */
@Mixin(BlockBehaviour::class)
abstract class ChairSlabOcclusionMixin {

    /**
     * HEAD injection: setting the return value cancels the vanilla shape for the slab only; every
     * other state falls through to normal behaviour.
     */
    @Inject(method = ["getOcclusionShape"], at = [At("HEAD")], cancellable = true)
    private fun hfChairSlabDoesNotCull(state: BlockState, cir: CallbackInfoReturnable<VoxelShape>) {
        if (state.block == Blocks.BAMBOO_MOSAIC_SLAB) {
            cir.returnValue = Shapes.empty()
        }
    }
}
