package net.norralix.quasium.magic;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.Util;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;
import net.norralix.quasium.Config;
import net.norralix.quasium.advancements.triggers.SmokecraftTrigger;
import net.norralix.quasium.api.SmokeCastEvent;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.data.PlayerKaifData;
import net.norralix.quasium.data.PlayerOverdoseData;
import net.norralix.quasium.ecology.EcologyConfig;
import net.norralix.quasium.ecology.SmokeAura;
import net.norralix.quasium.ecology.SmokeDensity;
import net.norralix.quasium.magic.page.CompiledPage;
import net.norralix.quasium.magic.page.PageCasting;
import net.norralix.quasium.magic.page.PageSpells;
import net.norralix.quasium.mind.MindRegistry;
import net.norralix.quasium.mind.MindStats;
import net.norralix.quasium.mind.research.Perk;
import net.norralix.quasium.mind.research.Research;
import net.norralix.quasium.network.MagicStatePacket;
import net.norralix.quasium.network.PacketStopHookahPuffSoundClient;
import net.norralix.quasium.ritual.artifact.QuasiumHarness;
import net.norralix.quasium.sound.ModSoundEvents;

import org.jetbrains.annotations.Nullable;

/**
 * The server side of smoke magic: lungs, holds and casting. Puffs feed
 * {@link #onPuffTick(ServerPlayer, SmokeSource, float)}; {@link #release} discharges the staged cast.
 */
public final class SmokeCasting {
    /**
     * The HUD gets a state packet every second counted puff tick; clear() and drainLungs() send
     * one at once and restart the count.
     */
    private static final int SYNC_INTERVAL_TICKS = 2;
    /** How long a marked ring survives before the release has to find it. */
    private static final int RING_MARK_TTL_TICKS = 5;
    /** Slack, in ticks, before the breath is counted as recovered. */
    private static final int BREATH_TRUST_TICKS = 3;

    /** The outcome of one puff tick. */
    public enum PuffResult {
        /**
         * The player keeps pulling and the lungs are not yet full.
         */
        NORMAL,
        /** The lungs are full. */
        HOLD,
        /**
         * The player held past the limit: the cast state was cleared and puffs are ignored until
         * the cough lock ends.
         */
        COUGH
    }

    /**
     * Entries are made on first use by state() and live until forget() removes them.
     */
    private static final Map<UUID, CastState> STATES = new HashMap<>();

    /** One player's cast state — all of it, in one place. */
    private static final class CastState {
        /** What the lungs hold, in ml. */
        float lungs;
        /** Whether this lung-load came out of a flask charge. */
        boolean fromFlask;
        /** Ticks this lung-load has sat at the lung line. */
        int holdTicks;
        /** Ticks since the last sync to the client. */
        int ticksSinceSync;
        /** Game time until which puffs are ignored after a cough. */
        long lockUntil;
        /** What the lungs are filling toward. */
        @Nullable
        ResourceLocation spellId;
        /** Puff ticks in the current pull. */
        int puffTicks;
        /** When the current pull began (server clock). */
        long pulledAtMs;
        /** Breath recovers after the pull ends; this is when it is back. */
        long breathAt;
        /** Whether this pull was already released. */
        boolean released;
        /** A ring's claimed offset, awaiting the release that may spend it. */
        @Nullable
        Integer ringClaimMs;
        /** The elapsed time sent with the claim — absent on freehand rings. */
        @Nullable
        Long ringElapsedMs;
        /**
         * Game time of the last ring mark; ringOffset() compares it with RING_MARK_TTL_TICKS.
         */
        long ringMarkedAt;
        /** Per-spell cooldowns, by spell. */
        final Map<ResourceLocation, Long> readyAt = new HashMap<>();
    }

    private SmokeCasting() {}

    /**
     * Creates the entry on demand; holdsSmoke, breathReady, release and drainLungs use STATES.get
     * so they never create one.
     */
    private static CastState state(ServerPlayer player) {
        return STATES.computeIfAbsent(player.getUUID(), uuid -> new CastState());
    }

