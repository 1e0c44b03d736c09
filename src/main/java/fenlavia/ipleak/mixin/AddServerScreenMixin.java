/*
 * Cancels the addAndClose method of class_422 at its start whenever StreamingDetector reports
 * streaming active and the bypass key is not held, so none of that method's body runs.
 */
package fenlavia.ipleak.mixin;

import fenlavia.ipleak.util.KeyHandler;
import fenlavia.ipleak.util.StreamingDetector;

import net.minecraft.class_422;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_422.class)
public class AddServerScreenMixin {
    @Inject(method = "addAndClose", at = @At("HEAD"), cancellable = true)
    private void onAdd(CallbackInfo ci) {
        if (StreamingDetector.isStreamingActive() && !KeyHandler.isBypassKeyPressed()) {
            ci.cancel();
        }
    }
}
