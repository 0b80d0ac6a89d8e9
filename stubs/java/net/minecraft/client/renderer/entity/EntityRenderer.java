// Stand-in for Minecraft's EntityRenderer: makes an entity's render state (players humanoid,
// living entities living, others plain).
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class EntityRenderer {
    public EntityRenderState createRenderState(Entity entity, float partialTick) {
        if (entity instanceof Player) return new HumanoidRenderState();
        if (entity instanceof LivingEntity) return new LivingEntityRenderState();
        return new EntityRenderState();
    }
}
