// Stand-in for Minecraft's ClientLevel: the client's world, here only its entities by id.
package net.minecraft.client.multiplayer;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.Entity;

public class ClientLevel {
    private final Map<Integer, Entity> entities = new HashMap<>();

    /** The entity with this network id, or null. */
    public Entity getEntity(int id) {
        return entities.get(id);
    }

    public void addEntity(int id, Entity entity) {
        entities.put(id, entity);
    }
}
