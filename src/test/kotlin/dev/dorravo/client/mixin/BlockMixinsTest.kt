package dev.dorravo.client.mixin

import com.mojang.blaze3d.vertex.PoseStack
import dev.dorravo.client.TestGame
import net.minecraft.client.multiplayer.MultiPlayerGameMode
import net.minecraft.client.renderer.SubmitNodeCollector
import net.minecraft.client.renderer.block.dispatch.BlockStateModel
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart
import net.minecraft.client.renderer.state.level.BlockBreakingRenderState
import net.minecraft.client.renderer.state.level.LevelRenderState
import net.minecraft.client.resources.model.BlockStateModelSet
import net.minecraft.client.resources.model.ModelManager
import net.minecraft.core.BlockPos
import net.minecraft.world.entity.player.Player
import net.minecraft.world.level.BlockGetter
import net.minecraft.world.level.block.Block
import net.minecraft.world.level.block.Blocks
import net.minecraft.world.level.block.RenderShape
import net.minecraft.world.level.block.SoundType
import net.minecraft.world.level.block.state.BlockState
import net.minecraft.world.phys.shapes.Shapes
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable

class BlockMixinsTest {
    private val pos = BlockPos(1, 2, 3)

    @Test
    fun `a barrier breaks like wood up to 0,96 of the block the client breaks, other blocks keep vanilla`() {
        TestGame.start()
        // The handlers are declared on the mixin class itself, which is why call looks them up on
        // the anonymous object's superclass.
        val mixin = object : BarrierBreakFeedbackMixin() {}
        fun progress(state: BlockState) = call<Float>(mixin, "hfBarrierBreaksLikeWood", state, Player(), object : BlockGetter {}, pos)
        val mode = TestGame.mc.gameMode
        try {
            // A plain game mode gives the barrier 1/30, the same value it gets when no break is
            // underway at pos.
            TestGame.mc.gameMode = MultiPlayerGameMode()
            assertEquals(1f / 30, progress(Blocks.BARRIER.defaultBlockState()))
            // At pos with progress 0.95 the handler returns 0.01, lifting progress to exactly
            // 0.96. At 0.97 it is already past 0.96, so 0 holds it there. Another position, or no
            // break in progress, falls back to 1/30.
            for ((breaking, expected) in listOf(
                Breaking(true, pos, 0.95f) to 0.01f,
                Breaking(true, pos, 0.97f) to 0f,
                Breaking(true, BlockPos(0, 0, 0), 0.95f) to 1f / 30,
                Breaking(false, pos, 0.95f) to 1f / 30,
            )) {
                TestGame.mc.gameMode = breaking
                // The tolerance covers float rounding, since 0.96 minus 0.95 is not exact in
                // floats.
                assertEquals(expected, progress(Blocks.BARRIER.defaultBlockState())!!, 1e-5f)
            }
            // Null means the handler did not cancel, so oak planks keep vanilla break progress.
            assertEquals(null, progress(Blocks.OAK_PLANKS.defaultBlockState()))
        } finally {
            // Restores the shared client's game mode so later tests start from the same state.
            TestGame.mc.gameMode = mode
        }
        assertEquals(SoundType.WOOD, call(mixin, "hfBarrierSoundsLikeWood", Blocks.BARRIER.defaultBlockState()))
        assertEquals(null, call<SoundType>(mixin, "hfBarrierSoundsLikeWood", Blocks.OAK_SLAB.defaultBlockState()))
        val chair = object : ChairSlabOcclusionMixin() {}
        // Only the bamboo mosaic slab gets an empty occlusion shape; an oak slab is left to
        // vanilla.
        assertEquals(Shapes.empty(), call(chair, "hfChairSlabDoesNotCull", Blocks.BAMBOO_MOSAIC_SLAB.defaultBlockState()))
        assertEquals(null, call<Any>(chair, "hfChairSlabDoesNotCull", Blocks.OAK_SLAB.defaultBlockState()))
    }

    @Test
    fun `cracks follow the stand-in model for barrier and mosaic slab, the own model otherwise, and vanilla never runs`() {
        // Every model handed out adds one Part holding the state it was asked for, so the parts in
        // a submission name the model state the crack used.
        val models = object : ModelManager() {
            val set = object : BlockStateModelSet() {
                override fun get(state: BlockState) = BlockStateModel { _, parts -> parts.add(Part(state)) }
            }
            override fun getBlockStateModelSet() = set
        }
        val mixin = object : BarrierCrackOverlayMixin() {}
        // The handler reads its models from the private modelManager field, so the fake is set
        // into it by reflection.
        BarrierCrackOverlayMixin::class.java.getDeclaredField("modelManager").apply { isAccessible = true }.set(mixin, models)
        val submitted = ArrayList<Pair<List<BlockStateModelPart>, Int>>()
        val collector = SubmitNodeCollector { _, parts, progress -> submitted += parts to progress }
        val hidden = Block(RenderShape.INVISIBLE).defaultBlockState()
        val frame = LevelRenderState()
        fun crack(): Boolean {
            val ci = CallbackInfo("submitBlockDestroyAnimation", true)
            mixin.javaClass.superclass.declaredMethods.single { it.name == "hfDecorCrackOverlay" }
                .apply { isAccessible = true }.invoke(mixin, PoseStack(), collector, frame, ci)
            return ci.isCancelled
        }
        // Even with no breaking states the handler cancels, so vanilla's crack drawing never runs,
        // and nothing is submitted.
        assertTrue(crack())
        assertTrue(submitted.isEmpty())
        // Each index becomes that state's progress. The barrier (0) is drawn with oak planks, the
        // mosaic slab (1) with an oak slab, and the oak slab (2) with itself. The invisible block
        // (3) submits nothing.
        for ((i, block) in listOf(Blocks.BARRIER, Blocks.BAMBOO_MOSAIC_SLAB, Blocks.OAK_SLAB, hidden.block).withIndex()) {
            frame.blockBreakingRenderStates += BlockBreakingRenderState(pos, block.defaultBlockState(), i)
        }
        assertTrue(crack())
        assertEquals(
            listOf(listOf(Part(Blocks.OAK_PLANKS.defaultBlockState())) to 0, listOf(Part(Blocks.OAK_SLAB.defaultBlockState())) to 1,
                listOf(Part(Blocks.OAK_SLAB.defaultBlockState())) to 2),
            submitted,
        )
    }

    /**
     * A data class so parts compare by their state, which lets the submitted lists be compared by
     * value.
     */
    private data class Part(val state: BlockState) : BlockStateModelPart

    /**
     * A game mode that answers the break-access queries with fixed values, one per case in the
     * table above.
     */
    private class Breaking(val destroying: Boolean, val at: BlockPos, val progress: Float) : MultiPlayerGameMode(), HfGameModeBreakAccess {
        override fun hfDestroyProgress() = progress
        override fun hfIsDestroying() = destroying
        override fun hfDestroyBlockPos() = at
    }

    /** Calls a HEAD handler as its target would, with a cancellable callback; gives the value it set, or null. */
    private fun <T> call(mixin: Any, name: String, vararg args: Any): T? {
        val cir = CallbackInfoReturnable<T>(name, true)
        mixin.javaClass.superclass.declaredMethods.single { it.name == name }
            .apply { isAccessible = true }.invoke(mixin, *args, cir)
        // Holds each handler to one rule: it cancels exactly when it sets a value, so null always
        // means vanilla runs.
        assertEquals(cir.isCancelled, cir.returnValue != null)
        return cir.returnValue
    }
}
