/*
 * Mixin invoker on class_437 exposing its addDrawableChild method, so MultiplayerScreenMixin can
 * register the protection button by casting itself to this interface.
 */
package fenlavia.ipleak.mixin;

import net.minecraft.class_364;
import net.minecraft.class_4068;
import net.minecraft.class_437;
import net.minecraft.class_6379;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(class_437.class)
public interface ScreenAccessor {
    
    @Invoker("addDrawableChild")
    <T extends class_364 & class_4068 & class_6379> T invokeAddDrawableChild(T drawableElement);
}