    /** The lung capacity right now: condenser ring and the player's perk multiplier. */
    public static int capacity(ServerPlayer player, ItemStack bowl) {
        // The condenser bonus counts only when the bowl carries that upgrade, so callers that pass
        // ItemStack.EMPTY get the capacity without it.
        int bonus = FocusUpgrade.CONDENSER.on(bowl)
                ? Perk.focusBonus(player, Config.UPGRADE_CONDENSER_ML.getAsInt())
                : 0;
        // Rounded after the perk multiplier, e.g. (1000 + 200) * 1.25 = 1500.
        return Math.round(
                (Config.LUNG_CAPACITY_MB.getAsInt() + bonus) * Perk.lungMultiplier(player));
    }

    /**
     * The lungs a spell really costs this player: the base value less their location's discount. The HUD,
     * the release and the refusal text all ask here, so the numbers cannot disagree.
     */
    public static int lungCost(ServerPlayer player, Spell spell) {
        return MagicMath.withDiscount(spell.lungs(), PlayerZones.castDiscountPct(player));
    }

    /** The tobacco a spell burns, with the location discount, the cooler ring and the aroma applied. */
    public static int tobaccoUnits(ServerPlayer player, Spell spell, ItemStack bowl) {
        return tobaccoUnits(player, spell.grams(), bowl);
    }

    /**
     * The tobacco a cast burns given a base grams figure. The discount removes part of it, the cooler
     * shaves it, the aroma scales it.
     */
    public static int tobaccoUnits(ServerPlayer player, float baseGrams, ItemStack bowl) {
        // The discount comes first, e.g. 2 g at 20% off gives 1.6 g.
        float grams = baseGrams * (100 - PlayerZones.castDiscountPct(player)) / 100f;
        if (FocusUpgrade.COOLER.on(bowl)) {
            // Clamped at zero, so a cooler bonus above 100 gives no tobacco rather than a negative
            // amount.
            grams *= Math.max(0, 100 - Perk.focusBonus(player, Config.UPGRADE_COOLER_PCT.getAsInt())) / 100f;
        }
        grams *= AromaEffects.gramsMultiplier(player);
        // Grams become units at 250 per gram, e.g. 1.6 g gives 400 units.
        return Math.round(grams * SmokeSource.UNITS_PER_GRAM);
    }

    /**
     * One puff tick. Returns {@link PuffResult#COUGH} when the player held past the limit and
     * {@link PuffResult#HOLD} when the lungs are full.
     */
    public static PuffResult onPuffTick(ServerPlayer player, SmokeSource source, float heatEfficiency) {
        // Counted before the spell is resolved, so smoke tricks see the puff even when nothing is
        // cast.
        drew(player);

        CastState state = state(player);
        ItemStack bowl = source.smokeBowl();

        ResourceLocation spellId =
                PageCasting.resolve(player, bowl, Research.knownSpells(player));
        Spell spell = Spells.get(spellId);
        if (spell == null) {
            // Nothing is held or staged, so only the HUD is refreshed while a page is hidden; held
            // smoke whose spell no longer resolves is cleared.
            if (!(state.lungs > 0f) && state.spellId == null) {
                if (PageCasting.hides(player) && ++state.ticksSinceSync >= SYNC_INTERVAL_TICKS) {
                    sync(player, state, capacity(player, bowl));
                }
            } else {
                clear(player, state);
            }

            return PuffResult.NORMAL;
        }

        // During the cough lock drew() still counts the tick, but the lungs do not fill.
        if (player.level().getGameTime() < state.lockUntil) {
            return PuffResult.NORMAL; // Coughing.
        }

        // Switching spells keeps the smoke but restarts the hold charge.
        if (!spellId.equals(state.spellId)) {
            state.spellId = spellId;
            state.holdTicks = 0;
        }

        // The harness may change the capacity for this source.
        int capacity = QuasiumHarness.lungs(player, source, capacity(player, bowl));

        // At the first puff of a load, a flask charge fills the lungs to the spell's cost, capped
        // at capacity, and this same tick's fill adds on top.
        if (state.lungs <= 0f) {
            player
                    .level()
                    .playSound(
                            null, player.blockPosition(), ModSoundEvents.CAST_INHALE.get(), SoundSource.PLAYERS, 0.6f, 1f
                    );
            if (source.useFlaskCharge()) {
                state.lungs = Math.min(capacity, lungCost(player, spell));
                state.fromFlask = true;
            }
        }

        state.lungs = MagicMath.fillLungs(
                state.lungs, capacity, Config.PUFF_FILL_MB.getAsInt(), heatEfficiency
        );

        // Holding begins at the spell's cost, not at full lungs, and the cough clock counts from
        // there.
        if (state.lungs >= lungCost(player, spell)) {
            state.holdTicks++;
            if (!PlayerZones.holdsWithoutCough(player)
                    && MagicMath.coughs(state.holdTicks, Config.HOLD_COUGH_AFTER_SEC.getAsInt()))
            {
                cough(player, state);

                return PuffResult.COUGH;
            }
        }

        if (++state.ticksSinceSync >= SYNC_INTERVAL_TICKS) {
            sync(player, state, capacity);
        }

        // HOLD only tells the caller the lungs are full; filling stops at capacity either way.
        return state.lungs >= capacity ? PuffResult.HOLD : PuffResult.NORMAL;
    }

