// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.client.gui.components;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

// A one-line text field: typing inserts at the cursor, Backspace/Delete and the arrow keys edit it.
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursorPos;
    private boolean bordered = true;
    private boolean canLoseFocus = true;
    private boolean isEditable = true;
    private int textColor = 0xE0E0E0;
    private Component hint;
    private Consumer<String> responder;
    private Predicate<String> filter = Objects::nonNull;

    public EditBox(Font font, int width, int height, Component message) {
        this(font, 0, 0, width, height, message);
    }

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setFilter(Predicate<String> filter) {
        this.filter = filter;
    }

    public String getValue() {
        return this.value;
    }

    public void setValue(String text) {
        if (!this.filter.test(text)) return;
        this.value = text.length() > this.maxLength ? text.substring(0, this.maxLength) : text;
        this.cursorPos = this.value.length();
        this.onValueChange(this.value);
    }

    public void setMaxLength(int length) {
        this.maxLength = length;
        if (this.value.length() > length) {
            this.value = this.value.substring(0, length);
            this.onValueChange(this.value);
        }
        this.cursorPos = Math.min(this.cursorPos, this.value.length());
    }

    public int getMaxLength() {
        return this.maxLength;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    public void setCanLoseFocus(boolean canLoseFocus) {
        this.canLoseFocus = canLoseFocus;
    }

    public void setEditable(boolean editable) {
        this.isEditable = editable;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public int getCursorPosition() {
        return this.cursorPos;
    }

    public void moveCursorTo(int pos, boolean select) {
        // select is ignored and no selection is kept; in the game's box true extends the
        // highlighted range.
        this.cursorPos = Math.max(0, Math.min(this.value.length(), pos));
    }

    public void moveCursorToEnd(boolean select) {
        this.cursorPos = this.value.length();
    }

    public void insertText(String text) {
        StringBuilder allowed = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c >= ' ' && c != 127 && c != '\u00a7') allowed.append(c);
        }
        int room = this.maxLength - this.value.length();
        String inserted = allowed.length() > room ? allowed.substring(0, Math.max(0, room)) : allowed.toString();
        String next = this.value.substring(0, this.cursorPos) + inserted + this.value.substring(this.cursorPos);
        if (!this.filter.test(next)) return;
        this.value = next;
        this.cursorPos += inserted.length();
        this.onValueChange(this.value);
    }

    private void deleteChars(int count) {
        int from = Math.min(this.cursorPos, this.cursorPos + count);
        int to = Math.max(this.cursorPos, this.cursorPos + count);
        from = Math.max(0, from);
        to = Math.min(this.value.length(), to);
        if (from >= to) return;
        String next = this.value.substring(0, from) + this.value.substring(to);
        if (!this.filter.test(next)) return;
        this.value = next;
        this.cursorPos = from;
        this.onValueChange(this.value);
    }

    private void onValueChange(String text) {
        if (this.responder != null) this.responder.accept(text);
    }

    public boolean canConsumeInput() {
        return this.visible && this.isFocused() && this.isEditable;
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (!this.canConsumeInput()) return false;
        // Returns true even when insertText drops the character, such as a control character,
        // where the game's box returns false for characters not allowed in chat.
        this.insertText(Character.toString(codePoint));
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!this.canConsumeInput()) return false;
        // Only these six keys act; Ctrl shortcuts, Shift selection and word-wise moves, which the
        // game's box handles, fall to default and return false.
        switch (keyCode) {
            case GLFW.GLFW_KEY_BACKSPACE -> this.deleteChars(-1);
            case GLFW.GLFW_KEY_DELETE -> this.deleteChars(1);
            case GLFW.GLFW_KEY_LEFT -> this.moveCursorTo(this.cursorPos - 1, false);
            case GLFW.GLFW_KEY_RIGHT -> this.moveCursorTo(this.cursorPos + 1, false);
            case GLFW.GLFW_KEY_HOME -> this.moveCursorTo(0, false);
            case GLFW.GLFW_KEY_END -> this.moveCursorToEnd(false);
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        // Uses a fixed width per character and ignores horizontal scroll, where the game measures
        // the shown text with the font.
        int offset = (int) ((mouseX - this.getX() - (this.bordered ? 4 : 0)) / Font.CHAR_WIDTH);
        this.moveCursorTo(offset, false);
    }

    @Override
    public void setFocused(boolean focused) {
        if (this.canLoseFocus || focused) super.setFocused(focused);
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        output.add(NarratedElementType.TITLE, Component.translatable("gui.narrate.editBox", this.getMessage(), this.value));
    }
}
