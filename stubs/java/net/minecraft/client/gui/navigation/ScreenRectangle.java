// Stand-in for Minecraft's ScreenRectangle: an axis-aligned gui rectangle.
package net.minecraft.client.gui.navigation;

public record ScreenRectangle(int x, int y, int width, int height) {
    public int right() {
        return x + width;
    }

    public int bottom() {
        return y + height;
    }

    /** The overlap of both rectangles, or null when they do not overlap. */
    public ScreenRectangle intersection(ScreenRectangle other) {
        int x0 = Math.max(x, other.x);
        int y0 = Math.max(y, other.y);
        int x1 = Math.min(right(), other.right());
        int y1 = Math.min(bottom(), other.bottom());
        if (x1 <= x0 || y1 <= y0) return null;
        return new ScreenRectangle(x0, y0, x1 - x0, y1 - y0);
    }
}
