// Stand-in for Minecraft's GuiGraphicsExtractor: draws nothing; records each visible piece of text drawn
// in a frame with its position, and keeps the pose and scissor stacks.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.state.GuiRenderState;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import org.joml.Matrix3x2fStack;
import org.joml.Quaternionf;
import org.joml.Vector2f;
import org.joml.Vector3f;

public class GuiGraphicsExtractor {
    public final ScissorStack scissorStack = new ScissorStack();
    public final GuiRenderState guiRenderState = new GuiRenderState();
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final List<DrawnText> drawnText = new ArrayList<>();
    private final int guiWidth;
    private final int guiHeight;

    // Host side: one frame's extractor for a gui of the given size.
    public GuiGraphicsExtractor(int guiWidth, int guiHeight) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
    }

    public int guiWidth() {
        return guiWidth;
    }

    public int guiHeight() {
        return guiHeight;
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    public void nextStratum() {
    }

    public void fill(int x0, int y0, int x1, int y1, int color) {
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
                     int uWidth, int vHeight, int textureWidth, int textureHeight, int color) {
    }

    public void item(ItemStack stack, int x, int y) {
    }

    public void fakeItem(ItemStack stack, int x, int y) {
    }

    public void itemDecorations(Font font, ItemStack stack, int x, int y) {
    }

    public void entity(EntityRenderState state, int size, Vector3f translation, Quaternionf rotation,
                       Quaternionf cameraRotation, int x0, int y0, int x1, int y1) {
    }

    /** Clips later drawing to the rectangle (in current pose), within any scissor already active. */
    public void enableScissor(int x0, int y0, int x1, int y1) {
        Vector2f from = pose.transformPosition(new Vector2f(x0, y0));
        Vector2f to = pose.transformPosition(new Vector2f(x1, y1));
        int left = Math.round(Math.min(from.x, to.x));
        int top = Math.round(Math.min(from.y, to.y));
        scissorStack.push(new ScreenRectangle(left, top, Math.round(Math.max(from.x, to.x)) - left,
            Math.round(Math.max(from.y, to.y)) - top));
    }

    public void disableScissor() {
        scissorStack.pop();
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        record(font, text, x, y, color);
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        record(font, text.getString(), x, y, color);
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        text(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void setTooltipForNextFrame(Font font, Component text, int x, int y) {
        setTooltipForNextFrame(font, List.of(text), x, y);
    }

    /** The tooltip is recorded beside the mouse, above everything and unclipped. */
    public void setTooltipForNextFrame(Font font, List<Component> lines, int x, int y) {
        for (int i = 0; i < lines.size(); i++) {
            drawnText.add(new DrawnText(x + 12, y - 12 + i * 10, lines.get(i).getString()));
        }
    }

    public void setTooltipForNextFrame(Font font, ItemStack stack, int x, int y) {
    }

    /** Text with a zero alpha, or wholly outside the scissor, is not visible and is not recorded. */
    private void record(Font font, String text, int x, int y, int color) {
        if ((color >>> 24) == 0 || text.isEmpty()) return;
        Vector2f at = pose.transformPosition(new Vector2f(x, y));
        int tx = Math.round(at.x);
        int ty = Math.round(at.y);
        ScreenRectangle clip = scissorStack.peek();
        if (clip != null && clip.intersection(new ScreenRectangle(tx, ty, Math.max(1, font.width(text)), font.lineHeight)) == null) return;
        drawnText.add(new DrawnText(tx, ty, text));
    }

    // Host side: the text recorded since the last clear, in drawing order.
    public List<DrawnText> drawnText() {
        return drawnText;
    }

    // Host side: forgets the recorded text and resets the pose and scissor for a new frame.
    public void clear() {
        drawnText.clear();
        pose.clear();
        scissorStack.clear();
    }

    /** A piece of text as drawn: its gui position and its plain string. */
    public record DrawnText(int x, int y, String text) {
    }

    /** The active clips; each pushed rectangle is cut to the one below it. */
    public static final class ScissorStack {
        private final Deque<ScreenRectangle> stack = new ArrayDeque<>();
        private static final ScreenRectangle EMPTY = new ScreenRectangle(0, 0, 0, 0);

        public void push(ScreenRectangle rect) {
            ScreenRectangle top = stack.peekLast();
            ScreenRectangle clipped = top == null ? rect : top.intersection(rect);
            stack.addLast(clipped == null ? EMPTY : clipped);
        }

        public void pop() {
            stack.removeLast();
        }

        /** The current clip, or null when nothing is clipped. */
        public ScreenRectangle peek() {
            return stack.peekLast();
        }

        void clear() {
            stack.clear();
        }
    }
}
