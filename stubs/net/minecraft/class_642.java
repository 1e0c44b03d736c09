// Stand-in for Minecraft's ServerInfo (class_642); Minecraft is a host that no registry serves here.
package net.minecraft;

/** One entry of the server list: its name and address. */
public class class_642 {
    public String field_3752;
    public String field_3761;

    public class_642(String name, String address) {
        this.field_3752 = name;
        this.field_3761 = address;
    }
}
