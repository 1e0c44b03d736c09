/*
 * Keeps the Direct Connect, Add Server and Edit buttons of class_500 disabled while streaming is
 * detected and the bypass key is not held, and explains the block in a drawn info box. On init it
 * adds a small protection button at the top left, then finds the three buttons by their translated
 * labels and caches them. enforceButtonStates reapplies their enabled flags at every tick and
 * every render and records which blocked button is hovered. The render tail then draws the
 * protection button's tooltip and, if the config allows, the info box.
 */
package fenlavia.ipleak.mixin;

import fenlavia.ipleak.config.ModConfig;
import fenlavia.ipleak.gui.widget.StreamingProtectionButton;
import fenlavia.ipleak.util.DebugLogger;
import fenlavia.ipleak.util.KeyHandler;
import fenlavia.ipleak.util.StreamingDetector;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_500;
import net.minecraft.class_642;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin for MultiplayerScreen to block the Direct Connect, Add Server and Edit buttons when streaming is active.
 */
@Mixin(class_500.class)
public class MultiplayerScreenMixin {
    /**
     * Shadowed entry field of class_500; a non-null value is taken as a selected server, which the
     * Edit button needs in order to be enabled.
     */
    @Shadow
    private class_642 field_3051;  // selectedEntry field
    
    @Unique
    private class_327 textRenderer;
    @Unique
    private class_4185 directConnectButton;
    @Unique
    private class_4185 editButton;
    @Unique
    private class_4185 addServerButton;
    @Unique
    private StreamingProtectionButton streamingProtectionButton;
    /**
     * Set by enforceButtonStates and read in the render tail; true only when blocking is in effect
     * and one of the cached buttons is hovered.
     */
    @Unique
    private boolean shouldShowTooltip = false;
    @Unique
    private int tooltipX = 0;
    @Unique
    private int tooltipY = 0;
    
    @Unique
    private class_4185 hoveredButton = null;
    @Unique
    private boolean lastStreamingState = false;
    @Unique
    private boolean lastBypassState = false;
    @Unique
    private String cachedTooltipMessage = null;
    @Unique
    private long lastEditButtonCheck = 0;
    @Unique
    private long lastDebugLog = 0;
    private static final long DEBUG_LOG_INTERVAL = 1000;
    @Unique
    private boolean showingIconTooltip = false;
    @Unique
    private String cachedIconTooltipMessage = null;
    
    @Inject(method = "init", at = @At("TAIL"))
    private void onInit(CallbackInfo ci) {
        textRenderer = class_310.method_1551().field_1772;
        
        StreamingDetector.checkStreamingStatus();
        
        // The cached references are cleared first so a repeated init call does not keep buttons
        // from an earlier widget list; identifyButtons fills them again.
        directConnectButton = null;
        addServerButton = null;
        editButton = null;
        streamingProtectionButton = null;
        lastEditButtonCheck = 0;
        
        // Create streaming protection button in top-left
        createStreamingProtectionButton();
        
        // Identify and cache buttons
        identifyButtons();
        
        // Apply button states
        enforceButtonStates();
    }
    
    /**
     * Walks the screen's children from method_25396 and assigns each button whose label equals one
     * of the translated texts. A field stays null if no label matches, and enforceButtonStates
     * skips null fields. If two buttons share a label, the last one wins.
     */
    @Unique
    private void identifyButtons() {
        class_500 self = (class_500) (Object)this;
        String editText = class_2561.method_43471("selectServer.edit").getString();
        String directText = class_2561.method_43471("selectServer.direct").getString();
        String addText = class_2561.method_43471("selectServer.add").getString();

        // Buttons are matched by their translated labels
        for (Object element : self.method_25396()) {
            if (element instanceof class_4185 button) {
                String text = button.method_25369().getString();
                if (text.equals(editText)) {
                    editButton = button;
                } else if (text.equals(directText)) {
                    directConnectButton = button;
                } else if (text.equals(addText)) {
                    addServerButton = button;
                }
            }
        }
        DebugLogger.debug("MultiplayerScreen: identified buttons edit=%s direct=%s add=%s",
            editButton != null, directConnectButton != null, addServerButton != null);
    }
    
