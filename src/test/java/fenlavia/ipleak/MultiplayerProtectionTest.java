/*
 * Every test works on one shared client and one class_500 screen holding a single server entry. A
 * process named obs64 and a Windows system name are set up once for the whole class, so detection
 * reports streaming unless a test switches it off in its fresh settings. Tests read the drawn
 * frame text, the buttons' field_22763 flags, and the screen's server list or connected address.
 * The bypass test presses the real Left Control key through xdotool, so it needs a display on
 * which that tool works.
 */
package fenlavia.ipleak;

import static fenlavia.ipleak.TestSupport.click;
import static fenlavia.ipleak.TestSupport.frame;
import static fenlavia.ipleak.TestSupport.hover;
import static fenlavia.ipleak.TestSupport.widget;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.function.BooleanSupplier;

import fenlavia.ipleak.config.ModConfig;
import fenlavia.ipleak.gui.widget.StreamingProtectionButton;
import fenlavia.ipleak.util.KeyHandler;
import fenlavia.ipleak.util.StreamingDetector;

import net.minecraft.class_310;
import net.minecraft.class_420;
import net.minecraft.class_422;
import net.minecraft.class_500;
import net.minecraft.class_642;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs 3 to 6: the multiplayer screen, the two confirms and the bypass key, with a streaming program running. */
class MultiplayerProtectionTest {
    private static class_310 client;
    private ModConfig config;
    private class_500 screen;

    /**
     * Runs before openScreen, which asserts that a synchronous check already sees the process, so
     * the process must be started here first.
     */
    @BeforeAll
    static void startStreaming() throws Exception {
        client = class_310.method_1551();
        TestSupport.startProcess("obs64");
        TestSupport.useOs("Windows 10");
    }

    @AfterAll
    static void stopStreaming() throws InterruptedException {
        TestSupport.stopProcesses();
        TestSupport.restoreOs();
    }

    /**
     * Each test gets default settings (detection and warning on) and a new screen with exactly one
     * entry, so the add tests can count from 1.
     */
    @BeforeEach
    void openScreen() throws Exception {
        config = TestSupport.freshConfig();
        assertTrue(StreamingDetector.checkStreamingStatusSync());
        screen = new class_500(null);
        screen.servers.add(new class_642("Home", "home.example.org"));
        client.method_1507(screen);
    }

    /**
     * Returns the first StreamingProtectionButton among the screen's children; orElseThrow fails
     * the test if there is none.
     */
    private StreamingProtectionButton icon() {
        return screen.method_25396().stream().filter(StreamingProtectionButton.class::isInstance)
                .map(StreamingProtectionButton.class::cast).findFirst().orElseThrow();
    }

    /**
     * Presses or releases Left Control at the system level; the assertion fails the test if
     * xdotool exits with any status other than 0.
     */
    private static void xdotool(String action) throws Exception {
        assertEquals(0, new ProcessBuilder("xdotool", action, "Control_L").inheritIO().start().waitFor());
    }

    /**
     * Renders a frame every 20 ms until the condition holds or 5 seconds pass, then asserts the
     * condition, so a key state that registers a few frames late still counts.
     */
    private static void awaitFrame(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            client.render();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    void streamingBlocksTheButtonsAndShowsTheWarningAndIcon() {
        hover(widget("selectServer.add"));
        String drawn = frame();
        assertFalse(widget("selectServer.add").field_22763);
        assertFalse(widget("selectServer.direct").field_22763);
        assertFalse(widget("selectServer.edit").field_22763);
        assertTrue(drawn.contains("text \"Streaming Protection\""), drawn);
        assertTrue(drawn.contains("\"Hold Left Control to bypass\""), drawn);
        assertTrue(drawn.contains("texture ipleak:textures/gui/streaming_active.png at 8,8 20x20"), drawn);

        // The icon is drawn at 8,8 with size 20x20, so the point 15,15 lies inside it and should
        // bring up its tooltip.
        client.mouseX = 15;
        client.mouseY = 15;
        assertTrue(frame().contains("\"Streaming protection active - hold Left Control to bypass\""));

        config.showWarningMessage = false;
        hover(widget("selectServer.direct"));
        assertFalse(frame().contains("Streaming Protection"));
    }

    @Test
    void withoutStreamingTheButtonsWorkAndEditNeedsASelection() {
        config.enableStreamingDetection = false;
        frame();
        assertTrue(widget("selectServer.add").field_22763);
        assertTrue(widget("selectServer.direct").field_22763);
        assertFalse(widget("selectServer.edit").field_22763);
        assertFalse(icon().field_22764);

        // Clicks at the horizontal centre, 40 pixels down, which is expected to land on the single
        // entry; the tick lets the screen update the edit button.
        client.click(screen.field_22789 / 2, 40);
        client.tick();
        assertTrue(widget("selectServer.edit").field_22763);
    }

    @Test
    void addServerConfirmDoesNothingWhileStreaming() {
        // Detection stays off while the add screen opens and the name is typed, and is switched on
        // only for the confirm click, so the block in the confirm handler is tested on its own.
        config.enableStreamingDetection = false;
        frame();
        click("selectServer.add");
        click("addServer.enterName");
        client.type("2");
        config.enableStreamingDetection = true;
        click("gui.done");
        // The confirm did nothing: the add screen is still current and the list still holds one
        // entry.
        assertInstanceOf(class_422.class, client.field_1755);
        assertEquals(1, screen.servers.size());

        config.enableStreamingDetection = false;
        click("gui.done");
        assertSame(screen, client.field_1755);
        // The typed 2 is expected to extend the field's existing text, so the new name reads
        // Minecraft Server2.
        assertEquals("Minecraft Server2", screen.servers.get(1).field_3752);
    }

    @Test
    void directConnectConfirmDoesNothingWhileStreaming() {
        config.enableStreamingDetection = false;
        frame();
        click("selectServer.direct");
        click("addServer.enterIp");
        client.type("play.example.org");
        config.enableStreamingDetection = true;
        click("selectServer.select");
        assertInstanceOf(class_420.class, client.field_1755);
        // A null address means no connection was attempted; after the second confirm it holds the
        // typed address.
        assertNull(screen.connectedAddress);

        config.enableStreamingDetection = false;
        click("selectServer.select");
        assertSame(screen, client.field_1755);
        assertEquals("play.example.org", screen.connectedAddress);
    }

    @Test
    void holdingTheBypassKeyLiftsTheBlock() throws Exception {
        // The finally block releases the key even if an assertion fails, so Left Control is not
        // left held for the rest of the run.
        try {
            xdotool("keydown");
            awaitFrame(KeyHandler::isBypassKeyPressed);
            assertTrue(frame().contains("texture ipleak:textures/gui/streaming_bypassed.png"));
            assertTrue(widget("selectServer.direct").field_22763);
            // With the key held, the add confirm goes through with nothing typed, and the list
            // grows from 1 to 2.
            click("selectServer.add");
            click("gui.done");
            assertEquals(2, screen.servers.size());
            click("selectServer.direct");
            click("selectServer.select");
            // No address was typed, so an empty string rather than null shows that the connect did
            // happen.
            assertEquals("", screen.connectedAddress);
        } finally {
            xdotool("keyup");
        }
        awaitFrame(() -> !KeyHandler.isBypassKeyPressed());
        frame();
        assertFalse(widget("selectServer.add").field_22763);
    }
}
