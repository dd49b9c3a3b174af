package net.norralix.quasium.tea;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.norralix.quasium.advancements.triggers.SmokecraftTrigger;
import net.norralix.quasium.block.LoungeBlocks;
import net.norralix.quasium.data.PlayerKaifData;
import net.norralix.quasium.ecology.EcologyConfig;
import net.norralix.quasium.ecology.EcologyRegistry;
import net.norralix.quasium.ecology.SmogCleansing;
import net.norralix.quasium.ecology.SmogMath;
import net.norralix.quasium.ecology.SmogVillagers;
import net.norralix.quasium.particle.ModParticles;

/**
 * The tea party around a samovar: a full teapot and enough lounge
 * cushions within the radius start a timed party that cleanses nearby
 * smog, clears the guests' confusion and slowly lifts negative kaif.
 */
public final class TeaParty {

    /** Colour of the party's note particles. */
    private static final int TEA_COLOR = 0xC89A58;

    /** Guests are served once a second. */
    public static final int CALM_EVERY_TICKS = 20;

    /**
     * Notes ring every 10 ticks, i.e. twice a second.
     */
    private static final int RING_EVERY_TICKS = 10;

    /**
     * Particles spawned per ring.
     */
    private static final int RING_PARTICLES = 6;

    /** Vertical reach of the cushion search, above and below the samovar. */
    private static final int CUSHION_HEIGHT = 2;

    private TeaParty() {
    }

    /**
     * Counts cushions inside a sphere of the party radius that is clipped to ±CUSHION_HEIGHT
     * vertically. The double cast keeps radius * radius from overflowing an int.
     */
    private static int cushions(Level level, BlockPos samovar) {
        int radius = EcologyConfig.TEA_PARTY_RADIUS.getAsInt();
        int found = 0;
        for (BlockPos pos : BlockPos.betweenClosed(
                samovar.offset(-radius, -CUSHION_HEIGHT, -radius),
                samovar.offset(radius, CUSHION_HEIGHT, radius))) {
            if (pos.distSqr(samovar) <= (double) radius * radius
                    && level.getBlockState(pos).is(LoungeBlocks.LOUNGE_CUSHION.get())) {
                found++;
            }
        }
        return found;
    }

    /** Right-click validation: one full pot's worth of ceremony per party. */
    public static void tryStart(ServerPlayer host, SamovarBlockEntity samovar, ItemStack teapot) {
        // Remaining time is shown as whole minutes plus one at 1200 ticks per minute. 1 tick left
        // shows 1, and exactly 1200 shows 2.
        if (samovar.partyTicks() > 0) {
            host.displayClientMessage(Component.translatable("quasium.tea_party.running",
                    samovar.partyTicks() / 1200 + 1), true);
            return;
        }
        if (!TeapotItem.isFull(teapot)) {
            host.displayClientMessage(Component.translatable("quasium.tea_party.need_full_teapot",
                    EcologyConfig.TEAPOT_CUPS.getAsInt()), true);
            return;
        }
        // Zero or negative means enough cushions; extra ones are fine.
        int missing = EcologyConfig.TEA_PARTY_CUSHIONS.getAsInt()
                - cushions(host.serverLevel(), samovar.getBlockPos());
        if (missing > 0) {
            host.displayClientMessage(Component.translatable("quasium.tea_party.need_cushions",
                    missing, EcologyConfig.TEA_PARTY_RADIUS.getAsInt()), true);
            return;
        }
        // The party uses up the whole pot
        TeapotItem.setCups(teapot, 0);
        // The pot is emptied before the party starts.
        start(host.serverLevel(), samovar);
    }

