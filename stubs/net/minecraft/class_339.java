// Stand-in for Minecraft's ClickableWidget (class_339); Minecraft is a host that no registry serves here.
package net.minecraft;

/**
 * The widget base: a rectangle with a message. Hover is taken from the mouse at each render,
 * whether or not the widget is active; a click reaches it only while it is active and visible.
 */
public abstract class class_339 implements class_4068, class_364, class_6379 {
    private final int x;
    private final int y;
    protected final int width;
    protected final int height;
    public boolean field_22763 = true;
    public boolean field_22764 = true;
    protected boolean hovered;
    private boolean focused;
    private class_2561 message;
    private class_7919 tooltip;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int method_46426() {
        return x;
    }

    public int method_46427() {
        return y;
    }

    public int method_25368() {
        return width;
    }

    public int method_25364() {
        return height;
    }

    public class_2561 method_25369() {
        return message;
    }

    public void method_25355(class_2561 message) {
        this.message = message;
    }

    public boolean method_49606() {
        return hovered;
    }

    /**
     * The tooltip is only stored here and never drawn, unlike the game, which shows it while the
     * widget is hovered.
     */
    public void method_47400(class_7919 tooltip) {
        this.tooltip = tooltip;
    }

    public boolean method_25370() {
        return focused;
    }

    @Override
    public void method_25365(boolean focused) {
        this.focused = focused;
    }

    private boolean contains(double mouseX, double mouseY) {
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        if (!field_22764) return;
        hovered = contains(mouseX, mouseY);
        method_48579(context, mouseX, mouseY, delta);
    }

    protected abstract void method_48579(class_332 context, int mouseX, int mouseY, float delta);

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (!field_22763 || !field_22764 || button != 0 || !contains(mouseX, mouseY)) return false;
        // The game also plays the button click sound before this call; this stub plays no sound.
        method_25348(mouseX, mouseY);
        return true;
    }

    public void method_25348(double mouseX, double mouseY) {
    }

    @Override
    public String toString() {
        return String.format("%s \"%s\" at %d,%d %dx%d active=%s visible=%s", getClass().getSimpleName(),
                message.getString(), x, y, width, height, field_22763, field_22764);
    }
}
