// Stand-in for Blaze3D's PoseStack: the world-render transform stack (shape only, keeps no matrices).
package com.mojang.blaze3d.vertex;

import net.minecraft.world.phys.Vec3;

public class PoseStack {
    public void pushPose() {
    }

    public void popPose() {
    }

    public void translate(double x, double y, double z) {
    }

    public void translate(Vec3 offset) {
    }
}
