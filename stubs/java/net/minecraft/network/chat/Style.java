// Stand-in for Minecraft's Style: the colour and font of a component (kept, never drawn).
package net.minecraft.network.chat;

public final class Style {
    public static final Style EMPTY = new Style(null, null);

    private final Integer color;
    private final FontDescription font;

    private Style(Integer color, FontDescription font) {
        this.color = color;
        this.font = font;
    }

    public Style withColor(int rgb) {
        return new Style(rgb, font);
    }

    public Style withFont(FontDescription font) {
        return new Style(color, font);
    }
}
