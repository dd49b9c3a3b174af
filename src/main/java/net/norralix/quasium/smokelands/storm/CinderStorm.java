package net.norralix.quasium.smokelands.storm;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.neoforge.network.PacketDistributor;
import net.norralix.quasium.advancements.triggers.SmokecraftTrigger;
import net.norralix.quasium.smokelands.SmokelandsConfig;
import net.norralix.quasium.smokelands.SmokelandsDimension;

/**
 * Whether a storm rages in the Smokelands. One instance per level,
 * ticked from the level tick.
 */
public final class CinderStorm extends SavedData {

    /**
     * The data storage saves this state under this name, so renaming it loses any stored storm.
     */
    private static final String NAME = "quasium_cinder_storm";

    /** {@link #keepRaging} holds the storm for at least this many ticks. */
    private static final int HELD_TICKS = 2;

    /** Ticks of calm left before the next storm rises. */
    private int calm;
    /** Ticks of storm left; {@code 0} means calm. */
    private int storm;

    private static final Factory<CinderStorm> FACTORY =
            new Factory<>(CinderStorm::new, CinderStorm::load);

    public static CinderStorm of(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(FACTORY, NAME);
    }

    /** Whether a storm rages in {@code level} -- and that it is the Smokelands' to raise. */
    public static boolean raging(ServerLevel level) {
        // Checking the dimension first keeps of() from creating and storing storm data for levels
        // outside the Smokelands.
        return SmokelandsDimension.contains(level) && of(level).storm > 0;
    }

    private static CinderStorm load(CompoundTag tag, HolderLookup.Provider registries) {
        CinderStorm state = new CinderStorm();
        state.calm = tag.getInt("calm");
        state.storm = tag.getInt("storm");
        return state;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putInt("calm", this.calm);
        tag.putInt("storm", this.storm);
        return tag;
    }

    public boolean active() {
        return this.storm > 0;
    }

    public int stormTicks() {
        return this.storm;
    }

    public int calmTicks() {
        return this.calm;
    }

    /** Advance one tick, raising or calming the weather. Called from the level tick. */
    public void tick(ServerLevel level) {
        // While a storm runs, the calm countdown is left alone; end() rolls a fresh calm when the
        // storm reaches zero.
        if (this.storm > 0) {
            if (--this.storm == 0) {
                end(level);
            }
            return;
        }
        // A calm of zero or less, as on a fresh instance, gets a new roll before counting down.
        if (this.calm <= 0) {
            this.calm = rollCalm(level.getRandom());
        }
        if (--this.calm == 0) {
            start(level);
        }
    }

    /** Keep the storm going, starting it first if the weather is calm. */
    public void keepRaging(ServerLevel level) {
        if (this.storm == 0) {
            start(level);
        }
        // Each tick removes one, so calling this every tick keeps the storm alive. It ends about
        // two ticks after the calls stop. A storm just started keeps its full length.
        this.storm = Math.max(this.storm, HELD_TICKS);
    }

    public void start(ServerLevel level) {
        // Seconds to ticks at 20 per second: 60 seconds gives 1200 ticks.
        this.storm = SmokelandsConfig.STORM_SECONDS.get() * 20;
        // Any calm still counting is dropped, so a forced start does not leave an old countdown
        // behind.
        this.calm = 0;
        setDirty();
        // Sent after the fields change, so the packet carries active() as true.
        sync(level);
        for (ServerPlayer player : level.players()) {
            player.displayClientMessage(
                    Component.translatable("quasium.smokelands.storm_rises"), true);
        }
    }

    private void end(ServerLevel level) {
        this.calm = rollCalm(level.getRandom());
        setDirty();
        sync(level);
        // Every non-spectator who rode the storm out earns the trigger.
        for (ServerPlayer player : level.players()) {
            if (!player.isSpectator()) {
                SmokecraftTrigger.fire(player, "storm_survived");
            }
        }
    }

    private static int rollCalm(RandomSource random) {
        int min = SmokelandsConfig.STORM_CALM_MIN_SECONDS.get() * 20;
        // Raising max to min keeps the nextInt bound at least 1. A min of 300 s and a max of 600 s
        // give 6000 to 12000 ticks, both ends included.
        int max = Math.max(min, SmokelandsConfig.STORM_CALM_MAX_SECONDS.get() * 20);
        return min + random.nextInt(max - min + 1);
    }

    private void sync(ServerLevel level) {
        PacketDistributor.sendToPlayersInDimension(level, new StormStatePacket(active()));
    }
}