    /**
     * Adds the protection button at (8, 8), 20 by 20 pixels, through the ScreenAccessor invoker so
     * it becomes a child of the screen; its click action only writes a debug message.
     */
    @Unique
    private void createStreamingProtectionButton() {
        streamingProtectionButton = new StreamingProtectionButton(
            8, 8, 20, 20,
            class_2561.method_43470(""), // Empty message - we'll render the icon ourselves
            button -> DebugLogger.debug("Streaming protection button clicked")
        );
        
        // Add using the accessor interface
        ((ScreenAccessor) this).invokeAddDrawableChild(streamingProtectionButton);
    }
    
    @Inject(method = "tick", at = @At("HEAD"))
    private void onTick(CallbackInfo ci) {
        // Re-check streaming detection
        StreamingDetector.checkStreamingStatus();
        
        // Apply button states each tick
        enforceButtonStates();
    }
    
    /**
     * Running at the head of render as well as at tick makes a press or release of the bypass key
     * take effect in the same frame, before the rest of render runs.
     */
    @Inject(method = "render", at = @At("HEAD"))
    private void onRenderHead(class_332 context, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        // Apply button states before any rendering
        enforceButtonStates();
    }
    
    /**
     * The protection tooltip is drawn after the rest of the screen so it sits on top; the info box
     * follows only if a hovered blocked button was found this frame and showWarningMessage is on.
     */
    @Inject(method = "render", at = @At("TAIL"))
    private void onRender(class_332 context, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        // Update button state
        updateStreamingProtectionButton();
        
        // Render tooltip if hovering over streaming protection button
        if (streamingProtectionButton != null) {
            streamingProtectionButton.renderTooltip(context, mouseX, mouseY);
        }
        
        // Render info box if buttons are disabled (only when showWarningMessage is enabled)
        if (shouldShowTooltip && ModConfig.getInstance().showWarningMessage) {
            renderInfoBox(context, mouseX, mouseY);
        }
    }
    
    /**
     * Shows the protection button only while streaming is active; the bypass flag is refreshed
     * only in that case, so while hidden it keeps its last value.
     */
    @Unique
    private void updateStreamingProtectionButton() {
        if (streamingProtectionButton != null) {
            boolean streamingActive = StreamingDetector.isStreamingActive();
            
            // Update button visibility based on streaming detection
            streamingProtectionButton.field_22764 = streamingActive;
            
            // Update bypass state for icon rendering
            if (streamingActive) {
                streamingProtectionButton.setBypassed(KeyHandler.isBypassKeyPressed());
            }
        }
    }
    
    /**
     * Builds a box at least 200 pixels wide and 60 tall beside the cursor. Example: a message 250
     * wide gives a box 270 wide; on a screen 427 wide with the mouse at (300, 40), boxX is
     * min(310, 147) = 147 and boxY is max(10, -30) = 10.
     */
    @Unique
    private void renderInfoBox(class_332 context, int mouseX, int mouseY) {
        String messageKey;
        // A hovered Edit button picks the edit message and Add the add message; any other value,
        // including the Direct Connect button, falls through to the direct-connect message.
        if (hoveredButton == editButton) {
            messageKey = "message.ipleak.edit_server_blocked";
        } else if (hoveredButton == addServerButton) {
            messageKey = "message.ipleak.add_server_blocked";
        } else {
            messageKey = "message.ipleak.direct_connect_blocked";
        }
        
        String message = class_2561.method_43469(messageKey, ModConfig.getInstance().getLocalizedBypassKeyName()).getString();
        
        int boxWidth = Math.max(200, textRenderer.method_1727(message) + 20);
        int boxHeight = 60;
        class_500 self = (class_500) (Object)this;
        int boxX = Math.min(mouseX + 10, self.field_22789 - boxWidth - 10);
        int boxY = Math.max(10, mouseY - boxHeight - 10);
        
        // Draw border (dark gray)
        context.method_25294(boxX - 2, boxY - 2, boxX + boxWidth + 2, boxY + boxHeight + 2, 0xFF444444);
        // Draw background (dark)
        context.method_25294(boxX, boxY, boxX + boxWidth, boxY + boxHeight, 0xF0100010);
        
        // Draw warning icon (!)
        context.method_25294(boxX + 4, boxY + 4, boxX + 20, boxY + 20, 0xFFFF0000);
        String warningSymbol = class_2561.method_43471("message.ipleak.warning_symbol").getString();
        context.method_51433(textRenderer, warningSymbol, boxX + 12, boxY + 8, 0xFFFFFF, false);
        
        // Draw "Streaming Protection" header in red
        String titleText = class_2561.method_43471("message.ipleak.streaming_protection").getString();
        context.method_51433(textRenderer, titleText, boxX + 25, boxY + 6, 0xFFFF0000, false);
        
        // Draw message (wrap if too long)
        String[] lines = wrapText(message, boxWidth - 30);
        // Only the first two wrapped lines are drawn, 10 pixels apart starting 20 below the box
        // top, leaving room for the bypass line at 45.
        for (int i = 0; i < lines.length && i < 2; i++) {
            context.method_51433(textRenderer, lines[i], boxX + 25, boxY + 20 + (i * 10), 0xFFFFFF, false);
        }
        
        // Draw keybind label in green
        String bypassKey = ModConfig.getInstance().getLocalizedBypassKeyName();
        String bypassText = class_2561.method_43469("message.ipleak.hold_key_to_bypass", bypassKey).getString();
        context.method_51433(textRenderer, bypassText, boxX + 25, boxY + 45, 0xFF00FF00, false);
    }
    
