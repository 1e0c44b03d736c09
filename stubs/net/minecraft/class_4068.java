// Stand-in for Minecraft's Drawable (class_4068); Minecraft is a host that no registry serves here.
package net.minecraft;

/** Something a screen draws each frame. */
public interface class_4068 {
    void method_25394(class_332 context, int mouseX, int mouseY, float delta);
}
