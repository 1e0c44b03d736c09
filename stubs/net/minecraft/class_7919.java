// Stand-in for Minecraft's Tooltip (class_7919); Minecraft is a host that no registry serves here.
package net.minecraft;

/** The text a widget shows while hovered. */
public record class_7919(class_2561 text) {
    public static class_7919 method_47407(class_2561 text) {
        return new class_7919(text);
    }
}
