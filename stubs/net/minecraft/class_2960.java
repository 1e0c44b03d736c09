// Stand-in for Minecraft's Identifier (class_2960); Minecraft is a host that no registry serves here.
package net.minecraft;

/** A namespaced resource name; the resource itself lives at assets/&lt;namespace&gt;/&lt;path&gt;. */
public record class_2960(String namespace, String path) {
    /**
     * Unvalidated here, unlike Minecraft.
     */
    public static class_2960 method_60655(String namespace, String path) {
        return new class_2960(namespace, path);
    }

    public String resourcePath() {
        return "assets/" + namespace + "/" + path;
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
