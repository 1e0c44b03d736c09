/*
 * A button that draws a square status icon and, while not bypassed, a pulsing border around
 * itself. It draws nothing unless showWarningMessage is set in the config, the button is visible
 * and showIcon is true. Each render stores the hover state in showTooltip. renderTooltip reuses
 * that stored state to draw its own tooltip next to the cursor, so the result depends on render
 * having run first. The bypassed flag chooses the texture, the fallback glyph colour, the tooltip
 * text and the text set by method_47400.
 */
package fenlavia.ipleak.gui.widget;

import fenlavia.ipleak.config.ModConfig;
import fenlavia.ipleak.util.TextureCompat;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_7919;

public class StreamingProtectionButton extends class_4185 {
    private boolean bypassed = false;
    /**
     * Written only by method_48579; holds the hover state from the most recent render that got
     * past the early return.
     */
    private boolean showTooltip = false;
    private boolean showIcon = true;
    
    private static final class_2960 STREAMING_ACTIVE_TEXTURE = class_2960.method_60655("ipleak", "textures/gui/streaming_active.png");
    private static final class_2960 STREAMING_BYPASSED_TEXTURE = class_2960.method_60655("ipleak", "textures/gui/streaming_bypassed.png");
    
    public StreamingProtectionButton(int x, int y, int width, int height, class_2561 message, class_4185.class_4241 onPress) {
        super(x, y, width, height, message, onPress, field_40754);
    }
    
    
    public void setBypassed(boolean bypassed) {
        this.bypassed = bypassed;
    }
    
    
    public void setShowIcon(boolean showIcon) {
        this.showIcon = showIcon;
    }
    
    
    public boolean isShowingTooltip() {
        return showTooltip;
    }
    
