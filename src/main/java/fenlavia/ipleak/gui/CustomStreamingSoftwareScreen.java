/*
 * Edits the custom streaming software entries: one toggle plus config.getMaxCustomEntries() text
 * fields, each bound to the config slot with the same index. Every text change is written to the
 * config through setCustomStreamingSoftware at once. Saving happens only in the clear all, reset
 * defaults and done handlers and in method_25419. updateFieldsState makes the fields editable only
 * while config.useCustomStreamingSoftware is true. It runs at the end of init and again from the
 * toggle and reset handlers, because it only touches fields already in textFields.
 */
package fenlavia.ipleak.gui;

import java.util.ArrayList;
import java.util.List;

import fenlavia.ipleak.config.ModConfig;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5676;

public class CustomStreamingSoftwareScreen extends class_437 {
    private final class_437 parent;
    private final ModConfig config;
    /**
     * Position i in this list matches config slot i; the clear and reset handlers rely on this
     * when they call textFields.get(i) for every slot index.
     */
    private final List<class_342> textFields = new ArrayList<>();
    private class_5676<Boolean> useCustomSoftwareButton;
    
    public CustomStreamingSoftwareScreen(class_437 parent) {
        super(class_2561.method_43471("config.ipleak.custom_streaming_software"));
        this.parent = parent;
        this.config = ModConfig.getInstance();
    }
    
    @Override
    protected void method_25426() {
        super.method_25426();
        
        int centerX = this.field_22789 / 2;
        int startY = 60;
        int fieldWidth = 300;
        int fieldHeight = 20;
        
        
        this.useCustomSoftwareButton = class_5676.method_32614().method_32619(config.useCustomStreamingSoftware)
                .method_32617(centerX - 100, startY, 200, 20, 
                    class_2561.method_43471("config.ipleak.use_custom_streaming_software"),
                    (button, value) -> {
                        config.useCustomStreamingSoftware = value;
                        updateFieldsState();
                    });
        this.method_37063(useCustomSoftwareButton);
        
        
        // Clearing first keeps exactly one field per slot if init runs again, instead of appending
        // a second set whose indices would no longer match the slots.
        textFields.clear();
        for (int i = 0; i < config.getMaxCustomEntries(); i++) {
            // Copied into a final local because the change listener lambda cannot capture the loop
            // variable i.
            final int index = i;
            // Rows are 25 pixels apart (20 high plus a 5 gap), starting 40 below the toggle: the
            // first field is at y 100, the third at y 150.
            class_342 textField = new class_342(
                this.field_22793,
                centerX - fieldWidth / 2,
                startY + 40 + i * (fieldHeight + 5),
                fieldWidth,
                fieldHeight,
                class_2561.method_43469("config.ipleak.custom_software_entry", i + 1)
            );
            // The stored value is loaded before the change listener is attached, so loading never
            // goes through setCustomStreamingSoftware.
            textField.method_1852(config.getCustomStreamingSoftware(i));
            textField.method_47404(class_2561.method_43471("config.ipleak.custom_software_placeholder"));
            textField.method_1863(text -> config.setCustomStreamingSoftware(index, text));
            textFields.add(textField);
            this.method_37063(textField);
        }
        
        
        // The bottom buttons sit 10 below the end of the field rows: with 5 entries, y = 60 + 40 +
        // 125 + 10 = 235, while the last field ends at 220. Clear all blanks each slot in both
        // config and field and saves, but leaves the toggle as it is.
        this.method_37063(class_4185.method_46430(class_2561.method_43471("config.ipleak.clear_all"), button -> {
            for (int i = 0; i < config.getMaxCustomEntries(); i++) {
                config.setCustomStreamingSoftware(i, "");
                textFields.get(i).method_1852("");
            }
            config.save();
        }).method_46434(centerX - 160, startY + 40 + config.getMaxCustomEntries() * 25 + 10, 70, 20).method_46431());
        
        // Reset turns the toggle off in both the config and the button so that what is shown
        // matches the config. It then blanks every slot, disables the fields through
        // updateFieldsState and saves.
        this.method_37063(class_4185.method_46430(class_2561.method_43471("config.ipleak.reset_defaults"), button -> {
            config.useCustomStreamingSoftware = false;
            useCustomSoftwareButton.method_32605(false);
            for (int i = 0; i < config.getMaxCustomEntries(); i++) {
                config.setCustomStreamingSoftware(i, "");
                textFields.get(i).method_1852("");
            }
            updateFieldsState();
            config.save();
        }).method_46434(centerX - 80, startY + 40 + config.getMaxCustomEntries() * 25 + 10, 80, 20).method_46431());
        
        
        this.method_37063(class_4185.method_46430(class_2561.method_43471("config.ipleak.done"), button -> {
            config.save();
            if (this.field_22787 != null) {
                this.field_22787.method_1507(parent);
            }
        }).method_46434(centerX + 10, startY + 40 + config.getMaxCustomEntries() * 25 + 10, 60, 20).method_46431());
        
        updateFieldsState();
    }
    
    // Text fields are only editable while custom streaming software is enabled
    private void updateFieldsState() {
        boolean enabled = config.useCustomStreamingSoftware;
        for (class_342 field : textFields) {
            // Both properties take the same flag, and the labels drawn in method_25394 read the
            // same config flag, so their colour follows the same switch.
            field.method_1888(enabled);
            field.field_22763 = enabled; 
        }
    }
    
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        
        context.method_25294(0, 0, this.field_22789, this.field_22790, 0xA0000000);
        
        super.method_25394(context, mouseX, mouseY, delta);
        
        
        context.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 20, 0xFFFFFF);
        
        
        // Three translated lines are turned into plain strings and rewrapped with method_43470 on
        // every frame.
        String[] instructions = {
            class_2561.method_43471("config.ipleak.custom_software_instruction1").getString(),
            class_2561.method_43471("config.ipleak.custom_software_instruction2").getString(),
            class_2561.method_43471("config.ipleak.custom_software_instruction3").getString()
        };
        
        int centerX = this.field_22789 / 2;
        // Lines fall at y 35, 45 and 55, just above the toggle at y 60.
        for (int i = 0; i < instructions.length; i++) {
            context.method_27534(this.field_22793, class_2561.method_43470(instructions[i]), centerX, 35 + i * 10, 0xCCCCCC);
        }
        
        
        for (int i = 0; i < textFields.size(); i++) {
            class_342 field = textFields.get(i);
            // Each label sits 35 pixels left of its field and 5 below its top, and is greyed while
            // custom software is off.
            String label = class_2561.method_43469("config.ipleak.entry_label", i + 1).getString();
            context.method_51433(this.field_22793, label, 
                           field.method_46426() - 35, field.method_46427() + 5, 
                           config.useCustomStreamingSoftware ? 0xFFFFFF : 0x666666, false);
        }
    }
    
    @Override
    public void method_25419() {
        // Saves the in-memory edits before returning, matching the done button.
        config.save();
        if (this.field_22787 != null) {
            this.field_22787.method_1507(parent);
        }
    }
}
