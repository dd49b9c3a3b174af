package net.norralix.quasium.selection.trade;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Leashable;
import net.minecraft.world.entity.animal.horse.TraderLlama;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.norralix.quasium.selection.SelectionRegistry;

import org.jetbrains.annotations.Nullable;

/**
 * Trader llamas that arrived with a caravan: once the caravan's departure time has passed, each llama drops its
 * leash and is discarded, unless something is still keeping it back.
 */
@EventBusSubscriber(modid = "quasium")
public final class CaravanLlamas {

    private CaravanLlamas() {
    }

    /**
     * Marks a freshly spawned llama as part of a caravan and records the game time it departs at.
     */
    static void join(TraderLlama llama, long departsAt) {
        llama.setData(SelectionRegistry.CARAVAN_DEPARTURE, departsAt);
    }

    /**
     * Whether {@code entity} is a trader llama that came with a caravan.
     */
    public static boolean carriesHookahs(Entity entity) {
        return entity instanceof TraderLlama && entity.hasData(SelectionRegistry.CARAVAN_DEPARTURE);
    }

    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Pre event) {
        // Discarding happens on the server only.
        if (!(event.getEntity() instanceof TraderLlama llama) || llama.level().isClientSide) return;
        // Trader llamas without a departure time are never touched. A kept-back llama is not
        // discarded even after its departure time.
        if (!llama.hasData(SelectionRegistry.CARAVAN_DEPARTURE) || keptBack(llama)) return;
        if (llama.level().getGameTime() < llama.getData(SelectionRegistry.CARAVAN_DEPARTURE)) return;
        // The leash is released without dropping a lead item, since the second argument is false.
        llama.dropLeash(true, false);
        llama.discard();
    }

    /**
     * A llama stays while the caravan it is leashed to is alive; otherwise it stays only if it is leashed elsewhere,
     * still tied to a fence, tamed or ridden.
     */
    private static boolean keptBack(TraderLlama llama) {
        // While leashed to a caravan, only the caravan being alive counts. Leash, tame and rider
        // checks are then never reached.
        if (llama.getLeashHolder() instanceof SmokeCaravanTrader caravan) return caravan.isAlive();
        return llama.isLeashed() || tiedToAFence(llama.getLeashData()) || llama.isTamed() || llama.isVehicle();
    }

    /**
     * Whether the leash is still waiting to be attached to a fence knot at a block position.
     */
    private static boolean tiedToAFence(@Nullable Leashable.LeashData leash) {
        // The right side of the pending leash info is a block position. A pending entity link on
        // the left side does not count as a fence.
        return leash != null && leash.delayedLeashInfo != null && leash.delayedLeashInfo.right().isPresent();
    }
}