    /** One puff tick was felt. The first one of a pull starts the puff for smoke tricks. */
    public static void drew(ServerPlayer player) {
        // Post-increment: only the tick that finds the count at 0 starts the puff, and pullStarted
        // and endPull reset it.
        if (state(player).puffTicks++ == 0) {
            SmokeTricks.puffStarted(player);
        }
    }

    /** The player started to pull. */
    public static void pullStarted(ServerPlayer player) {
        CastState state = state(player);
        state.pulledAtMs = Util.getMillis();
        state.puffTicks = 0;
        state.released = false; // A fresh pull: its key-up has not been seen yet.
    }

    /** The player stopped pulling; breath starts to recover. True when the pull was long enough to count. */
    public static boolean endPull(ServerPlayer player) {
        CastState state = state(player);
        // Compared in ticks, e.g. a 500 ms minimum needs 10 puff ticks.
        boolean counted = state.puffTicks >= ticks(Config.PULL_MIN_MS);
        // Tells the client to stop the puff sound, unless release() already ran for this pull.
        if (!state.released) {
            PacketDistributor.sendToPlayer(player, new PacketStopHookahPuffSoundClient());
        }

        state.released = false; // Armed for the next pull's key-up.
        state.puffTicks = 0;
        // The recovery is counted in game ticks from the end of the pull.
        state.breathAt = player.level().getGameTime() + ticks(Config.BREATH_RECOVERY_MS);

        // Called on every pull end, so a shown page is dropped even when nothing was held.
        boolean shown = PageCasting.dropShown(player);

        // Anything held, staged or shown goes with the breath, and the HUD is told.
        if (state.lungs > 0f || state.spellId != null || shown) {
            clear(player, state);
        }

        return counted;
    }

    /** Whether smoke is actually held in the lungs. */
    public static boolean holdsSmoke(Player player) {
        CastState state = STATES.get(player.getUUID());
        return state != null && state.lungs > 0f;
    }

    /** Whether enough breath is back to pull again, in the same ticks the server counts the recovery. */
    public static boolean breathReady(Player player) {
        CastState state = STATES.get(player.getUUID());
        // With no state, breath is ready. The slack lets a pull start up to 3 ticks early, e.g.
        // breathAt 100 is ready from tick 97.
        return state == null
                || player.level().getGameTime() >= state.breathAt - BREATH_TRUST_TICKS;
    }

    private static int ticks(ModConfigSpec.IntValue ms) {
        // Integer division truncates: 1000 ms gives 20 ticks, 149 ms gives 2, and under 50 ms
        // gives 0.
        return ms.get() * 20 / 1000;
    }

    // --- The ring: a claim, spent by a release -------------------------

    /** A ring claim whose elapsed time the server measures from the start of the pull. */
    public static void markRing(ServerPlayer player, int claimedMs) {
        // With no elapsed time, ringOffset() measures from pulledAtMs.
        mark(player, claimedMs, null);
    }

    /** A ring claim that carries its own elapsed time. */
    public static void markRing(ServerPlayer player, int claimedMs, long serverElapsedMs) {
        mark(player, claimedMs, serverElapsedMs);
    }

    private static void mark(ServerPlayer player, int claimedMs, @Nullable Long serverElapsedMs) {
        CastState state = state(player);
        state.ringClaimMs = claimedMs;
        state.ringElapsedMs = serverElapsedMs;
        // A newer mark replaces an unspent older one, and the elapsed time is always overwritten
        // with it.
        state.ringMarkedAt = player.level().getGameTime();
    }

