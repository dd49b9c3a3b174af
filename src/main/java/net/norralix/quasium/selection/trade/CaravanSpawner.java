package net.norralix.quasium.selection.trade;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.animal.horse.TraderLlama;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.norralix.quasium.selection.SelectionConfig;
import net.norralix.quasium.selection.SelectionRegistry;

import org.jetbrains.annotations.Nullable;

/**
 * Rolls once per 24000-tick game day in the overworld for a caravan to arrive near a random non-spectator player,
 * when trader and mob spawning are enabled and no caravan is already present, and leashes its trader llamas to it.
 */
@EventBusSubscriber(modid = "quasium")
public final class CaravanSpawner {

    /**
     * Number of trader llamas each caravan brings.
     */
    public static final int LLAMAS = 2;

    /**
     * 20 ticks a second times 60 gives 1200 ticks a minute.
     */
    private static final int TICKS_PER_MINUTE = 20 * 60;
    private static final int PLAYER_RADIUS = 48;
    private static final int LLAMA_RADIUS = 4;

    private CaravanSpawner() {
    }

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (level.dimension() != Level.OVERWORLD) return;
        // One roll per game day; the last rolled day is saved, so a reload does not roll the same day again.
        if (!CaravanDays.of(level).startsNewDay(level.getDayTime() / 24000L)) return;

        GameRules rules = level.getGameRules();
        // The day is recorded before the game rules and chance are checked, so a day that fails
        // them is used up and not rolled again.
        if (!rules.getBoolean(GameRules.RULE_DO_TRADER_SPAWNING) || !rules.getBoolean(GameRules.RULE_DOMOBSPAWNING)) return;
        // Only one caravan at a time.
        if (onTheRoad(level)) return;

        // nextInt(100) gives 0 to 99. A chance of 30 passes on 0 to 29, which is 30%. A value of 0
        // never passes, and 100 or more always does.
        if (level.random.nextInt(100) >= SelectionConfig.CARAVAN_DAILY_CHANCE_PCT.get()) return;

        List<ServerPlayer> players = level.players().stream().filter(player -> !player.isSpectator()).toList();
        // With no non-spectator player, the day's roll is lost.
        if (players.isEmpty()) return;

        arrive(level, players.get(level.random.nextInt(players.size())).blockPosition(), PLAYER_RADIUS);
    }

    /**
     * Spawns a caravan on open ground within {@code radius} of {@code around}, keeps it near that spot for its stay
     * and leashes its llamas to it. Returns the caravan, or {@code null} if no spot was found or the spawn failed.
     */
    @Nullable
    public static SmokeCaravanTrader arrive(ServerLevel level, BlockPos around, int radius) {
        BlockPos spot = groundNear(level, around, radius);
        if (spot == null) return null;

        SmokeCaravanTrader caravan = SelectionRegistry.SMOKE_CARAVAN.get().spawn(level, spot, MobSpawnType.EVENT);
        if (caravan == null) return null;
        // Minutes become ticks here: 10 minutes gives 12000 ticks.
        caravan.stayFor(SelectionConfig.CARAVAN_STAY_MINUTES.get() * TICKS_PER_MINUTE);
        // Keeps the caravan around the spot it was called to, so the player can find it.
        caravan.setWanderTarget(around);
        // The restriction is centred on the called-to position, not on the spawn spot, with a
        // radius of 16 blocks.
        caravan.restrictTo(around, 16);
        // The departure time is saved, so onTheRoad keeps blocking a second caravan across
        // reloads.
        CaravanDays.of(level).onTheRoadUntil(caravan.departsAt());

        // A llama whose spot is not found or whose spawn fails is skipped, so a caravan can bring
        // fewer than LLAMAS.
        for (int llama = 0; llama < LLAMAS; llama++) {
            BlockPos llamaSpot = groundNear(level, caravan.blockPosition(), LLAMA_RADIUS);
            TraderLlama trader = llamaSpot == null ? null
                    : EntityType.TRADER_LLAMA.spawn(level, llamaSpot, MobSpawnType.EVENT);
            if (trader != null) {
                trader.setLeashedTo(caravan, true);
                // Each llama departs at the same game time as its caravan.
                CaravanLlamas.join(trader, caravan.departsAt());
            }
        }
        return caravan;
    }

    /**
     * Whether a caravan spawned in this level has not departed yet.
     */
    public static boolean onTheRoad(ServerLevel level) {
        // onTheRoadUntil starts at 0, so a level that never had a caravan is not on the road.
        return level.getGameTime() < CaravanDays.of(level).onTheRoadUntil;
    }

    @Nullable
    private static BlockPos groundNear(ServerLevel level, BlockPos around, int radius) {
        for (int attempt = 0; attempt < 10; attempt++) {
            // nextInt(radius * 2) - radius gives an offset from -radius to radius - 1. With 48
            // that is -48 to 47. radius must be positive, because nextInt(0) throws.
            int x = around.getX() + level.random.nextInt(radius * 2) - radius;
            int z = around.getZ() + level.random.nextInt(radius * 2) - radius;
            BlockPos spot = new BlockPos(x, level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z), z);
            if (SpawnPlacementTypes.ON_GROUND.isSpawnPositionOk(level, spot, EntityType.WANDERING_TRADER)) return spot;
        }
        // After 10 rejected spots the caller gets null.
        return null;
    }

    /**
     * Saved caravan bookkeeping: the last day the roll ran for and the game time the current caravan departs at.
     */
    private static final class CaravanDays extends SavedData {

        /**
         * -1 marks that no day has been recorded yet.
         */
        private long lastDay = -1L;
        private long onTheRoadUntil;

        static CaravanDays of(ServerLevel level) {
            return level.getDataStorage().computeIfAbsent(new Factory<>(CaravanDays::new, CaravanDays::load),
                    "quasium_caravan");
        }

        private static CaravanDays load(CompoundTag tag, HolderLookup.Provider registries) {
            CaravanDays days = new CaravanDays();
            // getLong returns 0 for a missing key, so saved data without last_day loads as day 0,
            // not -1.
            days.lastDay = tag.getLong("last_day");
            days.onTheRoadUntil = tag.getLong("on_the_road_until");
            return days;
        }

        void onTheRoadUntil(long gameTime) {
            this.onTheRoadUntil = gameTime;
            setDirty();
        }

        /**
         * Records {@code day} and reports whether a roll should happen for it: false for the day already recorded,
         * and false for the very first day ever seen, which is only recorded.
         */
        boolean startsNewDay(long day) {
            if (day == this.lastDay) return false;
            // The first day seen is only recorded. A new world, or one without this data, gets no
            // caravan on its first tick.
            boolean first = this.lastDay < 0;
            this.lastDay = day;
            setDirty();
            return !first;
        }

        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
            tag.putLong("last_day", this.lastDay);
            tag.putLong("on_the_road_until", this.onTheRoadUntil);
            return tag;
        }
    }
}
