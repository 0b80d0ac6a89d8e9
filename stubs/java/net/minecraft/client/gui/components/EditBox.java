// Stand-in for Minecraft's EditBox: a one-line text field that takes typed text while focused.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursor;
    private boolean bordered = true;
    private int textColor = 0xFFE0E0E0;
    private Component hint;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() {
        return value;
    }

    /** Replaces the text (cut to the max length), puts the cursor at its end and tells the responder. */
    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = value.length();
        onValueChange();
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) setValue(value);
    }

    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    /** Inserts text at the cursor, as much as the max length leaves room for. */
    public void insertText(String text) {
        int room = maxLength - value.length();
        if (room <= 0) return;
        if (text.length() > room) text = text.substring(0, room);
        // There is no selection to overwrite and no character filtering, unlike Minecraft's
        // EditBox, which replaces the selected text and strips characters not allowed in chat.
        value = value.substring(0, cursor) + text + value.substring(cursor);
        cursor += text.length();
        onValueChange();
    }

    private void onValueChange() {
        if (responder != null) responder.accept(value);
    }

    private boolean canConsumeInput() {
        return visible && active && isFocused();
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (!canConsumeInput()) return false;
        int codepoint = event.codepoint();
        if (Character.isISOControl(codepoint) || codepoint == '\u00a7') return false;
        insertText(Character.toString(codepoint));
        return true;
    }

    /** Backspace and Delete remove a character; the arrows, Home and End move the cursor. */
    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!canConsumeInput()) return false;
        // Only these six keys are handled, while Minecraft's EditBox also takes Ctrl shortcuts for
        // select-all, copy, cut and paste, Shift selection and word-wise moves.
        switch (event.key()) {
            case GLFW.GLFW_KEY_BACKSPACE -> {
                if (cursor > 0) {
                    value = value.substring(0, cursor - 1) + value.substring(cursor);
                    cursor--;
                    onValueChange();
                }
            }
            case GLFW.GLFW_KEY_DELETE -> {
                if (cursor < value.length()) {
                    value = value.substring(0, cursor) + value.substring(cursor + 1);
                    onValueChange();
                }
            }
            case GLFW.GLFW_KEY_LEFT -> cursor = Math.max(0, cursor - 1);
            case GLFW.GLFW_KEY_RIGHT -> cursor = Math.min(value.length(), cursor + 1);
            case GLFW.GLFW_KEY_HOME -> cursor = 0;
            case GLFW.GLFW_KEY_END -> cursor = value.length();
            default -> {
                return false;
            }
        }
        return true;
    }

    /** A click puts the cursor at the character under the mouse. */
    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        // The column counts from the first character of the value and ignores horizontal
        // scrolling, unlike Minecraft, which adds the scrolled display offset.
        int chars = (int) ((event.x() - textX()) / Font.CHAR_WIDTH);
        cursor = Math.max(0, Math.min(value.length(), chars));
    }

    private int textX() {
        return bordered ? getX() + 4 : getX();
    }

    /** Draws the part of the text that fits and shows the cursor, or the hint while empty and unfocused. */
    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        if (bordered) graphics.fill(getX(), getY(), getX() + getWidth(), getY() + getHeight(), 0xFF000000);
        int textY = bordered ? getY() + (getHeight() - 8) / 2 : getY();
        int innerWidth = bordered ? getWidth() - 8 : getWidth();
        if (value.isEmpty() && hint != null && !isFocused()) {
            graphics.text(font, font.plainSubstrByWidth(hint.getString(), innerWidth), textX(), textY, 0xFF707070, true);
            return;
        }
        int start = 0;
        while (start < cursor && font.width(value.substring(start, cursor)) > innerWidth) start++;
        graphics.text(font, font.plainSubstrByWidth(value.substring(start), innerWidth), textX(), textY, textColor, true);
    }
}
