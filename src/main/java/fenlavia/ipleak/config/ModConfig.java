/*
 * Holds the mod's user settings as one lazily created instance that Gson saves to and reads from
 * ipleak.json in the Fabric config directory. It also carries static lookup data: key-code tables
 * for naming the bypass key, and per-OS lists of streaming process names. getInstance loads the
 * file once, and later reads use that in-memory object. Field changes only reach disk when save
 * runs, which setDebugMode does itself and the other setters leave to the caller. Key names fall
 * back in order from a translated string to a fixed English name, then the GLFW key name, then a
 * generic "Key N" label.
 */
package fenlavia.ipleak.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;

import org.lwjgl.glfw.GLFW;

public class ModConfig {
    //region Configuration Fields
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Resolved once when the class is first loaded, so the file name is fixed for the whole
     * session.
     */
    private static final Path CONFIG_PATH = FabricLoader.getInstance().getConfigDir().resolve("ipleak.json");
    /**
     * Stays null until the first getInstance call; nothing in this class resets it, so later edits
     * to the file on disk are not reread.
     */
    private static ModConfig instance;

    /**
     * Gson serializes the non-static fields of this class by their Java names, so renaming a
     * public field changes the JSON key, and a value saved under the old key will no longer load;
     * the static tables and lists are never written.
     */
    public boolean enableStreamingDetection = true;
    /**
     * Stored as a raw key code, e.g. the default left-control code, which appears in KEY_NAMES as
     * 341 "Left Ctrl"; a code missing from KEY_NAMES still works but displays as "Unknown Key" or
     * a GLFW name.
     */
    public int bypassKey = GLFW.GLFW_KEY_LEFT_CONTROL;
    public boolean showWarningMessage = true;
    public boolean debugMode = false;
    //endregion

    //region Static Data Fields
    // Windows streaming software
    private static final String[] WINDOWS_STREAMING_SOFTWARE = {
            "obs64.exe", "obs32.exe", "obs.exe",
            "XSplit.Core.exe", "XSplit.Broadcaster.exe",
            "streamlabs obs.exe", "streamlabs.exe",
            "bandicam.exe", "bdcam.exe",
            "action.exe", "mirillis.exe",
            "wirecast.exe",
            "xsplit gamecaster.exe",
            "elgato game capture.exe",
            "4KCaptureUtility.exe",
            "Game Capture HD.exe",
            "manycam.exe",
            "PRISMLiveStudio.exe"
    };

    // macOS streaming software
    private static final String[] MACOS_STREAMING_SOFTWARE = {
            "obs", "OBS Studio",
            "Streamlabs OBS", "Streamlabs Desktop",
            "Wirecast",
            "CamTwist",
            "ScreenFlow",
            "Camtasia",
            "QuickTime Player",
            "Elgato Game Capture",
            "ManyCam",
            "CamTwist Studio"
    };

    // Custom user-added streaming software (separate from defaults) - 10 slots
    public String[] customStreamingSoftware = new String[10];
    /**
     * Gates whether the customStreamingSoftware slots are merged by getStreamingSoftware; the
     * slots themselves are serialized, and because Gson builds the array from the file, its length
     * after load matches the file rather than always 10, and unset slots stay null.
     */
    public boolean useCustomStreamingSoftware = false;

    /**
     * English display names keyed by GLFW key code; its key set is also the list of choices
     * offered through getAllAvailableKeys and getAvailableKeyIds.
     */
    private static final Map<Integer, String> KEY_NAMES = new HashMap<>();
    /**
     * Filled in step with KEY_NAMES, so every code here also has an English fallback name.
     */
    private static final Map<Integer, String> KEY_TRANSLATION_KEYS = new HashMap<>();

