// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.neoforge.common;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import org.jetbrains.annotations.Nullable;

/** The game's calls into the game bus. */
public class CommonHooks {
    private CommonHooks() {
    }

    /**
     * Whether a crop may grow this time. NeoForge asks a crop-grow event here; the stand-in has
     * no such event (the mod listens to none), so the crop's own roll decides.
     */
    public static boolean canCropGrow(Level level, BlockPos pos, BlockState state, boolean def) {
        return def;
    }

    /** After a crop grew; the matching event has no listener in the mod, so nothing is posted. */
    public static void fireCropGrowPost(Level level, BlockPos pos, BlockState state) {
    }

    /** Posts a right click with the item in {@code hand}; a cancelled event gives its result, otherwise null. */
    @Nullable
    public static InteractionResult onItemRightClick(Player player, InteractionHand hand) {
        PlayerInteractEvent.RightClickItem event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, hand));
        return event.isCanceled() ? event.getCancellationResult() : null;
    }

    /** Posts a fall; null when cancelled, otherwise the distance and damage multiplier after the listeners. */
    @Nullable
    public static float[] onLivingFall(LivingEntity entity, float distance, float damageMultiplier) {
        LivingFallEvent event = NeoForge.EVENT_BUS.post(new LivingFallEvent(entity, distance, damageMultiplier));
        return event.isCanceled() ? null : new float[] {event.getDistance(), event.getDamageMultiplier()};
    }
}
