// Stand-in for Mod Menu's ConfigScreenFactory (no registry serves Mod Menu here).
package com.terraformersmc.modmenu.api;

import net.minecraft.class_437;

/** Builds a mod's settings screen over the screen it is opened from. */
@FunctionalInterface
public interface ConfigScreenFactory<S extends class_437> {
    S create(class_437 parent);
}