    static {
        // Control keys
        KEY_NAMES.put(341, "Left Ctrl");
        // Modifier, navigation and lock keys use the mod's own key.ipleak.* translation keys,
        // while F-keys, digits, letters and numpad keys use key.keyboard.* keys; if a lookup comes
        // back unchanged, getLocalizedKeyName uses the English name instead.
        KEY_TRANSLATION_KEYS.put(341, "key.ipleak.left_ctrl");
        KEY_NAMES.put(345, "Right Ctrl");
        KEY_TRANSLATION_KEYS.put(345, "key.ipleak.right_ctrl");

        // Alt keys
        KEY_NAMES.put(342, "Left Alt");
        KEY_TRANSLATION_KEYS.put(342, "key.ipleak.left_alt");
        KEY_NAMES.put(346, "Right Alt");
        KEY_TRANSLATION_KEYS.put(346, "key.ipleak.right_alt");

        // Shift keys
        KEY_NAMES.put(340, "Left Shift");
        KEY_TRANSLATION_KEYS.put(340, "key.ipleak.left_shift");
        KEY_NAMES.put(344, "Right Shift");
        KEY_TRANSLATION_KEYS.put(344, "key.ipleak.right_shift");

        // Function keys
        KEY_NAMES.put(290, "F1");
        KEY_TRANSLATION_KEYS.put(290, "key.keyboard.f1");
        KEY_NAMES.put(291, "F2");
        KEY_TRANSLATION_KEYS.put(291, "key.keyboard.f2");
        KEY_NAMES.put(292, "F3");
        KEY_TRANSLATION_KEYS.put(292, "key.keyboard.f3");
        KEY_NAMES.put(293, "F4");
        KEY_TRANSLATION_KEYS.put(293, "key.keyboard.f4");
        KEY_NAMES.put(294, "F5");
        KEY_TRANSLATION_KEYS.put(294, "key.keyboard.f5");
        KEY_NAMES.put(295, "F6");
        KEY_TRANSLATION_KEYS.put(295, "key.keyboard.f6");
        KEY_NAMES.put(296, "F7");
        KEY_TRANSLATION_KEYS.put(296, "key.keyboard.f7");
        KEY_NAMES.put(297, "F8");
        KEY_TRANSLATION_KEYS.put(297, "key.keyboard.f8");
        KEY_NAMES.put(298, "F9");
        KEY_TRANSLATION_KEYS.put(298, "key.keyboard.f9");
        KEY_NAMES.put(299, "F10");
        KEY_TRANSLATION_KEYS.put(299, "key.keyboard.f10");
        KEY_NAMES.put(300, "F11");
        KEY_TRANSLATION_KEYS.put(300, "key.keyboard.f11");
        KEY_NAMES.put(301, "F12");
        KEY_TRANSLATION_KEYS.put(301, "key.keyboard.f12");

        // Number keys
        KEY_NAMES.put(49, "1");
        KEY_TRANSLATION_KEYS.put(49, "key.keyboard.1");
        KEY_NAMES.put(50, "2");
        KEY_TRANSLATION_KEYS.put(50, "key.keyboard.2");
        KEY_NAMES.put(51, "3");
        KEY_TRANSLATION_KEYS.put(51, "key.keyboard.3");
        KEY_NAMES.put(52, "4");
        KEY_TRANSLATION_KEYS.put(52, "key.keyboard.4");
        KEY_NAMES.put(53, "5");
        KEY_TRANSLATION_KEYS.put(53, "key.keyboard.5");
        KEY_NAMES.put(54, "6");
        KEY_TRANSLATION_KEYS.put(54, "key.keyboard.6");
        KEY_NAMES.put(55, "7");
        KEY_TRANSLATION_KEYS.put(55, "key.keyboard.7");
        KEY_NAMES.put(56, "8");
        KEY_TRANSLATION_KEYS.put(56, "key.keyboard.8");
        KEY_NAMES.put(57, "9");
        KEY_TRANSLATION_KEYS.put(57, "key.keyboard.9");
        KEY_NAMES.put(48, "0");
        KEY_TRANSLATION_KEYS.put(48, "key.keyboard.0");

        // Letter keys
        KEY_NAMES.put(65, "A");
        KEY_TRANSLATION_KEYS.put(65, "key.keyboard.a");
        KEY_NAMES.put(66, "B");
        KEY_TRANSLATION_KEYS.put(66, "key.keyboard.b");
        KEY_NAMES.put(67, "C");
        KEY_TRANSLATION_KEYS.put(67, "key.keyboard.c");
        KEY_NAMES.put(68, "D");
        KEY_TRANSLATION_KEYS.put(68, "key.keyboard.d");
        KEY_NAMES.put(69, "E");
        KEY_TRANSLATION_KEYS.put(69, "key.keyboard.e");
        KEY_NAMES.put(70, "F");
        KEY_TRANSLATION_KEYS.put(70, "key.keyboard.f");
        KEY_NAMES.put(71, "G");
        KEY_TRANSLATION_KEYS.put(71, "key.keyboard.g");
        KEY_NAMES.put(72, "H");
        KEY_TRANSLATION_KEYS.put(72, "key.keyboard.h");
        KEY_NAMES.put(73, "I");
        KEY_TRANSLATION_KEYS.put(73, "key.keyboard.i");
        KEY_NAMES.put(74, "J");
        KEY_TRANSLATION_KEYS.put(74, "key.keyboard.j");
        KEY_NAMES.put(75, "K");
        KEY_TRANSLATION_KEYS.put(75, "key.keyboard.k");
        KEY_NAMES.put(76, "L");
        KEY_TRANSLATION_KEYS.put(76, "key.keyboard.l");
        KEY_NAMES.put(77, "M");
        KEY_TRANSLATION_KEYS.put(77, "key.keyboard.m");
        KEY_NAMES.put(78, "N");
        KEY_TRANSLATION_KEYS.put(78, "key.keyboard.n");
        KEY_NAMES.put(79, "O");
        KEY_TRANSLATION_KEYS.put(79, "key.keyboard.o");
        KEY_NAMES.put(80, "P");
        KEY_TRANSLATION_KEYS.put(80, "key.keyboard.p");
        KEY_NAMES.put(81, "Q");
        KEY_TRANSLATION_KEYS.put(81, "key.keyboard.q");
        KEY_NAMES.put(82, "R");
        KEY_TRANSLATION_KEYS.put(82, "key.keyboard.r");
        KEY_NAMES.put(83, "S");
        KEY_TRANSLATION_KEYS.put(83, "key.keyboard.s");
        KEY_NAMES.put(84, "T");
        KEY_TRANSLATION_KEYS.put(84, "key.keyboard.t");
        KEY_NAMES.put(85, "U");
        KEY_TRANSLATION_KEYS.put(85, "key.keyboard.u");
        KEY_NAMES.put(86, "V");
        KEY_TRANSLATION_KEYS.put(86, "key.keyboard.v");
        KEY_NAMES.put(87, "W");
        KEY_TRANSLATION_KEYS.put(87, "key.keyboard.w");
        KEY_NAMES.put(88, "X");
        KEY_TRANSLATION_KEYS.put(88, "key.keyboard.x");
        KEY_NAMES.put(89, "Y");
        KEY_TRANSLATION_KEYS.put(89, "key.keyboard.y");
        KEY_NAMES.put(90, "Z");
        KEY_TRANSLATION_KEYS.put(90, "key.keyboard.z");

        // Special keys
        KEY_NAMES.put(32, "Space");
        KEY_TRANSLATION_KEYS.put(32, "key.ipleak.space");
        KEY_NAMES.put(257, "Enter");
        KEY_TRANSLATION_KEYS.put(257, "key.ipleak.enter");
        KEY_NAMES.put(258, "Tab");
        KEY_TRANSLATION_KEYS.put(258, "key.ipleak.tab");
        KEY_NAMES.put(259, "Backspace");
        KEY_TRANSLATION_KEYS.put(259, "key.ipleak.backspace");
        KEY_NAMES.put(260, "Insert");
        KEY_TRANSLATION_KEYS.put(260, "key.ipleak.insert");
        KEY_NAMES.put(261, "Delete");
        KEY_TRANSLATION_KEYS.put(261, "key.ipleak.delete");
        KEY_NAMES.put(262, "Right Arrow");
        KEY_TRANSLATION_KEYS.put(262, "key.ipleak.right_arrow");
        KEY_NAMES.put(263, "Left Arrow");
        KEY_TRANSLATION_KEYS.put(263, "key.ipleak.left_arrow");
        KEY_NAMES.put(264, "Down Arrow");
        KEY_TRANSLATION_KEYS.put(264, "key.ipleak.down_arrow");
        KEY_NAMES.put(265, "Up Arrow");
        KEY_TRANSLATION_KEYS.put(265, "key.ipleak.up_arrow");
        KEY_NAMES.put(266, "Page Up");
        KEY_TRANSLATION_KEYS.put(266, "key.ipleak.page_up");
        KEY_NAMES.put(267, "Page Down");
        KEY_TRANSLATION_KEYS.put(267, "key.ipleak.page_down");
        KEY_NAMES.put(268, "Home");
        KEY_TRANSLATION_KEYS.put(268, "key.ipleak.home");
        KEY_NAMES.put(269, "End");
        KEY_TRANSLATION_KEYS.put(269, "key.ipleak.end");
        KEY_NAMES.put(280, "Caps Lock");
        KEY_TRANSLATION_KEYS.put(280, "key.ipleak.caps_lock");
        KEY_NAMES.put(281, "Scroll Lock");
        KEY_TRANSLATION_KEYS.put(281, "key.ipleak.scroll_lock");
        KEY_NAMES.put(282, "Num Lock");
        KEY_TRANSLATION_KEYS.put(282, "key.ipleak.num_lock");
        KEY_NAMES.put(283, "Print Screen");
        KEY_TRANSLATION_KEYS.put(283, "key.ipleak.print_screen");
        KEY_NAMES.put(284, "Pause");
        KEY_TRANSLATION_KEYS.put(284, "key.ipleak.pause");

        // Numpad keys
        KEY_NAMES.put(320, "Numpad 0");
        KEY_TRANSLATION_KEYS.put(320, "key.keyboard.keypad.0");
        KEY_NAMES.put(321, "Numpad 1");
        KEY_TRANSLATION_KEYS.put(321, "key.keyboard.keypad.1");
        KEY_NAMES.put(322, "Numpad 2");
        KEY_TRANSLATION_KEYS.put(322, "key.keyboard.keypad.2");
        KEY_NAMES.put(323, "Numpad 3");
        KEY_TRANSLATION_KEYS.put(323, "key.keyboard.keypad.3");
        KEY_NAMES.put(324, "Numpad 4");
        KEY_TRANSLATION_KEYS.put(324, "key.keyboard.keypad.4");
        KEY_NAMES.put(325, "Numpad 5");
        KEY_TRANSLATION_KEYS.put(325, "key.keyboard.keypad.5");
        KEY_NAMES.put(326, "Numpad 6");
        KEY_TRANSLATION_KEYS.put(326, "key.keyboard.keypad.6");
        KEY_NAMES.put(327, "Numpad 7");
        KEY_TRANSLATION_KEYS.put(327, "key.keyboard.keypad.7");
        KEY_NAMES.put(328, "Numpad 8");
        KEY_TRANSLATION_KEYS.put(328, "key.keyboard.keypad.8");
        KEY_NAMES.put(329, "Numpad 9");
        KEY_TRANSLATION_KEYS.put(329, "key.keyboard.keypad.9");
    }
    //endregion

