/*
 * Each test starts from fresh settings and puts a plain parent screen named Mods on the client. It
 * then opens the screen built by the first modmenu entrypoint's factory on top of that parent.
 * Tests click widgets by the start of their labels, send key codes, and check either the saved
 * JSON or the live ModConfig. Leaving a screen is expected to return to its parent with the file
 * already written. Teardown stops any spawned process and restores os.name.
 */
package fenlavia.ipleak.gui;

import static fenlavia.ipleak.TestSupport.click;
import static fenlavia.ipleak.TestSupport.widget;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.nio.file.Files;

import fenlavia.ipleak.TestSupport;
import fenlavia.ipleak.config.ModConfig;
import fenlavia.ipleak.util.StreamingDetector;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_437;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs 7 and 8: the settings screens, opened through Mod Menu. */
class SettingsScreensTest {
    private final class_310 client = class_310.method_1551();
    private final class_437 parent = new class_437(class_2561.method_43470("Mods")) {
    };
    private ModConfig config;

    @BeforeEach
    void openThroughModMenu() throws Exception {
        config = TestSupport.freshConfig();
        client.method_1507(parent);
        ModMenuApi api = FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class).get(0);
        client.method_1507(api.getModConfigScreenFactory().create(parent));
    }

    @AfterEach
    void tearDown() throws InterruptedException {
        TestSupport.stopProcesses();
        TestSupport.restoreOs();
    }

    private static JsonObject saved() throws Exception {
        return JsonParser.parseString(Files.readString(TestSupport.configFile())).getAsJsonObject();
    }

    @Test
    void settingsAreChangedAndSavedOnEscape() throws Exception {
        click("Streaming Detection: ON");
        click("Warning Message: ON");
        // After the click the button's label becomes a prompt starting with >, and the next key
        // code becomes the new key; 344 is shown as Right Shift.
        click("Bypass Key: Left Control");
        assertEquals("> Press any key... <", widget(">").method_25369().getString());
        client.key(344);
        assertEquals("Bypass Key: Right Shift", widget("Bypass Key").method_25369().getString());

        // Key code 256 is the Escape of the test's name. It must close the screen back to the
        // parent, and the file must already hold all three changes.
        client.key(256);
        assertSame(parent, client.field_1755);
        JsonObject saved = saved();
        assertFalse(saved.get("enableStreamingDetection").getAsBoolean());
        assertFalse(saved.get("showWarningMessage").getAsBoolean());
        assertEquals(344, saved.get("bypassKey").getAsInt());
    }

    @Test
    void escapeWhileListeningKeepsTheKeyAndTheScreen() {
        click("Bypass Key");
        // The same key code while the button is listening is expected only to stop listening: the
        // screen, the label and the key 341 all stay unchanged.
        client.key(256);
        assertInstanceOf(ConfigScreen.class, client.field_1755);
        assertEquals("Bypass Key: Left Control", widget("Bypass Key").method_25369().getString());
        assertEquals(341, config.bypassKey);

        click("Done");
        assertSame(parent, client.field_1755);
    }

    @Test
    void customEntriesAreEditedSavedAndDetected() throws Exception {
        click("Custom Streaming Software");
        assertInstanceOf(CustomStreamingSoftwareScreen.class, client.field_1755);
        // While custom entries are off, the entry field takes no input, so the typed text never
        // reaches the config.
        click("Custom software entry 1");
        client.type("ignored");
        assertEquals("", config.getCustomStreamingSoftware(0));

        click("Use Custom Entries: OFF");
        click("Custom software entry 1");
        client.type("IpLeakCap.exe");
        click("Done");
        assertInstanceOf(ConfigScreen.class, client.field_1755);
        assertTrue(saved().get("useCustomStreamingSoftware").getAsBoolean());
        assertEquals("IpLeakCap.exe", saved().getAsJsonArray("customStreamingSoftware").get(0).getAsString());

        // The process is named ipleakcap while the entry reads IpLeakCap.exe. On a Windows system
        // name, detection is therefore expected to match regardless of case and the .exe suffix.
        TestSupport.startProcess("ipleakcap");
        TestSupport.useOs("Windows 10");
        // The cached status is cleared so the check sees the new entry and the new process.
        StreamingDetector.clearCache();
        assertTrue(StreamingDetector.checkStreamingStatusSync());
    }

    @Test
    void clearAllEmptiesTheEntriesAndResetAlsoSwitchesThemOff() throws Exception {
        config.useCustomStreamingSoftware = true;
        config.setCustomStreamingSoftware(3, "capture");
        click("Custom Streaming Software");
        // Clear All saves the emptied entries at once but leaves custom entries switched on, so
        // the fields stay enabled.
        click("Clear All");
        assertEquals("", saved().getAsJsonArray("customStreamingSoftware").get(3).getAsString());
        assertTrue(widget("Custom software entry 4").field_22763);

        config.setCustomStreamingSoftware(3, "capture");
        // Reset Defaults also empties the entries, but additionally switches custom entries off,
        // which disables the fields and relabels the toggle.
        click("Reset Defaults");
        assertFalse(saved().get("useCustomStreamingSoftware").getAsBoolean());
        assertEquals("", config.getCustomStreamingSoftware(3));
        assertFalse(widget("Custom software entry 4").field_22763);
        assertEquals("Use Custom Entries: OFF", widget("Use Custom").method_25369().getString());
    }
}