    /**
     * Greedy word wrap into at most two lines, measured with textRenderer against maxWidth; it
     * always returns exactly two strings, the second possibly empty. Words are split on single
     * spaces.
     */
    @Unique
    private String[] wrapText(String text, int maxWidth) {
        String[] words = text.split(" ");
        StringBuilder line1 = new StringBuilder();
        StringBuilder line2 = new StringBuilder();
        boolean useSecondLine = false;
        
        for (String word : words) {
            String testLine = (useSecondLine ? line2 : line1).toString();
            if (!testLine.isEmpty()) {
                testLine += " ";
            }
            testLine += word;
            
            if (textRenderer.method_1727(testLine) <= maxWidth) {
                if (useSecondLine) {
                    if (line2.length() > 0) line2.append(" ");
                    line2.append(word);
                } else {
                    if (line1.length() > 0) line1.append(" ");
                    line1.append(word);
                }
            } else {
                // Once the second line is full, the remaining words are dropped, so text needing
                // three lines is cut.
                if (useSecondLine) {
                    break; // Don't exceed 2 lines
                }
                // The overflowing word starts the second line even if it is wider than maxWidth
                // alone, and if the very first word overflows, line one stays empty. Example: for
                // "a b c" where "a b" fits but "a b c" does not, line1 is "a b" and line2 is "c".
                useSecondLine = true;
                line2.append(word);
            }
        }
        
        return new String[] { line1.toString(), line2.toString() };
    }
    
    /**
     * Blocking is recomputed on every call from the current detector and key state, and each
     * cached button's field_22763 flag is overwritten. If several blocked buttons report a hover,
     * the last checked wins: Edit over Add over Direct Connect.
     */
    @Unique
    private void enforceButtonStates() {
        // Compute blocking state: streaming active AND bypass key not pressed
        boolean block = StreamingDetector.isStreamingActive() && 
                       !KeyHandler.isBypassKeyPressed();
        
        // Edit button additionally requires a selected server
        boolean serverSelected = isServerSelected();

        // Reset tooltip state: set again below only when a blocked button is hovered
        shouldShowTooltip = false;
        hoveredButton = null;
        
        // Direct Connect and Add are blocked while streaming
        if (directConnectButton != null) {
            directConnectButton.field_22763 = !block;
            if (block && directConnectButton.method_49606()) {
                shouldShowTooltip = true;
                hoveredButton = directConnectButton;
            }
        }
        if (addServerButton != null) {
            addServerButton.field_22763 = !block;
            if (block && addServerButton.method_49606()) {
                shouldShowTooltip = true;
                hoveredButton = addServerButton;
            }
        }
        
        // Edit button: enabled if server is selected AND not blocked
        if (editButton != null) {
            // When not blocked, Edit still follows the selection, so it stays off with no server
            // selected; the hover check uses only block, so hovering a blocked Edit button shows
            // the box.
            editButton.field_22763 = !block && serverSelected;
            if (block && editButton.method_49606()) {
                shouldShowTooltip = true;
                hoveredButton = editButton;
            }
        }

    }
    
    @Unique
    private boolean isServerSelected() {
        return this.field_3051 != null;
    }
}
