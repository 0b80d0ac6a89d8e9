// Stand-in for Minecraft's EntityRenderDispatcher: the renderer for an entity.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

public class EntityRenderDispatcher {
    private final EntityRenderer renderer = new EntityRenderer();

    public EntityRenderer getRenderer(Entity entity) {
        return renderer;
    }
}
