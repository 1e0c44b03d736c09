// Stand-in for Minecraft's TextRenderer (class_327); Minecraft is a host that no registry serves here.
package net.minecraft;

/** Measures text with a fixed glyph width of 6 pixels. */
public class class_327 {
    public int method_1727(String text) {
        // Real glyph widths vary.
        return text.length() * 6;
    }
}
