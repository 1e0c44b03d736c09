// Stand-in for Fabric Loader's ModInitializer (no registry serves Fabric Loader here).
package net.fabricmc.api;

/** The "main" entrypoint type: the loader calls onInitialize once while the game starts. */
@FunctionalInterface
public interface ModInitializer {
    void onInitialize();
}
