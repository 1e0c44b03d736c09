// Stand-in for Minecraft's Selectable (class_6379); Minecraft is a host that no registry serves here.
package net.minecraft;

/** Marks a widget that narration and keyboard navigation can select. */
public interface class_6379 {
}
