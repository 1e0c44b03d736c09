// Stand-in for Minecraft's Window (class_1041); Minecraft is a host that no registry serves here.
package net.minecraft;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWErrorCallback;

/** A real GLFW window without a GL context; screens are laid out at its size divided by the GUI scale. */
public class class_1041 {
    /**
     * GUI scale is fixed at 2 here; Minecraft takes it from its options.
     */
    private static final int GUI_SCALE = 2;
    private final long handle;
    private final int width;
    private final int height;

    public class_1041(int width, int height, String title) {
        this.width = width;
        this.height = height;
        GLFWErrorCallback.createPrint(System.err).set();
        if (!GLFW.glfwInit()) throw new IllegalStateException("GLFW cannot start: is there a display?");
        GLFW.glfwDefaultWindowHints();
        GLFW.glfwWindowHint(GLFW.GLFW_CLIENT_API, GLFW.GLFW_NO_API);
        handle = GLFW.glfwCreateWindow(width, height, title, 0, 0);
        if (handle == 0) throw new IllegalStateException("GLFW cannot create the window");
        GLFW.glfwFocusWindow(handle);
        GLFW.glfwPollEvents();
    }

    public long method_4490() {
        return handle;
    }

    public int method_4486() {
        return width / GUI_SCALE;
    }

    public int method_4502() {
        return height / GUI_SCALE;
    }

    /** Takes in the window's pending input events, as each frame does. */
    public void pollEvents() {
        GLFW.glfwPollEvents();
    }
}
