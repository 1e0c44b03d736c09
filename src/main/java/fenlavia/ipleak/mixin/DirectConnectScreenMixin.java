/*
 * Injects at the start of both saveAndClose and connect on class_420 and cancels either call while
 * streaming is active and the bypass key is not held; holding the key lets the original method run
 * unchanged.
 */
package fenlavia.ipleak.mixin;

import fenlavia.ipleak.util.KeyHandler;
import fenlavia.ipleak.util.StreamingDetector;

import net.minecraft.class_420;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin for DirectConnectScreen to block direct connect when streaming is active.
 */
@Mixin(class_420.class)
public class DirectConnectScreenMixin {
    
    @Inject(method = {"saveAndClose", "connect"}, 
            at = @At("HEAD"), 
            cancellable = true)
    private void onConfirm(CallbackInfo ci) {
        if (StreamingDetector.isStreamingActive() && !KeyHandler.isBypassKeyPressed()) {
            ci.cancel();
        }
    }
}
