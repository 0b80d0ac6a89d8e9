package dev.dorravo.client.menu

import java.util.UUID

import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphicsExtractor
import net.minecraft.client.renderer.entity.state.EntityRenderState
import net.minecraft.client.renderer.entity.state.HumanoidRenderState
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState
import net.minecraft.client.resources.DefaultPlayerSkin
import net.minecraft.core.component.DataComponents
import net.minecraft.resources.Identifier
import net.minecraft.util.Mth
import net.minecraft.world.entity.EquipmentSlot
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.Pose
import net.minecraft.world.entity.player.PlayerSkin
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items
import net.minecraft.world.item.equipment.Equippable
import org.joml.Quaternionf
import org.joml.Vector3f
import kotlin.math.sin

/**
 * Shared figure drawing for menu widgets: renders an entity or the local
 * player into a GUI rectangle with free X/Y rotation and a slight idle bob.
 */
object HfPlayerFigure {

    /**
     * Renders `entity` posed from the given rotation: Y turns the body,
     * X pitches the figure. Shadow and outline are cleared and walking
     * animation is zeroed so only this rotation renders.
     */
    fun drawEntity(
        graphics: GuiGraphicsExtractor,
        entity: LivingEntity,
        x0: Int,
        y0: Int,
        x1: Int,
        y1: Int,
        size: Int,
        rotX: Float,
        rotY: Float,
    ) {
        // Bob is computed before anything else; sin times 1.5 truncated by toInt gives only -1, 0
        // or 1 pixel, and it repeats about every 3.8 seconds.
        val time = System.currentTimeMillis() / 1000.0
        val bob = (sin(time * 1.65f) * 1.5f).toInt()

        val renderer = Minecraft.getInstance().entityRenderDispatcher.getRenderer(entity)
        val renderState = renderer.createRenderState(entity, 1.0f)
        // The state is freshly created, so clearing its shadow and outline leaves the entity
        // itself untouched.
        renderState.shadowPieces.clear()
        renderState.outlineColor = 0
        pose(renderState, rotX, rotY)

        // Flip the figure upright around Z and pitch it by rotX; the same
        // pitch is also handed over as the camera rotation.
        val xRotation = Quaternionf().rotateX(rotX * Mth.DEG_TO_RAD)
        val rotation = Quaternionf()
            .rotateZ(Mth.PI)
            .mul(xRotation)
        // Lift by half the (already unscaled) box height plus 1/16; a 1.8-tall box gives 0.9625.
        val offset = Vector3f(0f, renderState.boundingBoxHeight / 2.0f + 0.0625f, 0f)

        // Both y bounds move by the same bob, so the rectangle shifts without changing size.
        graphics.entity(renderState, size, offset, rotation, xRotation, x0, y0 + bob, x1, y1 + bob)
    }

    /**
     * Local player variant that can show a preview head-slot item without
     * touching the real player's inventory: `hatPreview` is stamped onto the
     * render state's head-equipment field. Null = no preview = identical to
     * [drawEntity] with `Minecraft.player`. Draws nothing without a player.
     */
    fun drawLocal(
        graphics: GuiGraphicsExtractor,
        x0: Int,
        y0: Int,
        x1: Int,
        y1: Int,
        size: Int,
        rotX: Float,
        rotY: Float,
        hatPreview: ItemStack?,
    ) {
        val time = System.currentTimeMillis() / 1000.0
        val bob = (sin(time * 1.65f) * 1.5f).toInt()

        // Without a local player this returns before anything is drawn.
        val player = Minecraft.getInstance().player ?: return
        val renderer = Minecraft.getInstance().entityRenderDispatcher.getRenderer(player)
        val renderState = renderer.createRenderState(player, 1.0f)
        renderState.shadowPieces.clear()
        renderState.outlineColor = 0
        pose(renderState, rotX, rotY)

        // Only humanoid states carry a head slot; other states ignore the preview and render as
        // they are.
        if (hatPreview != null && renderState is HumanoidRenderState) {
            renderState.headEquipment = hatPreview
        }

        // Same flip and pitch as drawEntity.
        val xRotation = Quaternionf().rotateX(rotX * Mth.DEG_TO_RAD)
        val rotation = Quaternionf()
            .rotateZ(Mth.PI)
            .mul(xRotation)
        val offset = Vector3f(0f, renderState.boundingBoxHeight / 2.0f + 0.0625f, 0f)

        graphics.entity(renderState, size, offset, rotation, xRotation, x0, y0 + bob, x1, y1 + bob)
    }

    /**
     * Applies the free rotation to a living render state: Y turns the body
     * (180 is facing the viewer), the head stays neutral, walking animation
     * is zeroed, and the model scale is undone so every figure fills the
     * same box. Non-living states are left untouched.
     */
    private fun pose(state: EntityRenderState, rotX: Float, rotY: Float) {
        if (state !is LivingEntityRenderState) return
        // rotY 0 gives bodyRot 180, facing the viewer; positive rotY turns it the other way.
        state.bodyRot = 180f - rotY

        state.yRot = 0f
        state.walkAnimationPos = 0f
        state.walkAnimationSpeed = 0f

        // An elytra glide keeps its own pitch.
        if (state.pose != Pose.FALL_FLYING) {
            state.xRot = rotX
        }

        // Divide the bounding box by the model scale and render at scale 1.
        val modelScale = state.scale.coerceAtLeast(0.01f)
        state.boundingBoxWidth /= modelScale
        state.boundingBoxHeight /= modelScale
        state.scale = 1f
    }

    /**
     * `PlayerSkin` for the given player UUID. Own player (or a missing or
     * unparseable UUID) → client's own skin; players in the tab list → their
     * cached skin; everyone else → the default skin.
     */
    fun skinOf(uuid: String?): PlayerSkin {
        val client = Minecraft.getInstance()
        val player = client.player
        // An unparseable UUID becomes null rather than throwing, which falls back to the own skin.
        val target = uuid?.let { runCatching { UUID.fromString(it) }.getOrNull() }
        if (player != null && (target == null || player.uuid == target)) {
            return player.skin
        }
        // Tab-list lookup needs a player for its connection; without one every other UUID gets the
        // default skin.
        val info = if (target != null && player != null) player.connection.getPlayerInfo(target) else null
        if (info != null && info.skin != null) return info.skin
        return DefaultPlayerSkin.getDefaultSkin()
    }

    /**
     * Hat preview: a synthetic paper stack carrying the given item-model id
     * and an EQUIPPABLE-on-HEAD component. Null for blank or unparseable ids.
     */
    fun hatStack(modelId: String): ItemStack? {
        if (modelId.isBlank()) return null
        val parsed = Identifier.tryParse(modelId) ?: return null
        // Paper is only a carrier; the shown model comes from ITEM_MODEL.
        val stack = ItemStack(Items.PAPER)
        stack.set(DataComponents.ITEM_MODEL, parsed)
        stack.set(DataComponents.EQUIPPABLE, Equippable.builder(EquipmentSlot.HEAD).build())
        return stack
    }
}
