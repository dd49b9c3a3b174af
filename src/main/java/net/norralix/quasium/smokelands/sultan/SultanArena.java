package net.norralix.quasium.smokelands.sultan;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.saveddata.SavedData;
import net.norralix.quasium.smokelands.SmokelandsConfig;
import net.norralix.quasium.smokelands.SmokelandsSounds;

import org.jetbrains.annotations.Nullable;

/**
 * The Sultan's arenas -- one per throne, kept in the level's data storage.
 *
 * <p>An arena's Sultan stands until defeated; after that it rises again only once
 * it has rested the configured number of days and been called back by a ritual
 * ({@link Call}).
 */
public final class SultanArena extends SavedData {
    /** One Minecraft day. */
    public static final long DAY_TICKS = 24000;

    /** The outcome of {@link #call}. */
    public enum Call { NO_ARENA, ALIVE, TOO_EARLY, CALLED }

    private static final String NAME = "quasium_sultan_arenas";
    private static final Factory<SultanArena> FACTORY =
            new Factory<>(SultanArena::new, SultanArena::load);

    /**
     * Keyed by throne position. Keys are stored through immutable(), so a caller's mutable
     * position changing later cannot shift an entry.
     */
    private final Map<BlockPos, Entry> arenas = new HashMap<>();

    /** The arena's mutable state. */
    private static final class Entry {
        /** The game time the Sultan fell, or -1 while it stands. */
        long defeatedAt = -1L;
        /** Called back by a ritual and free to rise again. */
        boolean called;
        /** The {@link SultanVows} bits its summoners swore. */
        int vows;
        /** The Sultan that currently stands here, if any; null once it has fallen. */
        @Nullable UUID sultan;
    }

    public static SultanArena of(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(FACTORY, NAME);
    }

    /** The Sultan rises only while a player who is neither spectator nor creative is within reach. */
    public Optional<SultanOfSmoke> wake(ServerLevel level, BlockPos throne) {
        double reach = SmokelandsConfig.WAKE_DISTANCE.get();
        // Distance is measured from the centre of the throne's top face. Spectators and creative
        // players do not count as watching.
        boolean watched = level.getNearestPlayer(throne.getX() + 0.5, throne.getY() + 1,
                throne.getZ() + 0.5, reach, entity -> entity instanceof Player player
                        && !player.isSpectator() && !player.isCreative()) != null;
        return watched ? rise(level, throne) : Optional.empty();
    }

    /**
     * Raise the Sultan at its throne: never on Peaceful, not while the entities around
     * the throne are unloaded, not while its Sultan still lives, and after a defeat
     * only once it has been called back.
     *
     * @return the Sultan now spawned, or empty where it may not rise
     */
    public Optional<SultanOfSmoke> rise(ServerLevel level, BlockPos throne) {
        // Both checks come before computeIfAbsent, so a refused rise here records no arena.
        // Requiring loaded entities means a living Sultan cannot be missed just because it is
        // unloaded.
        if (level.getDifficulty() == Difficulty.PEACEFUL || !entitiesLoadedAround(level, throne)) {
            return Optional.empty();
        }

        // The first rise records the throne. Only recorded thrones can be found by nearestThrone()
        // and called.
        Entry entry = arenas.computeIfAbsent(throne.immutable(), key -> new Entry());
        // getEntity finds only loaded entities, so a missing or dead Sultan does not block a new
        // rise.
        Entity known = entry.sultan == null ? null : level.getEntity(entry.sultan);
        if (known != null && known.isAlive()) {
            return Optional.empty();
        }
        // Only call() sets called, and only after the rest is over, so a defeated arena waits out
        // its days and a ritual.
        if (entry.defeatedAt >= 0 && !entry.called) {
            return Optional.empty();
        }

        SultanOfSmoke sultan = Sultans.SULTAN.get().create(level);
        // If the entity cannot be created, the arena state stays unchanged.
        if (sultan == null) {
            return Optional.empty();
        }
        // The Sultan is placed and given its vows before it enters the level.
        sultan.settleAt(throne);
        sultan.vow(SultanVows.of(entry.vows));
        level.addFreshEntity(sultan);

        // The call is used up by this rise. The vows stay until the next defeat.
        entry.sultan = sultan.getUUID();
        entry.called = false;
        entry.defeatedAt = -1L;
        setDirty();
        level.playSound(null, throne, SmokelandsSounds.SULTAN_INHALE.get(),
                SoundSource.HOSTILE, 3.0f, 0.6f);
        sultan.arenaPlayers().forEach(player -> player.displayClientMessage(
                Component.translatable("quasium.sultan.rises"), true));
        return Optional.of(sultan);
    }

