package dev.dorravo.client.mixin

import com.mojang.blaze3d.vertex.PoseStack
import net.minecraft.client.renderer.LevelRenderer
import net.minecraft.client.renderer.SubmitNodeCollector
import net.minecraft.client.renderer.block.dispatch.BlockStateModel
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart
import net.minecraft.client.renderer.state.level.LevelRenderState
import net.minecraft.client.resources.model.ModelManager
import net.minecraft.util.RandomSource
import net.minecraft.world.level.block.Blocks
import net.minecraft.world.level.block.RenderShape
import net.minecraft.world.level.block.state.BlockState
import org.spongepowered.asm.mixin.Final
import org.spongepowered.asm.mixin.Mixin
import org.spongepowered.asm.mixin.Shadow
import org.spongepowered.asm.mixin.injection.At
import org.spongepowered.asm.mixin.injection.Inject
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo

/**
 * Повністю замінює малювання тріщин ламання. Для barrier і бамбукової мозаїчної
 * плити тріщини будуються по моделі заміни (дубові дошки / дубова плита), решта
 * блоків з рендер-формою MODEL малюється по власній моделі.
 */
@Mixin(LevelRenderer::class)
abstract class BarrierCrackOverlayMixin {

    /**
     * Bound to LevelRenderer's own field and supplies the block state model set.
     */
    @Shadow
    @Final
    private lateinit var modelManager: ModelManager

    @Inject(method = ["submitBlockDestroyAnimation"], at = [At("HEAD")], cancellable = true)
    private fun hfDecorCrackOverlay(
        poseStack: PoseStack,
        submitNodeCollector: SubmitNodeCollector,
        levelRenderState: LevelRenderState,
        ci: CallbackInfo,
    ) {
        val breaking = levelRenderState.blockBreakingRenderStates
        if (breaking.isEmpty()) {
            // Nothing is being broken, and cancelling still skips the vanilla body.
            ci.cancel()
            return
        }
        val camPos = levelRenderState.cameraRenderState.pos
        val camX = camPos.x
        val camY = camPos.y
        val camZ = camPos.z
        val parts = ArrayList<BlockStateModelPart>()
        val random = RandomSource.createThreadLocalInstance()
        val models = modelManager.blockStateModelSet

        for (state in breaking) {
            val blockState = state.blockState()
            val standIn = crackStandIn(blockState)
            if (standIn == null && blockState.renderShape != RenderShape.MODEL) continue

            val pos = state.blockPos()
            poseStack.pushPose()
            poseStack.translate(pos.x - camX, pos.y - camY, pos.z - camZ)
            poseStack.translate(blockState.getOffset(pos))
            val model = models[standIn ?: blockState]
            // Reseeding from the position keeps the collected parts the same on every frame for
            // that block.
            random.setSeed(blockState.getSeed(pos))
            model.collectParts(random, parts)
            submitCracks(submitNodeCollector, poseStack, parts, state.progress(), model)
            // Cleared so that the next block does not inherit these parts.
            parts.clear()

            poseStack.popPose()
        }
        ci.cancel()
    }

    // submitBreakingBlockModel is looked up by reflection: the 4-argument overload
    // (with the material flag) is preferred, otherwise the 3-argument one is used.
    private fun submitCracks(
        collector: SubmitNodeCollector,
        poseStack: PoseStack,
        parts: ArrayList<BlockStateModelPart>,
        progress: Int,
        model: BlockStateModel,
    ) {
        // The caller clears the list right after this returns, so the collector gets its own
        // unmodifiable snapshot.
        val partsCopy = java.util.List.copyOf(parts)
        val overloads = collector.javaClass.methods.filter { it.name == "submitBreakingBlockModel" }
        val fourArgs = overloads.firstOrNull { it.parameterCount == 4 }
        if (fourArgs != null) {
            // Looked up on the model's runtime class. If the method is absent or returns a
            // non-Boolean, the flag is false.
            val hasFlag = model.javaClass.methods
                .firstOrNull { it.name == "hasMaterialFlag" && it.parameterCount == 1 }
                ?.invoke(model, 1)
                ?.let { it as? Boolean }
                ?: false
            fourArgs.invoke(collector, poseStack, partsCopy, progress, hasFlag)
        } else {
            // If neither overload exists, first throws NoSuchElementException out of the render
            // hook.
            overloads.first { it.parameterCount == 3 }.invoke(collector, poseStack, partsCopy, progress)
        }
    }

    /**
     * Uses each replacement's default state, so a mosaic slab of any type cracks like a default
     * oak slab.
     */
    private fun crackStandIn(state: BlockState): BlockState? {
        val block = state.block
        return when {
            block == Blocks.BARRIER -> Blocks.OAK_PLANKS.defaultBlockState()
            block == Blocks.BAMBOO_MOSAIC_SLAB -> Blocks.OAK_SLAB.defaultBlockState()
            else -> null
        }
    }
}
