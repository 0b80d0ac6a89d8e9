// Stand-in for Blaze3D's VertexConsumer: takes the vertices of a mesh.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix3x2f;

public interface VertexConsumer {
    /** Adds a vertex at (x, y) transformed by the 2D pose. */
    VertexConsumer addVertexWith2DPose(Matrix3x2f pose, float x, float y);

    /** Sets the ARGB colour of the last vertex. */
    VertexConsumer setColor(int argb);
}
