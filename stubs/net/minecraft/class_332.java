// Stand-in for Minecraft's DrawContext (class_332); Minecraft is a host that no registry serves here.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Records each fill, text and texture drawn, in order, so that a frame can be printed or inspected. */
public class class_332 {
    public final List<String> drawn = new ArrayList<>();

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        drawn.add(String.format("fill %d,%d to %d,%d #%08X", x1, y1, x2, y2, color));
    }

    public int method_51433(class_327 textRenderer, String text, int x, int y, int color, boolean shadow) {
        drawn.add(String.format("text \"%s\" at %d,%d #%06X", text, x, y, color & 0xFFFFFF));
        return x + textRenderer.method_1727(text);
    }

    public void method_27534(class_327 textRenderer, class_2561 text, int centerX, int y, int color) {
        String string = text.getString();
        method_51433(textRenderer, string, centerX - textRenderer.method_1727(string) / 2, y, color, true);
    }

    /** Draws a region of a texture scaled into a rectangle; a texture that does not exist cannot be drawn. */
    public void method_25293(class_2960 texture, int x, int y, int width, int height, float u, float v,
                             int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        // Minecraft draws its missing-texture pattern for an absent texture; this stub throws
        // instead.
        if (ClassLoader.getSystemResource(texture.resourcePath()) == null) {
            throw new IllegalArgumentException("Missing texture " + texture);
        }
        drawn.add(String.format("texture %s at %d,%d %dx%d from %dx%d of %dx%d", texture, x, y, width, height,
                regionWidth, regionHeight, textureWidth, textureHeight));
    }
}
