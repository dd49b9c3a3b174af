/*
 * Makes villager farmland harvesting and bonemealing skip every block whose registry namespace is
 * quasium. It does this by forcing validPos in both behaviours to return false for such positions.
 */
package net.norralix.quasium.mixin;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.behavior.HarvestFarmland;
import net.minecraft.world.entity.ai.behavior.UseBonemeal;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Keeps villager farmers from harvesting or bonemealing blocks of this mod (namespace check)
 */
@Mixin({HarvestFarmland.class, UseBonemeal.class})
public abstract class FarmerLeavesModCropsMixin {
  @Inject(method = "validPos", at = @At("HEAD"), cancellable = true)
  private void quasium$leaveModCrops(BlockPos pos, ServerLevel level,
      CallbackInfoReturnable<Boolean> valid) {
    // Looks up the registry id of whatever block sits at pos, crop or not.
    ResourceLocation id = BuiltInRegistries.BLOCK.getKey(level.getBlockState(pos).getBlock());
    if (id.getNamespace().equals("quasium")) {
      // Setting the return value cancels the vanilla check; blocks from any other namespace fall
      // through to it unchanged.
      valid.setReturnValue(false);
    }
  }
}
