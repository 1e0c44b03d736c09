/*
 * Builds the settings page: four 200-wide controls stacked 30 pixels apart from a quarter of the
 * way down, plus a narrower done button, all writing into the object returned by
 * ModConfig.getInstance(). The bypass key control saves on every change. The two toggles only
 * assign fields, so they are persisted by config.save() in the done handler or method_25419, each
 * of which then hands field_22787 the parent. While the bypass key button is listening, key
 * presses go to it first. Rendering draws a full-screen fill, then the superclass, then the title,
 * four description lines and, while listening, an instruction line.
 */
package fenlavia.ipleak.gui;

import fenlavia.ipleak.config.ModConfig;
import fenlavia.ipleak.gui.widget.KeyBindingButton;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5676;

public class ConfigScreen extends class_437 {
    /**
     * Given to field_22787.method_1507 when leaving, through either the done button or
     * method_25419.
     */
    private final class_437 parent;
    private final ModConfig config;
    
    
    private class_5676<Boolean> enableStreamingDetectionButton;
    private KeyBindingButton bypassKeyButton;
    private class_5676<Boolean> showWarningMessageButton;
    
    
    public ConfigScreen(class_437 parent) {
        super(class_2561.method_43471("config.ipleak.title"));
        this.parent = parent;
        this.config = ModConfig.getInstance();
    }
    
    @Override
    protected void method_25426() {
        super.method_25426();
        
        // Each control spans centerX - 100 to centerX + 100. Example: width 400 and height 240
        // give centerX 200 and startY 60, so rows sit at y 60, 90, 120 and 150, and done sits at y
        // 190 spanning x 150 to 250.
        int centerX = this.field_22789 / 2;
        int startY = this.field_22790 / 4;
        
        
        // This callback only assigns the field and does not save, so the change is kept only once
        // done or method_25419 calls config.save().
        this.enableStreamingDetectionButton = class_5676.method_32614().method_32619(config.enableStreamingDetection)
                .method_32617(centerX - 100, startY, 200, 20, 
                    class_2561.method_43471("config.ipleak.enable_streaming_detection"),
                    (button, value) -> config.enableStreamingDetection = value);
        this.method_37063(enableStreamingDetectionButton);
        
        
        // Unlike the two toggles, a newly captured key is saved at once, so it is persisted even
        // if this page is left by some other path.
        this.bypassKeyButton = new KeyBindingButton(centerX - 100, startY + 30, 200, 20,
                class_2561.method_43471("config.ipleak.bypass_key"), config.bypassKey,
                keyCode -> {
                    config.bypassKey = keyCode;
                    config.save();
                });
        this.method_37063(bypassKeyButton);
        
        
        this.showWarningMessageButton = class_5676.method_32614().method_32619(config.showWarningMessage)
                .method_32617(centerX - 100, startY + 60, 200, 20,
                    class_2561.method_43471("config.ipleak.show_warning_message"),
                    (button, value) -> config.showWarningMessage = value);
        this.method_37063(showWarningMessageButton);
        
        
        // Passes this page as the parent, so the sub-page's done and close actions come back here.
        this.method_37063(class_4185.method_46430(class_2561.method_43471("config.ipleak.custom_streaming_software"),
                button -> this.field_22787.method_1507(new CustomStreamingSoftwareScreen(this)))
                .method_46434(centerX - 100, startY + 90, 200, 20).method_46431());
        
        
        // Done sits 130 below the start, under the four 30-spaced rows; it saves before returning
        // to the parent screen.
        this.method_37063(class_4185.method_46430(class_2561.method_43471("config.ipleak.done"), button -> {
            config.save();
            // The save above runs even when field_22787 is null; only the switch back is skipped.
            if (this.field_22787 != null) {
                this.field_22787.method_1507(parent);
            }
        }).method_46434(centerX - 50, startY + 130, 100, 20).method_46431());
    }
    
    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // While the bypass key button waits for input, it receives every key press
        if (bypassKeyButton != null && bypassKeyButton.isListening()) {
            // This includes Escape, which the button consumes to cancel capture, so super never
            // receives it while listening.
            return bypassKeyButton.onKeyPressed(keyCode, scanCode, modifiers);
        }
        
        return super.method_25404(keyCode, scanCode, modifiers);
    }
    
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        
        // Filled before super draws, so the widgets drawn by super appear over the fill.
        context.method_25294(0, 0, this.field_22789, this.field_22790, 0xA0000000);
        
        super.method_25394(context, mouseX, mouseY, delta);
        
        
        context.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 20, 0xFFFFFF);
        
        
        int centerX = this.field_22789 / 2;
        // The four description lines step down 12 pixels from 60 above the first control row, so
        // the last one sits 24 pixels above it.
        int startY = this.field_22790 / 4 - 60;
        
        
        context.method_27534(this.field_22793, 
                class_2561.method_43471("config.ipleak.description.line1"), centerX, startY, 0xCCCCCC);
        context.method_27534(this.field_22793, 
                class_2561.method_43471("config.ipleak.description.line2"), centerX, startY + 12, 0xCCCCCC);
        
        context.method_27534(this.field_22793, 
                class_2561.method_43471("config.ipleak.description.line3"), centerX, startY + 24, 0xAAAAAA);
        context.method_27534(this.field_22793, 
                class_2561.method_43471("config.ipleak.description.line4"), centerX, startY + 36, 0xAAAAAA);
        
        
        // Drawn 30 pixels above the bottom edge, and only while a key capture is pending.
        if (bypassKeyButton != null && bypassKeyButton.isListening()) {
            context.method_27534(this.field_22793,
                    class_2561.method_43471("config.ipleak.key_binding_instruction"),
                    centerX, this.field_22790 - 30, 0xFFFF00);
        }
    }
    
    @Override
    public void method_25419() {
        // Same as the done button: save first, then return to parent when field_22787 is present.
        config.save();
        if (this.field_22787 != null) {
            this.field_22787.method_1507(parent);
        }
    }
}
