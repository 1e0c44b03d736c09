// Stand-in for Mod Menu's ModMenuApi (no registry serves Mod Menu here).
package com.terraformersmc.modmenu.api;

/** The "modmenu" entrypoint type; the stand-in game's modmenu command opens the screen its factory creates. */
public interface ModMenuApi {
    default ConfigScreenFactory<?> getModConfigScreenFactory() {
        return parent -> null;
    }
}