    private static void start(ServerLevel level, SamovarBlockEntity samovar) {
        BlockPos pos = samovar.getBlockPos();
        // Minutes to ticks at 1200 per minute: 5 minutes becomes 6000 ticks.
        int ticks = EcologyConfig.TEA_PARTY_MINUTES.getAsInt() * 1200;
        samovar.setPartyTicks(ticks);
        level.playSound(null, pos, EcologyRegistry.TEA_PARTY_CHIME.get(), SoundSource.BLOCKS, 1.0F, 1.0F);
        List<ServerPlayer> guests = guests(level, pos);
        // Villagers are thanked only if cleansing removed some smog. The && skips thankTeaParty
        // otherwise. The stored flag gates late-guest welcomes in tick.
        samovar.setVillageThanked(SmogCleansing.cleanse(level, pos,
                EcologyConfig.TEA_PARTY_SMOG_CLEANSE.getAsInt()) > 0
                && SmogVillagers.thankTeaParty(level, pos, guests, ticks));
        for (ServerPlayer guest : guests) {
            SmokecraftTrigger.fire(guest, "tea_party");
            guest.displayClientMessage(Component.translatable("quasium.tea_party.started",
                    EcologyConfig.TEA_PARTY_MINUTES.getAsInt()), true);
        }
    }

    /** Server-side countdown: notes ring every half second, guests are served once a second. */
    public static void tick(ServerLevel level, SamovarBlockEntity samovar) {
        // Decrements before the checks, so a call that reaches 0 still rings and serves, since 0
        // is divisible by both periods.
        int left = samovar.partyTicks() - 1;
        samovar.setPartyTicks(left);
        BlockPos pos = samovar.getBlockPos();
        if (left % RING_EVERY_TICKS == 0) {
            ring(level, pos);
        }
        if (left % CALM_EVERY_TICKS != 0) {
            return;
        }
        List<ServerPlayer> guests = guests(level, pos);
        serve(left, guests);
        // Late arrivals are welcomed only while the party is still running
        if (samovar.villageThanked() && left > 0) {
            SmogVillagers.welcomeLateGuests(guests, left);
        }
    }

    /**
     * One serving pass: clears the guests' confusion and, once per kaif
     * interval, raises each negative kaif by one.
     */
    public static void serve(int ticksLeft, List<? extends ServerPlayer> guests) {
        int perMinute = EcologyConfig.TEA_PARTY_KAIF_PER_MINUTE.getAsInt();
        // Passes come every CALM_EVERY_TICKS, so a window of that width around each kaif interval
        // catches a pass. A rate of zero or less never soothes. Only negative kaif is raised, by
        // one, so it never goes above zero.
        boolean soothe = perMinute > 0 && ticksLeft % SmogMath.ticksBetween(perMinute) < CALM_EVERY_TICKS;
        for (ServerPlayer guest : guests) {
            guest.removeEffect(MobEffects.CONFUSION);
            if (soothe && PlayerKaifData.getKaifValue(guest) < 0) {
                PlayerKaifData.addKaif(guest, 1);
            }
        }
    }

    /**
     * A sphere around the samovar's block centre.
     */
    private static List<ServerPlayer> guests(ServerLevel level, BlockPos samovar) {
        double radius = EcologyConfig.TEA_PARTY_RADIUS.getAsInt();
        Vec3 center = Vec3.atCenterOf(samovar);
        // spectators are not guests
        return level.players().stream()
                .filter(player -> !player.isSpectator()
                        && player.distanceToSqr(center) <= radius * radius)
                .toList();
    }

    /** Little notes ringing around the table. */
    private static void ring(ServerLevel level, BlockPos samovar) {
        // Each note sits at a random angle on the party-radius circle, at a height from 0.3 below
        // to 0.7 above the centre.
        double radius = EcologyConfig.TEA_PARTY_RADIUS.getAsInt();
        Vec3 center = Vec3.atCenterOf(samovar);
        for (int i = 0; i < RING_PARTICLES; i++) {
            double angle = level.random.nextDouble() * Math.PI * 2;
            level.sendParticles(ModParticles.noteSmoke(TEA_COLOR),
                    center.x + Math.cos(angle) * radius,
                    center.y + level.random.nextDouble() - 0.3,
                    center.z + Math.sin(angle) * radius,
                    1, 0.05, 0.05, 0.05, 0.0);
        }
    }
}
