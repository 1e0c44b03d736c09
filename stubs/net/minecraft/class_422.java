// Stand-in for Minecraft's AddServerScreen (class_422); Minecraft is a host that no registry serves here.
package net.minecraft;

import java.util.function.Consumer;

/** Edits a server entry's name and address; Done writes them into the entry and reports true, Escape false. */
public class class_422 extends class_437 {
    private final Consumer<Boolean> callback;
    private final class_642 server;
    private class_342 nameField;
    private class_342 addressField;

    public class_422(class_437 parent, Consumer<Boolean> callback, class_642 server) {
        super(class_2561.method_43470("Edit Server Info"));
        this.callback = callback;
        this.server = server;
    }

    @Override
    protected void method_25426() {
        nameField = method_37063(new class_342(field_22793, field_22789 / 2 - 100, 66, 200, 20, class_2561.method_43471("addServer.enterName")));
        nameField.method_1852(server.field_3752);
        addressField = method_37063(new class_342(field_22793, field_22789 / 2 - 100, 106, 200, 20, class_2561.method_43471("addServer.enterIp")));
        addressField.method_1852(server.field_3761);
        // Done is always active; Minecraft disables it for an invalid address or empty name.
        method_37063(class_4185.method_46430(class_2561.method_43471("gui.done"), button -> method_2172())
                .method_46434(field_22789 / 2 - 100, field_22790 / 4 + 114, 200, 20).method_46431());
    }

    private void method_2172() {
        server.field_3752 = nameField.method_1882();
        server.field_3761 = addressField.method_1882();
        callback.accept(true);
    }

    @Override
    public void method_25419() {
        callback.accept(false);
    }
}
