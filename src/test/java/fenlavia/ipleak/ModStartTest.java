/*
 * Checks start-up in a single test. The first main entrypoint must be Noipleak, and calling every
 * main entrypoint must write the start message to standard error. Each mixin target class must
 * then carry its injected handlers, which are found by method name through reflection.
 */
package fenlavia.ipleak;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import fenlavia.ipleak.mixin.ScreenAccessor;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_420;
import net.minecraft.class_422;
import net.minecraft.class_437;
import net.minecraft.class_500;

import org.junit.jupiter.api.Test;

/** Job 1: the loader starts the mod from fabric.mod.json and applies its four mixins. */
class ModStartTest {
    /**
     * Mixin renames handler methods when it merges them into a target, so the name is matched as a
     * substring of the target's declared method names rather than compared for equality.
     */
    private static boolean hasHandler(Class<?> target, String handler) {
        return Arrays.stream(target.getDeclaredMethods()).map(Method::getName).anyMatch(name -> name.contains(handler));
    }

    @Test
    void mainEntrypointLogsAndMixinsAreApplied() {
        List<ModInitializer> mains = FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class);
        assertInstanceOf(Noipleak.class, mains.get(0));
        String log = TestSupport.captureLog(() -> mains.forEach(ModInitializer::onInitialize));
        assertTrue(log.contains("NoLeakIP initialized"), log);

        // class_437 can only be assigned to ScreenAccessor if the accessor mixin was applied to
        // it.
        assertTrue(ScreenAccessor.class.isAssignableFrom(class_437.class));
        assertTrue(hasHandler(class_500.class, "onInit") && hasHandler(class_500.class, "onTick")
                && hasHandler(class_500.class, "onRender") && hasHandler(class_500.class, "onRenderHead"));
        assertTrue(hasHandler(class_422.class, "onAdd"));
        assertTrue(hasHandler(class_420.class, "onConfirm"));
    }
}
