package fenlavia.ipleak.util;

import fenlavia.ipleak.config.ModConfig;

import net.minecraft.class_310;

import org.lwjgl.glfw.GLFW;

/**
 * Reads the physical key state directly, so holding the key works without a key binding event.
 */
public class KeyHandler {
    
    /**
     * Checks if the bypass key is pressed by querying GLFW with the game window handle.
     */
    public static boolean isBypassKeyPressed() {
        class_310 client = class_310.method_1551();
        // Before the window exists the bypass counts as not pressed, which leaves blocking in
        // force.
        if (client.method_22683() == null) return false;
        
        // Get the actual GLFW window handle
        long windowHandle = client.method_22683().method_4490();
        int bypassKey = ModConfig.getInstance().bypassKey;
        // bypassKey is passed straight to GLFW, so it must be a GLFW key code.
        return GLFW.glfwGetKey(windowHandle, bypassKey) == GLFW.GLFW_PRESS;
    }
}
