// Stand-in for Minecraft's EntityRenderState: what drawing one entity needs.
package net.minecraft.client.renderer.entity.state;

import java.util.ArrayList;
import java.util.List;

public class EntityRenderState {
    public final List<ShadowPiece> shadowPieces = new ArrayList<>();
    public int outlineColor;
    public float boundingBoxWidth = 0.6f;
    public float boundingBoxHeight = 1.8f;

    /** One piece of the entity's ground shadow. */
    public record ShadowPiece(float x, float y, float z, float alpha) {
    }
}