    //region Key Translation Methods
    public static Map<Integer, String> getKeyTranslationKeys() {
        // Returns the live static map, not a copy, so a caller that modifies it changes key
        // lookups for the whole process.
        return KEY_TRANSLATION_KEYS;
    }

    /**
     * The first call may touch disk twice, reading the file and, when that yields nothing usable,
     * writing fresh defaults.
     */
    public static ModConfig getInstance() {
        if (instance == null) {
            instance = load();
        }
        return instance;
    }

    /**
     * A missing, empty or malformed file and a read error all fall through to fresh defaults,
     * which are then written back, so a broken file gets replaced on the next successful save.
     */
    private static ModConfig load() {
        try {
            if (Files.exists(CONFIG_PATH)) {
                String json = Files.readString(CONFIG_PATH);
                // Gson bypasses field initializers only for fields absent from the JSON when no
                // no-arg constructor runs; here the default constructor exists, so keys missing
                // from an older file keep their declared defaults. An empty file makes fromJson
                // return null.
                ModConfig loaded = GSON.fromJson(json, ModConfig.class);
                if (loaded != null) return loaded;
            }
        } catch (IOException | JsonParseException e) {
            // Failures go to standard error rather than LOGGER, then execution continues to the
            // default-config path below.
            System.err.println("Failed to load config: " + e.getMessage());
        }

        ModConfig config = new ModConfig();
        config.save();
        return config;
    }

