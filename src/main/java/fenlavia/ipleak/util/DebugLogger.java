package fenlavia.ipleak.util;

import fenlavia.ipleak.Noipleak;
import fenlavia.ipleak.config.ModConfig;

/**
 * Centralized debug logging utility.
 * Only logs when debug mode is enabled in config.
 */
public class DebugLogger {
    
    /**
     * Logs a debug message at INFO level if debug mode is enabled.
     */
    public static void debug(String message, Object... args) {
        // Each call reads the config, so toggling debug mode takes effect immediately.
        if (ModConfig.getInstance().isDebugMode()) {
            Noipleak.LOGGER.info("[DEBUG] " + String.format(message, args));
        }
    }
    
    /**
     * Logs a state change for debugging purposes.
     */
    public static void debugState(String method, Object... stateArgs) {
        if (ModConfig.getInstance().isDebugMode()) {
            // Arguments are read as name/value pairs, e.g. ("x", 1, "y", 2) gives "x=1, y=2".
            StringBuilder state = new StringBuilder("[DEBUG] " + method + " state: ");
            // An odd count throws ArrayIndexOutOfBoundsException on the last unpaired name.
            for (int i = 0; i < stateArgs.length; i += 2) {
                state.append(String.format("%s=%s", stateArgs[i], stateArgs[i + 1]));
                if (i < stateArgs.length - 2) {
                    state.append(", ");
                }
            }
            Noipleak.LOGGER.info(state.toString());
        }
    }
    
    /**
     * Checks if debug mode is currently enabled.
     */
    public static boolean isDebugEnabled() {
        return ModConfig.getInstance().isDebugMode();
    }
}
