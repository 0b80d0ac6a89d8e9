// Stand-in for Minecraft's RenderPipelines: the GUI pipelines and the list of registered ones.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import java.util.ArrayList;
import java.util.List;

/**
 * Only two GUI pipelines here; Minecraft's class defines many more.
 */
public final class RenderPipelines {
    private static final List<RenderPipeline> REGISTERED = new ArrayList<>();

    public static final RenderPipeline.Snippet GUI_SNIPPET = RenderPipeline.builder().withLocation("pipeline/gui").buildSnippet();
    public static final RenderPipeline GUI_TEXTURED = register(RenderPipeline.builder().withLocation("pipeline/gui_textured").build());

    private RenderPipelines() {
    }

    public static RenderPipeline register(RenderPipeline pipeline) {
        REGISTERED.add(pipeline);
        return pipeline;
    }
}
