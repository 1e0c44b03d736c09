/*
 * Each test deletes or rewrites ipleak.json in the config directory and makes ModConfig read it
 * again through TestSupport. It then checks either the file text or the loaded fields. Debug
 * logging is checked by capturing standard error before and after debugMode is set in the file.
 */
package fenlavia.ipleak.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;

import fenlavia.ipleak.TestSupport;
import fenlavia.ipleak.util.DebugLogger;

import org.junit.jupiter.api.Test;

/** Job 9: the settings file and the debug log. */
class ModConfigTest {
    @Test
    void firstUseWritesTheDefaultsAsPrettyJson() throws Exception {
        TestSupport.freshConfig();
        String written = Files.readString(TestSupport.configFile());
        // Checks the layout as well as the values: a key on its own line, indented by two spaces,
        // shows that the JSON is pretty-printed.
        assertTrue(written.contains("\n  \"bypassKey\": 341,"), written);
        JsonObject json = JsonParser.parseString(written).getAsJsonObject();
        assertTrue(json.get("enableStreamingDetection").getAsBoolean());
        assertTrue(json.get("showWarningMessage").getAsBoolean());
        assertFalse(json.get("debugMode").getAsBoolean());
        assertFalse(json.get("useCustomStreamingSoftware").getAsBoolean());
        assertEquals(10, json.getAsJsonArray("customStreamingSoftware").size());
    }

    @Test
    void existingFileIsReadAndMissingKeysKeepTheirDefaults() throws Exception {
        TestSupport.freshConfig();
        // Only two keys are written; enableStreamingDetection and the entry count must fall back
        // to their defaults.
        Files.writeString(TestSupport.configFile(), "{\"bypassKey\": 344, \"showWarningMessage\": false}");
        ModConfig config = TestSupport.reloadConfig();
        assertEquals(344, config.bypassKey);
        assertFalse(config.showWarningMessage);
        assertTrue(config.enableStreamingDetection);
        assertEquals(10, config.getMaxCustomEntries());
    }

    @Test
    void emptyOrMalformedFileIsReplacedByTheDefaults() throws Exception {
        TestSupport.freshConfig();
        // Covers both an empty file and a truncated object. Each must load the default 341 and be
        // rewritten on disk with the defaults, not left broken.
        for (String broken : new String[] {"", "{\"bypassKey\": 344,"}) {
            Files.writeString(TestSupport.configFile(), broken);
            assertEquals(341, TestSupport.reloadConfig().bypassKey);
            assertTrue(Files.readString(TestSupport.configFile()).contains("\"bypassKey\": 341"));
        }
    }

    @Test
    void keyNamesComeFromTheLanguageFileWithEnglishFallback() {
        assertEquals("Left Control", ModConfig.getLocalizedKeyName(341));
        assertEquals("A", ModConfig.getLocalizedKeyName(65));
    }

    @Test
    void debugLinesAreLoggedOnlyInDebugMode() throws Exception {
        TestSupport.freshConfig();
        // The defaults have debugMode off, so a debug call must produce no [DEBUG] line.
        assertFalse(TestSupport.captureLog(() -> DebugLogger.debug("probe %d", 7)).contains("[DEBUG]"));

        Files.writeString(TestSupport.configFile(), "{\"debugMode\": true}");
        TestSupport.reloadConfig();
        assertTrue(TestSupport.captureLog(() -> DebugLogger.debug("probe %d", 7)).contains("[DEBUG] probe 7"));
        // debugState is expected to print its name-value pairs as x=1, y=2 after the prefix m
        // state:.
        assertTrue(TestSupport.captureLog(() -> DebugLogger.debugState("m", "x", 1, "y", 2)).contains("[DEBUG] m state: x=1, y=2"));
    }
}