    /** The claimed offset, if a valid unspent one arrived. Consumed either way. */
    @Nullable
    private static Integer ringOffset(ServerPlayer player, CastState state, long now) {
        Integer claimed = state.ringClaimMs;
        // Cleared before the checks, so a claim is spent once even when it has expired; marked at
        // tick 100, it is valid through tick 105.
        state.ringClaimMs = null;
        if (claimed == null || now - state.ringMarkedAt > RING_MARK_TTL_TICKS) {
            return null;
        }
        long elapsed = state.ringElapsedMs != null
                ? state.ringElapsedMs
                : Util.getMillis() - state.pulledAtMs;
        return Perk.ringOffset(player, MagicMath.checkedRingOffset(claimed, elapsed));
    }

    // --- Release: a cast, a ring or an exhale ----------------------------

    /**
     * Ends a puff: spends a marked ring as a trick, exhales, or releases the staged cast, then clears the
     * cast state so the HUD lets go.
     */
    public static void release(ServerPlayer player, SmokeSource source) {
        // A release with no state does nothing and creates no entry.
        CastState state = STATES.get(player.getUUID());
        if (state == null) {
            return;
        }

        // endPull then leaves the puff sound to the client.
        state.released = true;

        long now = player.level().getGameTime();
        // Taken before any return, so a ring claim never outlives this release.
        Integer ringOffset = ringOffset(player, state, now);

        // Captured first: the paths below clear the state.
        int puffTicks = state.puffTicks;
        ResourceLocation spellId = state.spellId;
        Spell spell = Spells.get(spellId);
        // A ring spell takes the ring as its activation; with any other spell the ring goes off as a trick.
        boolean ringSpell = spell != null && spell.form() == SpellForm.RING;
        // The ring goes off as a trick and any staged cast and held smoke are lost.
        if (ringOffset != null && !ringSpell) {
            clear(player, state);
            SmokeTricks.ring(player, source, ringOffset, puffTicks);

            return;
        }

        // With no staged spell the release is a plain exhale.
        if (spell == null) {
            SmokeTricks.exhale(player, source, puffTicks);

            return;
        }

        // Any ring claim was already spent above.
        if (state.lungs <= 0f) {
            return; // Nothing held.
        }

        float lungs = state.lungs;
        // Read before clear(), which resets holdTicks.
        float power = chargeOf(player, state);
        boolean fromFlask = state.fromFlask;
        clear(player, state);

        if (ringOffset != null) {
            // More than half the window breaks the ring, e.g. window 400 fails above 200; the
            // lungs are already cleared.
            if (ringOffset > Config.RING_WINDOW_MS.getAsInt() / 2) {
                // Outside the window: the breath is spent and the spell does not go off.
                hint(player, Component.translatable("quasium.ring.broken"));

                return;
            }

            // Between the perfect margin and half the window the power is unchanged; a perfect
            // ring at 150% gives power * 1.5.
            if (ringOffset <= Config.RING_PERFECT_MS.getAsInt()) {
                power *= Config.RING_PERFECT_POWER_PCT.getAsInt() / 100f;
                player
                        .level()
                        .playSound(
                                null,
                                player.blockPosition(),
                                ModSoundEvents.RING_PERFECT.get(),
                                SoundSource.PLAYERS,
                                0.8f,
                                1f);
            }
        }

        state.fromFlask = fromFlask;
        tryCast(player, source, state, spellId, spell, lungs, power, now);
    }

