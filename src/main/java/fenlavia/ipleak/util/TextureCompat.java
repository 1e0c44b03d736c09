package fenlavia.ipleak.util;

import net.minecraft.class_2960;
import net.minecraft.class_332;

/**
 * Draws a whole square texture scaled into a square of the given size, reporting whether it could
 * be drawn so the caller can fall back to its own drawing.
 */
public class TextureCompat {

    /**
     * Draws the full textureSize x textureSize texture into a size x size square at (x, y).
     */
    public static boolean draw(class_332 context, class_2960 texture, int x, int y, int size, int textureSize) {
        try {
            // u and v are 0 and the region is the whole texture, so a 64x64 image shrinks into a
            // 20x20 square.
            context.method_25293(texture, x, y, size, size, 0.0f, 0.0f, textureSize, textureSize, textureSize, textureSize);
            return true;
        } catch (Exception e) {
            // Any exception only gives false, after a debug line; the caller then draws its own
            // fallback.
            DebugLogger.debug("Texture %s could not be drawn: %s", texture, e.getMessage());
            return false;
        }
    }
}
