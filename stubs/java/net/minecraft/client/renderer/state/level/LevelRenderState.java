// Stand-in for Minecraft's LevelRenderState: what one world frame draws (camera, blocks being broken).
package net.minecraft.client.renderer.state.level;

import java.util.ArrayList;
import java.util.List;

public class LevelRenderState {
    public final CameraRenderState cameraRenderState = new CameraRenderState();
    public final List<BlockBreakingRenderState> blockBreakingRenderStates = new ArrayList<>();
}