    public void save() {
        try {
            // Makes sure the parent directory exists before writing; this does nothing when it is
            // already there.
            Files.createDirectories(CONFIG_PATH.getParent());
            // Replaces the whole file with the current field values, so any unsaved change to
            // another field is written as well.
            Files.writeString(CONFIG_PATH, GSON.toJson(this));
        } catch (IOException e) {
            // A failed write is only printed; the in-memory settings stay as they are and the
            // caller is not told.
            System.err.println("Failed to save config: " + e.getMessage());
        }
    }

    public String getBypassKeyName() {
        // English-only lookup: 341 gives "Left Ctrl", and a code outside the table gives "Unknown
        // Key" without trying GLFW.
        return KEY_NAMES.getOrDefault(bypassKey, "Unknown Key");
    }

    public String getLocalizedBypassKeyName() {
        return getLocalizedKeyName(bypassKey);
    }

    /**
     * Example: 65 first builds text from "key.keyboard.a"; if that string comes back unchanged as
     * "key.keyboard.a", it counts as untranslated and "A" from KEY_NAMES is returned. A code in
     * neither map goes to GLFW.
     */
    public static String getLocalizedKeyName(int keyCode) {
        String translationKey = KEY_TRANSLATION_KEYS.get(keyCode);
        if (translationKey != null) {
            try {
                String localized = class_2561.method_43471(translationKey).getString();
                // A result equal to the translation key means no translation was found, so it is
                // not shown to the user.
                if (localized != null && !localized.equals(translationKey)) {
                    return localized;
                }
            } catch (Exception e) {
                // Fallback to hardcoded name if translation fails
            }
        }
        String localized = KEY_NAMES.get(keyCode);
        if (localized != null) {
            return localized;
        }
        // Only reached for codes outside both tables; the name GLFW returns is uppercased for
        // display.
        String glfwName = GLFW.glfwGetKeyName(keyCode, 0);
        // When GLFW has no name for the key, the result is a label built from the number, e.g.
        // code 59 gives "Key 59".
        return glfwName != null ? glfwName.toUpperCase() : "Key " + keyCode;
    }

