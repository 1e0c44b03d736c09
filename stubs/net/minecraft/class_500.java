// Stand-in for Minecraft's MultiplayerScreen (class_500); Minecraft is a host that no registry serves here.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * The server list: clicking an entry selects it (field_3051); Direct Connect, Add Server and Edit
 * open their screens, whose confirm connects to, adds or updates an entry. No connection is made:
 * the address connected to is only recorded.
 */
public class class_500 extends class_437 {
    private static final int ROW_HEIGHT = 36;
    private final class_437 parent;
    /**
     * Held in memory only; Minecraft loads and saves the list in servers.dat.
     */
    public final List<class_642> servers = new ArrayList<>();
    private class_642 field_3051;
    public String connectedAddress;

    public class_500(class_437 parent) {
        super(class_2561.method_43470("Play Multiplayer"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        int y = field_22790 - 52;
        method_37063(class_4185.method_46430(class_2561.method_43471("selectServer.direct"), button -> {
            class_642 server = new class_642("Minecraft Server", "");
            field_22787.method_1507(new class_420(this, confirmed -> {
                if (confirmed) connectedAddress = server.field_3761;
                field_22787.method_1507(this);
            }, server));
        }).method_46434(field_22789 / 2 - 154, y, 100, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43471("selectServer.add"), button -> {
            class_642 server = new class_642("Minecraft Server", "");
            field_22787.method_1507(new class_422(this, confirmed -> {
                if (confirmed) servers.add(server);
                field_22787.method_1507(this);
            }, server));
        }).method_46434(field_22789 / 2 - 50, y, 100, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43471("selectServer.edit"), button -> {
            // Minecraft disables Edit with nothing selected; here the click is just ignored.
            if (field_3051 != null) field_22787.method_1507(new class_422(this, confirmed -> field_22787.method_1507(this), field_3051));
        }).method_46434(field_22789 / 2 + 54, y, 100, 20).method_46431());
    }

    // Declared here, as in the game, so that mixins on this screen have a tick to inject into.
    @Override
    public void method_25393() {
        super.method_25393();
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (super.method_25402(mouseX, mouseY, button)) return true;
        int row = (int) Math.floor((mouseY - 32) / ROW_HEIGHT);
        if (Math.abs(mouseX - field_22789 / 2.0) > 150 || row < 0 || row >= servers.size()) return false;
        field_3051 = servers.get(row);
        return true;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_27534(field_22793, field_22785, field_22789 / 2, 12, 0xFFFFFF);
        for (int i = 0; i < servers.size(); i++) {
            class_642 server = servers.get(i);
            int top = 32 + i * ROW_HEIGHT;
            if (server == field_3051) context.method_25294(field_22789 / 2 - 150, top, field_22789 / 2 + 150, top + ROW_HEIGHT - 4, 0xFF808080);
            context.method_51433(field_22793, server.field_3752, field_22789 / 2 - 146, top + 4, 0xFFFFFF, false);
            context.method_51433(field_22793, server.field_3761, field_22789 / 2 - 146, top + 16, 0x808080, false);
        }
        if (connectedAddress != null) {
            context.method_51433(field_22793, "Connected to " + connectedAddress, 4, field_22790 - 12, 0xFFFFFF, false);
        }
        super.method_25394(context, mouseX, mouseY, delta);
    }

    @Override
    public void method_25419() {
        field_22787.method_1507(parent);
    }
}
