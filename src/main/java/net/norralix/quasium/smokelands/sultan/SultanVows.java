/*
 * Maps each of four sacrifice items to a vow and reads which vows are laid on the pedestals around
 * a brazier. The vow set then becomes fight rules, a bitmask, a coloured chat report, or a check
 * on whether a living Sultan's arena seals a player's flask. placed is the one place that reads
 * the world for vows; report builds on it, and burn takes whatever pedestals a caller passes. mask
 * and of are inverses that rely on enum ordinals, so the order of the Vow constants is part of any
 * stored mask.
 */
package net.norralix.quasium.smokelands.sultan;

import java.util.Arrays;
import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentUtils;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.norralix.quasium.ritual.RitualRegistry;
import net.norralix.quasium.ritual.brazier.RitualPedestalBlockEntity;
import net.norralix.quasium.ritual.brazier.RitualSite;
import net.norralix.quasium.smokelands.SmokelandsConfig;
import net.norralix.quasium.smokelands.item.SmokelandsItems;
import net.norralix.quasium.tea.SealBlocks;

/** Vows sworn by laying sacrifices on the pedestals around a ritual brazier. */
public final class SultanVows {
    /**
     * Ordinal order is meaningful: mask and of give each constant the bit 1 << ordinal, so
     * reordering or inserting constants changes what a saved mask decodes to.
     */
    public enum Vow {
        QUARTZ(RitualRegistry.DREAM_QUARTZ),
        COAL(RitualRegistry.ETERNAL_COAL),
        ASH(SmokelandsItems.ASH_OF_TIME),
        SEAL(SealBlocks.SOBRIETY_SEAL_ITEM);

        private final ItemLike sacrifice;

        Vow(final ItemLike sacrifice) {
            this.sacrifice = sacrifice;
        }

        /** The item laid on a pedestal to swear this vow. */
        public Item item() {
            // The sacrifice is kept as an ItemLike and resolved here on each call, not when the
            // enum loads.
            return this.sacrifice.asItem();
        }
    }

    public static final String OUTSMOKED = "sultan_outsmoked";

    private SultanVows() {
    }

    /** The fight rules for a vow set: quartz and coal scale the inhale and window percentages. */
    public static SultanFight.Rules rules(Set<Vow> vows) {
        // Each absent vow passes 100 for its percentage; for example, {QUARTZ} passes the
        // configured inhale percentage and 100 for the window.
        return SultanOfSmoke.rules().hastened(
                vows.contains(Vow.QUARTZ) ? SmokelandsConfig.VOW_INHALE_PCT.get() : 100,
                vows.contains(Vow.COAL) ? SmokelandsConfig.VOW_WINDOW_PCT.get() : 100);
    }

    public static boolean all(Set<Vow> vows) {
        // Only the size is compared, which is enough because a Set holds each vow at most once;
        // four entries means every vow is present.
        return vows.size() == Vow.values().length;
    }

    /** Vows as a bitmask, one bit per ordinal. */
    public static int mask(Set<Vow> vows) {
        int mask = 0;
        for (final Vow vow : vows) {
            // Example: {COAL, SEAL} has ordinals 1 and 3, giving 0b0010 | 0b1000 = 10.
            mask |= 1 << vow.ordinal();
        }
        return mask;
    }

    public static EnumSet<Vow> of(int mask) {
        final EnumSet<Vow> vows = EnumSet.noneOf(Vow.class);
        for (final Vow vow : Vow.values()) {
            // of(10) gives back {COAL, SEAL}; bits with no matching ordinal are ignored.
            if ((mask & (1 << vow.ordinal())) != 0) {
                vows.add(vow);
            }
        }
        return vows;
    }

    /** Which vow each placed pedestal holds (first matching pedestal wins; extras are ignored). */
    public static Map<Vow, RitualPedestalBlockEntity> placed(Level level, BlockPos brazier) {
        // An EnumMap keeps keys in ordinal order, so names and report list vows in declaration
        // order whatever order the pedestals are found in.
        final Map<Vow, RitualPedestalBlockEntity> placed = new EnumMap<>(Vow.class);
        for (final RitualPedestalBlockEntity pedestal : RitualSite.pedestals(level, brazier)) {
            // Each pedestal maps to the first vow whose item it holds; putIfAbsent keeps the first
            // pedestal seen for a vow, so a second pedestal holding the same sacrifice is not in
            // the map.
            Arrays.stream(Vow.values())
                    .filter(vow -> pedestal.item().is(vow.item()))
                    .findFirst()
                    .ifPresent(vow -> placed.putIfAbsent(vow, pedestal));
        }
        return placed;
    }

    /** Empties the pedestals with flames and a fire-charge sound at each. */
    public static void burn(ServerLevel level, Collection<RitualPedestalBlockEntity> pedestals) {
        for (final RitualPedestalBlockEntity pedestal : pedestals) {
            // The item is cleared first; the effects that follow only decorate the removal.
            pedestal.setItem(ItemStack.EMPTY);
            // Centre of the pedestal block plus 0.7, so flames appear 1.2 blocks above its base.
            final Vec3 above = Vec3.atCenterOf(pedestal.getBlockPos()).add(0, 0.7, 0);
            // Twelve flame particles, spread 0.15 by 0.2 by 0.15 around that point, at speed 0.02.
            level.sendParticles(ParticleTypes.FLAME, above.x, above.y, above.z, 12, 0.15, 0.2, 0.15, 0.02);
            // With a null player the sound goes to everyone nearby, at volume 0.8 and a low pitch
            // of 0.7.
            level.playSound(null, pedestal.getBlockPos(), SoundEvents.FIRECHARGE_USE, SoundSource.BLOCKS,
                    0.8F, 0.7F);
        }
    }

    public static Component names(Collection<Vow> vows) {
        // Joins the sacrifice items' display names with ", ", in the collection's iteration order.
        return ComponentUtils.formatList(
                vows.stream().map(vow -> vow.item().getDescription()).toList(),
                Component.literal(", "));
    }

    /** The brazier's report of the vows placed so far. */
    public static Component report(Level level, BlockPos brazier) {
        final Set<Vow> vows = placed(level, brazier).keySet();
        // With nothing placed, the gray report lists all four sacrifices so the player knows what
        // can be sworn.
        if (vows.isEmpty()) {
            return Component.translatable("quasium.ritual.report.no_vows", names(Arrays.asList(Vow.values())))
                    .withStyle(ChatFormatting.GRAY);
        }
        // Red once all four vows are placed, gold for any partial set.
        return Component.translatable("quasium.ritual.report.vows", names(vows))
                .withStyle(all(vows) ? ChatFormatting.RED : ChatFormatting.GOLD);
    }

    /** Whether the player stands in the arena of a living Sultan sworn with the seal vow. */
    public static boolean sealsFlask(ServerPlayer player) {
        // The entity search box is the player's box grown by twice the arena radius each way; a
        // Sultan outside it is never checked, and arena().contains then does the exact test.
        final double reach = SmokelandsConfig.ARENA_RADIUS.get() * 2.0;
        return !player.serverLevel().getEntitiesOfClass(SultanOfSmoke.class,
                        player.getBoundingBox().inflate(reach),
                        sultan -> sultan.isAlive()
                                && sultan.vows().contains(Vow.SEAL)
                                && sultan.arena().contains(player.position()))
                .isEmpty();
    }
}
