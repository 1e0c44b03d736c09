// Stand-in for Minecraft's PressableWidget (class_4264); Minecraft is a host that no registry serves here.
package net.minecraft;

/** A widget drawn as a button, pressed by a click. */
public abstract class class_4264 extends class_339 {
    protected class_4264(int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
    }

    public abstract void method_25306();

    @Override
    public void method_25348(double mouseX, double mouseY) {
        method_25306();
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        int x = method_46426();
        int y = method_46427();
        // Flat fills stand in for Minecraft's button sprites.
        context.method_25294(x, y, x + width, y + height, field_22763 ? (hovered ? 0xFFFFFFFF : 0xFF000000) : 0xFF202020);
        context.method_25294(x + 1, y + 1, x + width - 1, y + height - 1, field_22763 ? 0xFF6F6F6F : 0xFF2B2B2B);
        context.method_27534(class_310.method_1551().field_1772, method_25369(), x + width / 2, y + (height - 8) / 2,
                field_22763 ? 0xFFFFFF : 0xA0A0A0);
    }
}
