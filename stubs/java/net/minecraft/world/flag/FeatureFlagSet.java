// Stand-in for Minecraft's FeatureFlagSet: the enabled features (the stand-in has one set).
package net.minecraft.world.flag;

public final class FeatureFlagSet {
    private static final FeatureFlagSet DEFAULT = new FeatureFlagSet();

    private FeatureFlagSet() {
    }

    public static FeatureFlagSet of() {
        return DEFAULT;
    }
}
