// Stand-in for Minecraft's DirectConnectScreen (class_420); Minecraft is a host that no registry serves here.
package net.minecraft;

import java.util.function.Consumer;

/** Asks for an address; Join writes it into the entry and reports true, Escape false. */
public class class_420 extends class_437 {
    private final Consumer<Boolean> callback;
    private final class_642 server;
    private class_342 addressField;

    public class_420(class_437 parent, Consumer<Boolean> callback, class_642 server) {
        super(class_2561.method_43470("Direct Connection"));
        this.callback = callback;
        this.server = server;
    }

    @Override
    protected void method_25426() {
        addressField = method_37063(new class_342(field_22793, field_22789 / 2 - 100, 116, 200, 20, class_2561.method_43471("addServer.enterIp")));
        // Join is always active; Minecraft disables it until the address parses.
        method_37063(class_4185.method_46430(class_2561.method_43471("selectServer.select"), button -> method_2167())
                .method_46434(field_22789 / 2 - 100, field_22790 / 4 + 96, 200, 20).method_46431());
    }

    private void method_2167() {
        server.field_3761 = addressField.method_1882();
        callback.accept(true);
    }

    @Override
    public void method_25419() {
        callback.accept(false);
    }
}
