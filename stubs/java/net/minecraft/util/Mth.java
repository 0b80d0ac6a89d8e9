// Stand-in for Minecraft's Mth: float math constants.
package net.minecraft.util;

public final class Mth {
    public static final float PI = (float) Math.PI;
    public static final float DEG_TO_RAD = PI / 180f;

    private Mth() {
    }
}
