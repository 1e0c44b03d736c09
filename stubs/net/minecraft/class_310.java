// Stand-in for Minecraft's MinecraftClient (class_310); Minecraft is a host that no registry serves here.
package net.minecraft;

/**
 * The client: one per JVM, made with its window on first use. It shows one screen at a time and
 * passes the mouse, keys and typed text to it; render draws a frame of the current screen.
 */
public class class_310 {
    private static class_310 instance;
    public final class_327 field_1772 = new class_327();
    private final class_1041 window = new class_1041(1708, 960, "Minecraft 1.21 (stand-in)");
    public class_437 field_1755;
    public int mouseX;
    public int mouseY;

    public static synchronized class_310 method_1551() {
        if (instance == null) instance = new class_310();
        return instance;
    }

    public class_1041 method_22683() {
        return window;
    }

    /**
     * A null screen stays null here; Minecraft opens the title screen when no world is loaded.
     */
    public void method_1507(class_437 screen) {
        field_1755 = screen;
        if (screen != null) screen.method_25423(this, window.method_4486(), window.method_4502());
    }

    /** One frame: takes in window events, then draws the current screen at the mouse. */
    public class_332 render() {
        window.pollEvents();
        class_332 context = new class_332();
        if (field_1755 != null) field_1755.method_25394(context, mouseX, mouseY, 0.0f);
        return context;
    }

    public void tick() {
        if (field_1755 != null) field_1755.method_25393();
    }

    public void click(int x, int y) {
        mouseX = x;
        mouseY = y;
        if (field_1755 != null) field_1755.method_25402(x, y, 0);
    }

    public void key(int keyCode) {
        if (field_1755 != null) field_1755.method_25404(keyCode, 0, 0);
    }

    public void type(String text) {
        if (field_1755 == null) return;
        for (char chr : text.toCharArray()) field_1755.method_25400(chr, 0);
    }
}
