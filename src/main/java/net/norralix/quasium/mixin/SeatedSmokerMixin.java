/*
 * Overrides Player.wantsToStopRiding while SeatEntity.keepsSmoker holds for this player, answering
 * with the jump input instead of the usual check. Otherwise the vanilla method runs.
 */
package net.norralix.quasium.mixin;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.norralix.quasium.entity.SeatEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * While a seat keeps its smoking player, only a jump makes them stand up
 */
@Mixin(Player.class)
public abstract class SeatedSmokerMixin extends LivingEntity {
  /**
   * Needed only because the mixin extends LivingEntity, which is what gives it access to the
   * inherited jumping field.
   */
  protected SeatedSmokerMixin(EntityType<? extends LivingEntity> type, Level level) {
    super(type, level);
  }

  @Inject(method = "wantsToStopRiding", at = @At("HEAD"), cancellable = true)
  private void quasium$standUpByJump(CallbackInfoReturnable<Boolean> stop) {
    if (SeatEntity.keepsSmoker((Player) (Object) this)) {
      stop.setReturnValue(jumping);
    }
  }
}