    public static Map<Integer, String> getAllAvailableKeys() {
        // A copy, so callers may edit it freely; iteration follows HashMap order, not key-code
        // order.
        return new HashMap<>(KEY_NAMES);
    }

    public static int[] getAvailableKeyIds() {
        // The array order follows HashMap iteration, not numeric order, and it holds one entry per
        // KEY_NAMES key.
        return KEY_NAMES.keySet().stream().mapToInt(Integer::intValue).toArray();
    }
    //endregion

    //region Streaming Software Detection
    // Returns the list of streaming software based on the operating system
    public String[] getStreamingSoftware() {
        // The OS is read again on every call rather than cached.
        String os = System.getProperty("os.name").toLowerCase();
        String[] platformSpecificSoftware;

        // An os.name containing neither "win" nor "mac" returns an empty array before the custom
        // merge, so custom entries never apply on those systems.
        if (os.contains("win")) {
            platformSpecificSoftware = WINDOWS_STREAMING_SOFTWARE;
        } else if (os.contains("mac")) {
            platformSpecificSoftware = MACOS_STREAMING_SOFTWARE;
        } else {
            // For Linux or other OS, return empty array
            return new String[0];
        }

        // If custom software is enabled, combine platform defaults with custom entries
        if (useCustomStreamingSoftware) {
            // Example on Windows with the 18 defaults and slots {"foo.exe", null, "  "}: the null
            // and blank slots are filtered out, giving 19 names; kept entries are not trimmed or
            // de-duplicated.
            return Stream.concat(
                    Arrays.stream(platformSpecificSoftware),
                    Arrays.stream(customStreamingSoftware)
                            .filter(s -> s != null && !s.trim().isEmpty())
            ).toArray(String[]::new);
        }

        // Returns the shared static array itself, so a caller writing into it would change the
        // defaults for the rest of the process; getDefaultStreamingSoftware hands out clones
        // instead.
        return platformSpecificSoftware;
    }

    // Returns the default platform-specific streaming software list
    public String[] getDefaultStreamingSoftware() {
        String os = System.getProperty("os.name").toLowerCase();
        if (os.contains("win")) {
            // Cloned so callers can edit the result without changing the shared default list.
            return WINDOWS_STREAMING_SOFTWARE.clone();
        } else if (os.contains("mac")) {
            return MACOS_STREAMING_SOFTWARE.clone();
        }
        return new String[0];
    }
    //endregion

    //region Custom Streaming Software Management
    // Custom streaming software management methods
    public void setCustomStreamingSoftware(int index, String software) {
        // An index outside the array is silently ignored, and nothing is saved; the caller must
        // call save to persist.
        if (index >= 0 && index < customStreamingSoftware.length) {
            customStreamingSoftware[index] = software;
        }
    }

    public String getCustomStreamingSoftware(int index) {
        if (index >= 0 && index < customStreamingSoftware.length) {
            // Empty and null slots both read as "", so callers cannot tell an unset slot from a
            // cleared one.
            return customStreamingSoftware[index] != null ? customStreamingSoftware[index] : "";
        }
        return "";
    }

    public int getMaxCustomEntries() {
        // Reflects the array's actual length, which after loading follows the file rather than a
        // fixed count.
        return customStreamingSoftware.length;
    }
    //endregion

    //region Debug Mode Methods
    // Get debug mode setting
    public boolean isDebugMode() {
        return debugMode;
    }

    // Set debug mode setting and save automatically
    public void setDebugMode(boolean enabled) {
        this.debugMode = enabled;
        // Unlike the other fields, this setting is written to disk at once, which also persists
        // any pending changes to other fields.
        save();
    }
    //endregion
}
