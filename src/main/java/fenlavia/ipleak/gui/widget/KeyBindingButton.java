/*
 * Captures one key code. A click switches to listening, and the owning screen must forward key
 * presses to onKeyPressed, which stores the key, reports it to onKeySet and stops listening.
 * Escape stops without a change, and an unknown key is consumed while capture continues. Each
 * state change rebuilds the label through updateMessage. While listening, a border with pulsing
 * alpha is drawn around the button.
 */
package fenlavia.ipleak.gui.widget;

import java.util.function.Consumer;

import fenlavia.ipleak.config.ModConfig;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;

import org.lwjgl.glfw.GLFW;

public class KeyBindingButton extends class_4185 {
    private boolean listening = false;
    private final Consumer<Integer> onKeySet;
    private int currentKey;
    private final class_2561 normalPrefix;
    
    public KeyBindingButton(int x, int y, int width, int height, class_2561 normalPrefix, 
                            int initialKey, Consumer<Integer> onKeySet) {
        // The base press action is empty, because method_25306 is overridden, and the empty label
        // is replaced straight away by updateMessage.
        super(x, y, width, height, class_2561.method_43470(""), button -> {}, field_40754);
        this.normalPrefix = normalPrefix;
        this.currentKey = initialKey;
        this.onKeySet = onKeySet;
        updateMessage();
    }
    
    @Override
    public void method_25306() {
        // A click during capture changes nothing; capture ends only through onKeyPressed.
        if (!listening) {
            startListening();
        }
    }
    
    public void startListening() {
        listening = true;
        updateMessage();
    }
    
    public void stopListening() {
        listening = false;
        updateMessage();
    }
    
    public boolean isListening() {
        return listening;
    }
    
    public boolean onKeyPressed(int keyCode, int scanCode, int modifiers) {
        // Returns false only when not listening, so a caller can fall back to its own handling;
        // every key seen during capture returns true, which consumes it.
        if (!listening) {
            return false;
        }
        
        // Escape cancels without changing the key
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            stopListening();
            return true;
        }
        
        // Unknown key: keep listening
        if (keyCode == GLFW.GLFW_KEY_UNKNOWN) {
            return true;
        }
        
        
        // Stored before stopListening so that the label rebuilt there shows the new key name.
        this.currentKey = keyCode;
        onKeySet.accept(keyCode);
        stopListening();
        
        return true;
    }
    
    private void updateMessage() {
        if (listening) {
            this.method_25355(class_2561.method_43470("> Press any key... <"));
        } else {
            // The label reads the prefix text, a colon, then the localized name from
            // ModConfig.getLocalizedKeyName.
            String keyName = getKeyName(currentKey);
            this.method_25355(class_2561.method_43470(normalPrefix.getString() + ": " + keyName));
        }
    }
    
    private String getKeyName(int keyCode) {
        return ModConfig.getLocalizedKeyName(keyCode);
    }
    
    @Override
    public void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_48579(context, mouseX, mouseY, delta);
        
        // Pulsing border while waiting for a key
        if (listening && this.field_22763) {
            long time = System.currentTimeMillis();
            // sin spans -1 to 1, so pulse spans 0.4 to 1.0 and alpha spans 102 to 255, repeating
            // about every 628 ms (2π / 0.01); it is combined with the fixed RGB 0x00FFFF.
            float pulse = (float) Math.sin(time * 0.01) * 0.3f + 0.7f;
            int color = ((int) (255 * pulse) << 24) | 0x00FFFF;
            
            
            // Four one-pixel strips: top and bottom extend one pixel past each side to cover the
            // corners, and the left and right strips span only the button height.
            context.method_25294(this.method_46426() - 1, this.method_46427() - 1, this.method_46426() + this.method_25368() + 1, this.method_46427(), color);
            context.method_25294(this.method_46426() - 1, this.method_46427() + this.method_25364(), this.method_46426() + this.method_25368() + 1, this.method_46427() + this.method_25364() + 1, color);
            context.method_25294(this.method_46426() - 1, this.method_46427(), this.method_46426(), this.method_46427() + this.method_25364(), color);
            context.method_25294(this.method_46426() + this.method_25368(), this.method_46427(), this.method_46426() + this.method_25368() + 1, this.method_46427() + this.method_25364(), color);
        }
    }
    
    public void setCurrentKey(int keyCode) {
        // Changes the shown key without calling onKeySet, so nothing is reported or saved from
        // here.
        this.currentKey = keyCode;
        updateMessage();
    }
}
