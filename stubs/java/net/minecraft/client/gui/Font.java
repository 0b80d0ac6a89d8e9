// Stand-in for Minecraft's Font: deterministic metrics (6 px per character, lines 9 px high), no glyphs.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;

public class Font {
    public static final int CHAR_WIDTH = 6;

    public final int lineHeight = 9;

    public int width(String text) {
        // Every code point counts as 6 px, § formatting codes included, whereas Minecraft's Font
        // gives each glyph its own advance and gives formatting codes no width.
        return text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    public int width(Component text) {
        return width(text.getString());
    }

    /** The longest start of text that fits in maxWidth. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int chars = Math.min(text.codePointCount(0, text.length()), Math.max(0, maxWidth) / CHAR_WIDTH);
        return text.substring(0, text.offsetByCodePoints(0, chars));
    }

    /** Word-wraps text to maxWidth: breaks at '\n', then at spaces, and cuts words wider than a line. */
    public List<Component> split(Component text, int maxWidth) {
        int perLine = Math.max(1, maxWidth / CHAR_WIDTH);
        List<Component> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ", -1)) {
                int lineChars = line.codePointCount(0, line.length());
                if (lineChars > 0 && lineChars + 1 + word.codePointCount(0, word.length()) <= perLine) {
                    line.append(' ').append(word);
                    continue;
                }
                if (lineChars > 0) {
                    lines.add(line(line.toString(), text));
                    line.setLength(0);
                }
                while (word.codePointCount(0, word.length()) > perLine) {
                    int cut = word.offsetByCodePoints(0, perLine);
                    lines.add(line(word.substring(0, cut), text));
                    word = word.substring(cut);
                }
                line.append(word);
            }
            lines.add(line(line.toString(), text));
        }
        return lines;
    }

    private static Component line(String text, Component source) {
        // Each line takes only the root style of the source, unlike Minecraft, which keeps the
        // style of each styled part.
        return Component.literal(text).withStyle(source.getStyle());
    }
}