    /**
     * Whether entities are loaded in the throne's chunk and the eight chunks around it.
     */
    public static boolean entitiesLoadedAround(ServerLevel level, BlockPos throne) {
        ChunkPos centre = new ChunkPos(throne);
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                if (!level.areEntitiesLoaded(ChunkPos.asLong(centre.x + x, centre.z + z))) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Mark the arena's Sultan defeated at {@code now}, clearing its call and vows. */
    public void defeated(BlockPos home, long now) {
        // A defeat at an unrecorded throne still records the arena, so it can be called later.
        Entry entry = arenas.computeIfAbsent(home.immutable(), key -> new Entry());
        entry.defeatedAt = now;
        entry.called = false;
        // Vows are cleared here because call() ORs new vows in. Without this, the next Sultan
        // would inherit old ones.
        entry.vows = 0;
        entry.sultan = null;
        setDirty();
    }

    /**
     * Drop the arena's record of its current Sultan, leaving its defeat state as it is.
     */
    public void forget(BlockPos home) {
        // Unknown thrones are ignored rather than recorded.
        Entry entry = arenas.get(home);
        if (entry == null) {
            return;
        }
        entry.sultan = null;
        setDirty();
    }

    /** The nearest known throne within the arena radius of {@code pos}, if any. */
    public Optional<BlockPos> nearestThrone(BlockPos pos) {
        double radius = SmokelandsConfig.ARENA_RADIUS.get();
        // Compares squared distances: a radius of 32 admits thrones within 1024.
        return arenas.keySet().stream()
                .filter(throne -> throne.distSqr(pos) <= radius * radius)
                .min(Comparator.comparingDouble(throne -> throne.distSqr(pos)));
    }

    /** Ticks a defeated arena still rests. Zero when no defeat is recorded or the wait is over. */
    public long ticksUntilRespawn(BlockPos throne, long now) {
        Entry entry = arenas.get(throne);
        if (entry == null || entry.defeatedAt < 0) {
            return 0;
        }
        // Defeated at 100000 with RESPAWN_DAYS 3 gives 100000 + 72000 = 172000. At now 150000,
        // 22000 ticks remain.
        return Math.max(0, entry.defeatedAt
                + (long) SmokelandsConfig.RESPAWN_DAYS.get() * DAY_TICKS - now);
    }

    public boolean defeated(BlockPos throne) {
        Entry entry = arenas.get(throne);
        return entry != null && entry.defeatedAt >= 0;
    }

    /**
     * Call a Sultan back to the arena nearest the ritual, adding the sworn vows. The
     * arena must be in range, its Sultan defeated, and its rest over.
     */
    public Call call(BlockPos ritual, long now, Set<SultanVows.Vow> vows) {
        Optional<BlockPos> throne = nearestThrone(ritual);
        if (throne.isEmpty()) {
            return Call.NO_ARENA;
        }
        // Never null, because the throne came from the map's own keys.
        Entry entry = arenas.get(throne.get());
        if (entry.defeatedAt < 0) {
            return Call.ALIVE;
        }
        if (ticksUntilRespawn(throne.get(), now) > 0) {
            return Call.TOO_EARLY;
        }
        entry.called = true;
        // Vows from repeated calls before the Sultan rises add up.
        entry.vows |= SultanVows.mask(vows);
        setDirty();
        return Call.CALLED;
    }

    private static SultanArena load(CompoundTag tag, HolderLookup.Provider registries) {
        SultanArena state = new SultanArena();
        // getList with TAG_COMPOUND yields only compounds, or an empty list when the key is
        // missing, so the cast holds.
        for (Tag element : tag.getList("arenas", Tag.TAG_COMPOUND)) {
            CompoundTag saved = (CompoundTag) element;
            // An entry whose throne cannot be read is dropped.
            NbtUtils.readBlockPos(saved, "throne").ifPresent(throne -> {
                Entry entry = new Entry();
                entry.defeatedAt = saved.getLong("defeatedAt");
                entry.called = saved.getBoolean("called");
                entry.vows = saved.getInt("vows");
                // The UUID is written only while a Sultan stands, so its absence means none does.
                if (saved.hasUUID("sultan")) {
                    entry.sultan = saved.getUUID("sultan");
                }
                state.arenas.put(throne, entry);
            });
        }
        return state;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        arenas.forEach((throne, entry) -> {
            CompoundTag saved = new CompoundTag();
            saved.put("throne", NbtUtils.writeBlockPos(throne));
            saved.putLong("defeatedAt", entry.defeatedAt);
            saved.putBoolean("called", entry.called);
            saved.putInt("vows", entry.vows);
            if (entry.sultan != null) {
                saved.putUUID("sultan", entry.sultan);
            }
            list.add(saved);
        });
        tag.put("arenas", list);
        return tag;
    }
}
