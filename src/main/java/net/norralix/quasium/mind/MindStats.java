package net.norralix.quasium.mind;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.StatFormatter;
import net.minecraft.stats.Stats;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.norralix.quasium.advancements.triggers.SmokecraftTrigger;

/**
 * The mind system's custom statistics: grams smoked (shown divided by ten), puffs, casts,
 * zone minutes, overdoses, notes opened and hybrids found.
 *
 * Everything keys off {@link ServerPlayer#awardStat}.
 */
@EventBusSubscriber(modid = "quasium")
public final class MindStats {
    private MindStats() {
    }

    /** The SmokecraftTrigger id fired on each puff. */
    public static final String PUFF = "puff";

    /** Every custom statistic of the mind system. */
    public static final List<DeferredHolder<ResourceLocation, ResourceLocation>> ALL = List.of(
            MindRegistry.GRAMS_SMOKED, MindRegistry.PUFFS, MindRegistry.CASTS, MindRegistry.ZONE_MINUTES,
            MindRegistry.OVERDOSES, MindRegistry.NOTES_OPENED, MindRegistry.HYBRIDS_FOUND);

    @SubscribeEvent
    public static void onCommonSetup(FMLCommonSetupEvent event) {
        // Common setup runs in parallel, so stat creation is queued onto the main thread. Grams
        // are stored in tenths: 25 displays as 2.5. The other stats are shown raw.
        event.enqueueWork(() -> ALL.forEach(stat -> Stats.CUSTOM.get(stat.get(),
                stat == MindRegistry.GRAMS_SMOKED
                        ? StatFormatter.DIVIDE_BY_TEN : StatFormatter.DEFAULT)));
    }

    public static void award(ServerPlayer player, DeferredHolder<ResourceLocation, ResourceLocation> stat, int delta) {
        // Zero or negative deltas are ignored, so stats only ever grow through this method.
        if (delta > 0) {
            player.awardStat(stat.get(), delta);
        }
    }

    /** One puff: counts it and fires the puff trigger. */
    public static void puff(ServerPlayer player) {
        // Counts the puff before firing the trigger, so trigger listeners already see the updated
        // count.
        award(player, MindRegistry.PUFFS, 1);
        SmokecraftTrigger.fire(player, PUFF);
    }

    public static int get(ServerPlayer player, DeferredHolder<ResourceLocation, ResourceLocation> stat) {
        // A stat the player never earned reads as 0.
        return player.getStats().getValue(Stats.CUSTOM.get(stat.get()));
    }

    /** The current value of every mind statistic, keyed by its path. */
    public static CompoundTag snapshot(ServerPlayer player) {
        CompoundTag stats = new CompoundTag();
        // Keys are the stat paths, e.g. "grams_smoked". Values are raw, so grams stay in tenths.
        ALL.forEach(stat -> stats.putInt(stat.getId().getPath(), get(player, stat)));
        return stats;
    }

}