    /** Attempts the actual cast: spends tobacco / kaif, runs cooldowns, emits the spell. */
    private static void tryCast(ServerPlayer player, SmokeSource source, CastState state,
            ResourceLocation spellId, Spell spell, float lungs, float power, long now)
    {
        boolean fromFlask = state.fromFlask;
        state.fromFlask = false;
        ItemStack bowl = source.smokeBowl();
        FocusUpgrade upgrade = FocusUpgrade.of(bowl);
        CompiledPage page = PageSpells.get(spellId);
        // The boosted page may have a different id and spell; cooldown, cost and cast all use the
        // boosted ones.
        if (page != null) {
            page = PageCasting.boosted(page, lungs, upgrade);
            spellId = page.id();
            spell = page.spell();
        }

        long readyAt = page != null
                ? PageCasting.readyAt(state.readyAt, page)
                : state.readyAt.getOrDefault(spellId, 0L);
        // Shown in seconds, e.g. 30 ticks left reads 1.5.
        if (now < readyAt) {
            hint(
                    player,
                    Component.translatable(
                            "quasium.cast.cooldown", String.format("%.1f", (readyAt - now) / 20f)
                    ));

            return;
        }

        int lungCost = lungCost(player, spell);
        // A misfire still spends the breath, because the state is already cleared.
        if (lungs < lungCost) {
            hint(player, Component.translatable("quasium.cast.misfire", Math.round(lungs), lungCost));

            return;
        }

        if (PlayerKaifData.getKaifValue(player) < spell.kaif()) {
            hint(player, Component.translatable("quasium.cast.need_kaif", spell.kaif()));

            return;
        }

        int essenceCost = Config.ESSENCE_PER_CAST.getAsInt()
                * (fromFlask ? Config.FLASK_CHARGE_ESSENCE_MULTIPLIER.getAsInt() : 1);
        float grams = page != null ? PageCasting.grams(page, lungs) : spell.grams();
        // Listeners may cancel the cast or change its costs; a flask-fed cast burns no tobacco.
        SmokeCastEvent cast = NeoForge.EVENT_BUS.post(new SmokeCastEvent(
                player,
                spellId,
                spell,
                source,
                fromFlask,
                fromFlask ? 0 : tobaccoUnits(player, grams, bowl),
                essenceCost));
        if (cast.isCanceled()) {
            if (cast.refusal() != null) {
                hint(player, cast.refusal());
            }

            return;
        }

        // Tobacco is burnt before kaif is taken, so a failed burn costs no kaif; zero units skip
        // the burn.
        if (cast.tobaccoUnits() > 0 && !source.burnForCast(player, cast.tobaccoUnits())) {
            hint(
                    player,
                    Component.translatable(
                            "quasium.cast.no_tobacco",
                            String.format(Locale.ROOT, "%.1f", grams)
                    ));

            return;
        }

        if (cast.kaifCost() > 0) {
            PlayerKaifData.subtractKaif(player, cast.kaifCost());
        }

        // A spell's self dose counts toward the caster's overdose.
        int selfGrams = Math.round(spell.param("self_grams", 0f) * SmokeSource.UNITS_PER_GRAM);
        if (selfGrams > 0) {
            PlayerOverdoseData.recordConsumption(player, selfGrams);
        }

        if (page != null) {
            PageCasting.drain(bowl, page, cast.essenceCost());
            // Page cooldowns are scaled by the harness ratio, while a plain spell takes the
            // harness cooldown directly.
            PageCasting.startCooldowns(
                    state.readyAt, page, now, harnessRatio(player, source, spell)
            );
        } else {
            bowl.set(
                    ModDataComponents.BOWL_FOCUS.get(),
                    FocusEssence.drained(Spells.focusOf(bowl), cast.essenceCost()));
            state.readyAt.put(spellId, now + QuasiumHarness.cooldown(player, source, spell));
        }

        // A cast that goes through grants kaif only after all costs are paid.
        PlayerKaifData.addKaif(player, Config.KAIF_PER_CAST.getAsInt());
        MindStats.award(player, MindRegistry.CASTS, 1);

        if (page != null) {
            // A page passes the focus upgrade on only when it is a seal.
            PageCasting.announce(player, page);
            // Page casts fire no SmokecraftTrigger.
            SpellCaster.cast(
                    player,
                    spellId,
                    spell,
                    PageCasting.power(page, power),
                    page.isSeal() ? upgrade : null);
        } else {
            // Fire cast-context advancement triggers (generic + per-spell)
            SmokecraftTrigger.fire(player, "cast");
            SmokecraftTrigger.fire(player, "cast:" + spellId.getPath());
            SpellCaster.cast(player, spellId, spell, power, upgrade);
        }

        // A filter leaves no smoke density behind.
        if (upgrade != FocusUpgrade.FILTER) {
            SmokeDensity.add(player.level(), player.blockPosition(), Config.DENSITY_PER_CAST.getAsInt());
        }
    }

    /** How much the quasium harness scales this spell's cooldown; 1 when the spell has none. */
    private static float harnessRatio(ServerPlayer player, SmokeSource source, Spell spell) {
        int base = spell.cooldownTicks();

        // e.g. base 100 ticks and harness 80 gives 0.8.
        return base <= 0 ? 1f : (float) QuasiumHarness.cooldown(player, source, spell) / base;
    }

