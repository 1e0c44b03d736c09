// Stand-in for Fabric Loader's launcher, run as a Java agent (no registry serves Fabric Loader here).
package net.fabricmc.loader.impl;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;

import net.fabricmc.loader.api.FabricLoader;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Bootstraps Mixin, adds the mixin configurations that each fabric.mod.json names, moves Mixin to
 * its DEFAULT phase and then runs every class the application loader defines through it. A class
 * that fails to transform stops the JVM, since the JVM itself would drop the error silently.
 */
public final class LoaderAgent {
    private static final ThreadLocal<Boolean> TRANSFORMING = ThreadLocal.withInitial(() -> false);

    public static void premain(String args, Instrumentation instrumentation) {
        MixinBootstrap.init();
        // The side is always CLIENT here; Fabric Loader takes it from the environment it launches.
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        for (JsonObject mod : FabricLoader.getInstance().getModDescriptions()) {
            if (mod.has("mixins")) {
                for (JsonElement config : mod.getAsJsonArray("mixins")) {
                    // An object entry, which Fabric Loader also accepts, fails in getAsString
                    // here.
                    Mixins.addConfiguration(config.getAsString());
                }
            }
        }
        MixinServiceStandIn.gotoPhase(MixinEnvironment.Phase.DEFAULT);
        IMixinTransformer transformer = MixinServiceStandIn.transformer();
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
                // Classes Mixin loads while it transforms are its own, never targets.
                if (loader != ClassLoader.getSystemClassLoader() || name == null || TRANSFORMING.get()) return null;
                TRANSFORMING.set(true);
                try {
                    String className = name.replace('/', '.');
                    return transformer.transformClassBytes(className, className, bytes);
                } catch (Throwable t) {
                    // Straight to the process's stderr: a test runner's buffered System.err would be lost.
                    PrintStream err = new PrintStream(new FileOutputStream(FileDescriptor.err), true);
                    err.println("Transforming " + name + " failed:");
                    t.printStackTrace(err);
                    Runtime.getRuntime().halt(1);
                    return null;
                } finally {
                    TRANSFORMING.set(false);
                }
            }
        });
    }
}
