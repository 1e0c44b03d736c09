package fenlavia.ipleak;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import fenlavia.ipleak.config.ModConfig;
import fenlavia.ipleak.util.StreamingDetector;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;
import net.minecraft.class_339;

/** Shared by the tests: fresh settings, processes named like streaming software, the log output. */
public final class TestSupport {
    private static final List<Process> STARTED = new ArrayList<>();
    /**
     * Read when the class loads, before any useOs, so restoreOs brings back the real name.
     */
    private static final String REAL_OS = System.getProperty("os.name");

    public static Path configFile() {
        return FabricLoader.getInstance().getConfigDir().resolve("ipleak.json");
    }

    /** Forgets the loaded settings, so the next use reads the file again (or writes the defaults). */
    public static ModConfig reloadConfig() throws ReflectiveOperationException {
        Field instance = ModConfig.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Without this the detector could answer from a result found under the old settings.
        StreamingDetector.clearCache();
        return ModConfig.getInstance();
    }

    /** Starts from no settings file, as on the first run. */
    public static ModConfig freshConfig() throws Exception {
        Files.deleteIfExists(configFile());
        return reloadConfig();
    }

    /** Starts a copy of sleep under the given name, so that the process list shows that name. */
    public static void startProcess(String name) throws IOException {
        // Relative to the working directory; the copy is kept and reused by later runs.
        Path exe = Path.of("bin", name).toAbsolutePath();
        if (!Files.exists(exe)) {
            Files.createDirectories(exe.getParent());
            Files.copy(Path.of("/bin/sleep"), exe);
        }
        // 600 seconds outlives any test; stopProcesses ends it.
        STARTED.add(new ProcessBuilder(exe.toString(), "600").start());
    }

    public static void stopProcesses() throws InterruptedException {
        for (Process process : STARTED) {
            process.destroy();
            // Waiting lets the process leave the list before the next check.
            process.waitFor();
        }
        STARTED.clear();
    }

    /** The JDK's process launcher reads os.name as it loads, so it is loaded before the name changes. */
    public static void useOs(String name) throws ClassNotFoundException {
        Class.forName("java.lang.ProcessImpl");
        System.setProperty("os.name", name);
    }

    public static void restoreOs() {
        System.setProperty("os.name", REAL_OS);
    }

    /** Runs the action and returns what it wrote to standard error, where the log goes. */
    public static String captureLog(Runnable action) {
        PrintStream original = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setErr(new PrintStream(out, true));
        try {
            action.run();
        } finally {
            // Restored even if the action throws.
            System.setErr(original);
        }
        return out.toString();
    }

    /** The first widget of the current screen whose label starts with the given text. */
    public static class_339 widget(String label) {
        // First match in child order, so a short prefix like "Bypass Key" picks the first widget
        // whose label starts with it.
        return class_310.method_1551().field_1755.method_25396().stream()
                .filter(child -> child instanceof class_339 widget && widget.method_25369().getString().startsWith(label))
                .map(class_339.class::cast).findFirst().orElseThrow(() -> new AssertionError("No widget " + label));
    }

    /** Moves the mouse to the middle of the widget. */
    public static void hover(class_339 widget) {
        class_310 client = class_310.method_1551();
        // Integer halves: a widget at x 100, 150 wide, gives 175.
        client.mouseX = widget.method_46426() + widget.method_25368() / 2;
        client.mouseY = widget.method_46427() + widget.method_25364() / 2;
    }

    public static void click(String label) {
        hover(widget(label));
        class_310 client = class_310.method_1551();
        client.click(client.mouseX, client.mouseY);
    }

    /** The game draws without pause, so hover seen in one frame shows in the next: this returns the second. */
    public static String frame() {
        class_310.method_1551().render();
        return String.join("\n", class_310.method_1551().render().drawn);
    }
}