    /** Puts a spell on cooldown for the given ticks from now. */
    public static void setCooldown(ServerPlayer player, ResourceLocation spellId, int ticks) {
        // Replaces any existing cooldown for that spell, even a longer one.
        state(player).readyAt.put(spellId, player.level().getGameTime() + ticks);
    }

    /** Takes up to {@code ml} out of the player's lungs. @return ml actually taken. */
    public static float drainLungs(ServerPlayer player, float ml) {
        CastState state = STATES.get(player.getUUID());
        if (state == null || state.lungs <= 0f) {
            return 0f;
        }

        // e.g. 300 ml held and 500 asked: 300 is taken and the state is cleared.
        float taken = Math.min(ml, state.lungs);
        state.lungs -= taken;
        if (state.lungs <= 0f) {
            clear(player, state);
        } else {
            sync(player, state, capacity(player, ItemStack.EMPTY));
        }

        return taken;
    }

    /**
     * Drops this player's cooldowns too; the next access starts from a fresh state.
     */
    public static void forget(UUID playerId) {
        STATES.remove(playerId);
        PageCasting.forget(playerId);
        SmokeTricks.forget(playerId);
    }

    /** The hold charge right now, the thick-air bonus folded in. */
    private static float chargeOf(ServerPlayer player, CastState state) {
        // The thick-air percentage raises the charge rate, e.g. rate 10 with a 50% bonus gives 15
        // after integer division.
        int thickAir = SmokeAura.bonusPct(
                player.level(), player.blockPosition(), EcologyConfig.BONUS_HOLD_PCT);

        return MagicMath.holdMultiplier(
                state.holdTicks,
                Config.HOLD_CHARGE_PER_SEC_PCT.getAsInt() * (100 + thickAir) / 100,
                Config.HOLD_MAX_MULTIPLIER_PCT.getAsInt());
    }

    private static void cough(ServerPlayer player, CastState state) {
        // Seconds become ticks as a long multiplication.
        state.lockUntil = player.level().getGameTime() + Config.COUGH_LOCK_SEC.getAsInt() * 20L;
        clear(player, state);
        PlayerKaifData.subtractKaif(player, Config.COUGH_KAIF_LOSS.getAsInt());

        player
                .level()
                .playSound(
                        null,
                        player.blockPosition(),
                        ModSoundEvents.COUGH.get(),
                        SoundSource.PLAYERS,
                        1f,
                        0.9f + player.getRandom().nextFloat() * 0.2f);

        // Particles are only sent from a server level.
        if (player.level() instanceof ServerLevel level) {
            // The puff appears 0.4 blocks in front of the eyes.
            Vec3 mouth = player.getEyePosition().add(player.getLookAngle().scale(0.4));

            level.sendParticles(
                    ParticleTypes.POOF,
                    mouth.x,
                    mouth.y,
                    mouth.z,
                    8,
                    0.15,
                    0.1,
                    0.15,
                    0.02);
        }

        hint(player, Component.translatable("quasium.cast.cough"));
    }

    /**
     * Leaves lockUntil, cooldowns, puffTicks, the ring claim and the released flag untouched.
     */
    private static void clear(ServerPlayer player, CastState state) {
        state.lungs = 0f;
        state.fromFlask = false;
        state.holdTicks = 0;
        state.spellId = null;
        sync(player, state, capacity(player, ItemStack.EMPTY));
    }

    private static void sync(ServerPlayer player, CastState state, int capacity) {
        state.ticksSinceSync = 0;

        Spell spell = Spells.get(state.spellId);
        // An empty id means no staged spell, and a cough limit of 0 means holding never coughs
        // here.
        PacketDistributor.sendToPlayer(
                player,
                new MagicStatePacket(
                        state.lungs,
                        capacity,
                        state.spellId == null
                                ? ""
                                : state.spellId.toString(),
                        spell == null
                                ? 0
                                : lungCost(player, spell),
                        chargeOf(player, state),
                        state.holdTicks,
                        PlayerZones.holdsWithoutCough(player)
                                ? 0
                                : Config.HOLD_COUGH_AFTER_SEC.getAsInt() * 20,
                        PageCasting.shownLabel(player),
                        PageCasting.shownMissing(player)
                )
        );
    }

    private static void hint(ServerPlayer player, Component message) {
        // True shows the message above the hotbar instead of in chat.
        player.displayClientMessage(message, true);
    }
}
