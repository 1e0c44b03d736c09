// Stand-in for Minecraft's Element (class_364); Minecraft is a host that no registry serves here.
package net.minecraft;

/** Something on a screen that can take mouse and keyboard input. */
public interface class_364 {
    default boolean method_25402(double mouseX, double mouseY, int button) {
        return false;
    }

    default boolean method_25404(int keyCode, int scanCode, int modifiers) {
        return false;
    }

    default boolean method_25400(char chr, int modifiers) {
        return false;
    }

    default void method_25365(boolean focused) {
    }
}
