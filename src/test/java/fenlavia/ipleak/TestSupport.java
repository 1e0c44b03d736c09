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

/** Shared by the tests: fresh settings, processes named like streaming software, the log output. */
public final class TestSupport {
    private static final List<Process> STARTED = new ArrayList<>();
    private static final String REAL_OS = System.getProperty("os.name");

    public static Path configFile() {
        return FabricLoader.getInstance().getConfigDir().resolve("ipleak.json");
    }

    /** Forgets the loaded settings, so the next use reads the file again (or writes the defaults). */
    public static ModConfig reloadConfig() throws ReflectiveOperationException {
        Field instance = ModConfig.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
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
        Path exe = Path.of("bin", name).toAbsolutePath();
        if (!Files.exists(exe)) {
            Files.createDirectories(exe.getParent());
            Files.copy(Path.of("/bin/sleep"), exe);
        }
        STARTED.add(new ProcessBuilder(exe.toString(), "600").start());
    }

    public static void stopProcesses() throws InterruptedException {
        for (Process process : STARTED) {
            process.destroy();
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
            System.setErr(original);
        }
        return out.toString();
    }
}
