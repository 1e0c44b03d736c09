// Stand-in for Minecraft's TextFieldWidget (class_342); Minecraft is a host that no registry serves here.
package net.minecraft;

import java.util.function.Consumer;

/** A one-line text box: typing and Backspace edit it while it is focused, editable and active. */
public class class_342 extends class_339 {
    private final class_327 textRenderer;
    private String text = "";
    private class_2561 placeholder;
    private Consumer<String> changedListener;
    private boolean editable = true;

    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
        this.textRenderer = textRenderer;
    }

    public void method_1852(String text) {
        this.text = text;
        if (changedListener != null) changedListener.accept(text);
    }

    public String method_1882() {
        return text;
    }

    public void method_47404(class_2561 placeholder) {
        this.placeholder = placeholder;
    }

    public void method_1863(Consumer<String> changedListener) {
        this.changedListener = changedListener;
    }

    public void method_1888(boolean editable) {
        this.editable = editable;
    }

    private boolean canEdit() {
        return field_22763 && field_22764 && editable && method_25370();
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        if (!canEdit()) return false;
        // Always appends at the end, with no cursor and no length cap, unlike the game, which
        // inserts at the cursor and by default stops at 32 characters.
        method_1852(text + chr);
        return true;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (!canEdit() || keyCode != 259 || text.isEmpty()) return false;
        method_1852(text.substring(0, text.length() - 1));
        return true;
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        int x = method_46426();
        int y = method_46427();
        context.method_25294(x - 1, y - 1, x + width + 1, y + height + 1, method_25370() ? 0xFFFFFFFF : 0xFFA0A0A0);
        context.method_25294(x, y, x + width, y + height, 0xFF000000);
        boolean empty = text.isEmpty() && placeholder != null;
        context.method_51433(textRenderer, empty ? placeholder.getString() : text, x + 4, y + (height - 8) / 2,
                empty || !editable ? 0x707070 : 0xE0E0E0, true);
    }

    @Override
    public String toString() {
        return super.toString() + " text=\"" + text + "\"";
    }
}