    @Override
    public void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        
        // When this returns early, showTooltip keeps its old value, but renderTooltip checks the
        // same three conditions, so that old value is never used.
        if (!ModConfig.getInstance().showWarningMessage || !this.field_22764 || !showIcon) return;
        
        
        showTooltip = this.method_49606();
        
        
        super.method_48579(context, mouseX, mouseY, delta);
        
        
        drawInformationIcon(context);
        
        
        if (!bypassed && this.field_22764) {
            drawPulsingBorder(context);
        }
    }
    
    private void drawInformationIcon(class_332 context) {
        
        class_2960 texture = bypassed ? STREAMING_BYPASSED_TEXTURE : STREAMING_ACTIVE_TEXTURE;
        
        
        // Uses the shorter side and centres it. Example: a 40×20 button gives size 20, placed 10
        // pixels in from the left and flush top and bottom.
        int size = Math.min(this.method_25368(), this.method_25364());
        int x = this.method_46426() + (this.method_25368() - size) / 2;
        int y = this.method_46427() + (this.method_25364() - size) / 2;
        
        
        // The fallback below runs only when TextureCompat.draw returns false.
        if (TextureCompat.draw(context, texture, x, y, size, 128)) {
            return; 
        }
        
        // Fallback when the texture could not be drawn: a plain "i" glyph
        class_327 textRenderer = class_310.method_1551().field_1772;
        int centerX = this.method_46426() + this.method_25368() / 2;
        int centerY = this.method_46427() + this.method_25364() / 2;
        
        
        String infoChar = "i";
        int textWidth = textRenderer.method_1727(infoChar);
        // 9 is used as the glyph height to centre it vertically.
        int textHeight = 9;
        int textX = centerX - textWidth / 2;
        int textY = centerY - textHeight / 2;
        
        
        int textColor = bypassed ? 0xFFFF0000 : 0xFF4A90E2;
        context.method_51433(textRenderer, infoChar, textX, textY, textColor, false);
    }
    
    private void drawPulsingBorder(class_332 context) {
        
        long time = System.currentTimeMillis();
        // pulse spans 0.1 to 0.7, so alpha spans 25 to 178, repeating about every 1047 ms (2π /
        // 0.006).
        float pulse = (float) Math.sin(time * 0.006) * 0.3f + 0.4f; 
        int alpha = (int) (255 * pulse);
        int pulseColor = (alpha << 24) | 0x4A90E2; 
        
        int x = this.method_46426();
        int y = this.method_46427();
        int width = this.method_25368();
        int height = this.method_25364();
        
        
        context.method_25294(x - 1, y - 1, x + width + 1, y, pulseColor);
        context.method_25294(x - 1, y + height, x + width + 1, y + height + 1, pulseColor);
        // Here the side strips also span the corner rows, so the corners are drawn twice.
        context.method_25294(x - 1, y - 1, x, y + height + 1, pulseColor);
        context.method_25294(x + width, y - 1, x + width + 1, y + height + 1, pulseColor);
    }
    
    
    public void renderTooltip(class_332 context, int mouseX, int mouseY) {
        if (!ModConfig.getInstance().showWarningMessage || !showTooltip || !this.field_22764 || !showIcon) return;
        
        class_310 client = class_310.method_1551();
        class_327 textRenderer = client.field_1772;
        
        
        String tooltipText;
        if (bypassed) {
            tooltipText = class_2561.method_43471("message.ipleak.streaming_protection_bypassed").getString();
        } else {
            // The active text is formatted with the localized bypass key name from the config.
            String bypassKey = ModConfig.getInstance().getLocalizedBypassKeyName();
            tooltipText = class_2561.method_43469("message.ipleak.streaming_protection_active", bypassKey).getString();
        }
        
        
        // 16 pixels of padding: the text is drawn 8 in from the left, leaving 8 on the right.
        int tooltipWidth = textRenderer.method_1727(tooltipText) + 16; 
        int tooltipHeight = 21; 
        
        
        int screenWidth = client.method_22683().method_4486();
        int screenHeight = client.method_22683().method_4502();
        
        
        // Preferred spot: 12 right of the cursor, with the tooltip's bottom 8 above it.
        int tooltipX = mouseX + 12;
        int tooltipY = mouseY - tooltipHeight - 8; 
        
        // Keep the tooltip inside the screen
        if (tooltipX + tooltipWidth > screenWidth) {
            // Flip to the cursor's left. Example: screenWidth 320, mouseX 300 and width 60 give
            // 312 + 60 > 320, so x becomes 300 - 60 - 12 = 228.
            tooltipX = mouseX - tooltipWidth - 12;
        }
        
        
        if (tooltipX < 0) {
            // Applies when even the flipped position runs off the left edge; the tooltip is then
            // pinned 4 pixels in.
            tooltipX = 4;
        }
        
        
        if (tooltipY < 0) {
            // Not enough room above the cursor, so the tooltip moves 12 below it; the next check
            // may still pull it back up from the bottom edge.
            tooltipY = mouseY + 12;
        }
        
        
        if (tooltipY + tooltipHeight > screenHeight) {
            tooltipY = screenHeight - tooltipHeight - 4;
        }
        
        
        // Three fills of the same colour, each one smaller than the last, stacked over one another
        // behind the text.
        context.method_25294(tooltipX - 3, tooltipY - 4, tooltipX + tooltipWidth + 3, tooltipY + tooltipHeight + 3, 0xF0100010); 
        context.method_25294(tooltipX - 2, tooltipY - 3, tooltipX + tooltipWidth + 2, tooltipY + tooltipHeight + 2, 0xF0100010); 
        context.method_25294(tooltipX, tooltipY, tooltipX + tooltipWidth, tooltipY + tooltipHeight, 0xF0100010); 
        
        
        context.method_51433(textRenderer, tooltipText, tooltipX + 8, tooltipY + 6, 0xFFFFFF, false);
    }
    
    @Override
    public void method_47400(class_7919 tooltip) {
        // Whatever tooltip is passed in, the one forwarded to super is chosen from bypassed alone
        // and uses fixed English text.
        if (bypassed) {
            tooltip = class_7919.method_47407(class_2561.method_43470("Streaming Protection - Bypassed"));
        } else {
            tooltip = class_7919.method_47407(class_2561.method_43470("Streaming Protection - Active"));
        }
        super.method_47400(tooltip);
    }
}
