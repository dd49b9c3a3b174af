/*
 * Applies smoke ritual effects stored as data components on quasium armor. Threaded pieces add to
 * the dodge chance that QuasiumDodge rolls. A carapace chestplate collects charge from the raw
 * amount of each incoming hit, and when the charge reaches the configured cap it resets to zero
 * and releases a nova. The nova damages living non-player mobs within a radius. Smokestep boots
 * scale fall damage down.
 */
package net.norralix.quasium.ritual.armor;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.norralix.quasium.Config;
import net.norralix.quasium.advancements.triggers.SmokecraftTrigger;
import net.norralix.quasium.magic.CastContext;
import net.norralix.quasium.ritual.RitualConfig;
import net.norralix.quasium.ritual.RitualMath;
import net.norralix.quasium.ritual.RitualRegistry;

@EventBusSubscriber(modid = "quasium")
public final class SmokeArmor {

    private static final int RING_PUFFS = 24;

    private SmokeArmor() {}

    /**
     * Counts the worn armor stacks that carry SMOKE_THREAD, from 0 to 4, and passes that count
     * with the base and per-thread settings to RitualMath.
     */
    public static int dodgePct(Player player) {
        int threads = 0;
        for (var piece : player.getInventory().armor) {
            if (piece.has(RitualRegistry.SMOKE_THREAD.get())) threads++;
        }
        return RitualMath.dodgePct(Config.QUASIUM_ARMOR_DODGE_PCT.get(), threads,
                RitualConfig.SMOKE_THREAD_DODGE_PCT.getAsInt(),
                RitualConfig.SMOKE_THREAD_DODGE_CAP_PCT.getAsInt());
    }

    public static boolean wearsCarapace(LivingEntity wearer) {
        // The full set is required, and the carapace itself is only looked for on the chestplate.
        return QuasiumDodge.wearsFullSet(wearer)
                && wearer.getItemBySlot(EquipmentSlot.CHEST)
                        .has(RitualRegistry.SMOKE_CARAPACE.get());
    }

    /**
     * Missing charge reads as 0.
     */
    public static float charge(LivingEntity wearer) {
        return wearer.getItemBySlot(EquipmentSlot.CHEST)
                .getOrDefault(RitualRegistry.CARAPACE_CHARGE.get(), 0.0F);
    }

    /**
     * LOW priority runs this after normal-priority listeners such as QuasiumDodge. Because
     * cancelled events are not delivered by default, a dodged hit adds no charge.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // This soaks the raw incoming amount, before armor or absorption reduce it. Within ten
        // ticks of the last hit, vanilla i-frames absorb most of a new hit, so such hits are not
        // soaked.
        if (event.getAmount() <= 0 || !wearsCarapace(player) || player.invulnerableTime > QuasiumDodge.FRESH_HIT_TICKS) return;
        soak(player, event.getAmount());
    }

    /**
     * Adds the damage to the stored charge and leaves the hit itself unchanged. Example: with a
     * cap of 100, a charge of 90 plus a hit of 15 gives 105. The charge resets to 0 and nova
     * receives the full 105, overflow included.
     */
    public static void soak(ServerPlayer player, float damage) {
        ItemStack chest = player.getItemBySlot(EquipmentSlot.CHEST);
        float next = charge(player) + damage;
        if (next < RitualConfig.CARAPACE_CHARGE_CAP.getAsInt()) {
            chest.set(RitualRegistry.CARAPACE_CHARGE.get(), next);
            return;
        }
        // The charge is cleared before the nova so that a later soak starts from zero.
        chest.set(RitualRegistry.CARAPACE_CHARGE.get(), 0.0F);
        nova(player, next);
    }

    public static int nova(ServerPlayer player, float charge) {
        ServerLevel level = player.serverLevel();
        float blast = RitualMath.novaDamage(charge, RitualConfig.CARAPACE_NOVA_PCT.getAsInt());
        double radius = RitualConfig.CARAPACE_NOVA_RADIUS.getAsInt();
        // The player is both the direct and the causing entity of the smoke-magic damage.
        var magic = new DamageSource(
                level.registryAccess().registryOrThrow(Registries.DAMAGE_TYPE)
                        .getHolderOrThrow(CastContext.SMOKE_MAGIC),
                player, player);
        int struck = 0;
        // The inflated box gives a cube, and the squared-distance test trims it to a sphere. All
        // players, the caster and dead mobs are left out.
        for (LivingEntity mob : level.getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(radius),
                mob -> mob != player && !(mob instanceof Player)
                        && mob.isAlive() && mob.distanceToSqr(player) <= radius * radius)) {
            // Only hits that hurt accepts are counted, so soak discards a value that can be below
            // the number of mobs in range.
            if (mob.hurt(magic, blast)) struck++;
        }
        Vec3 at = player.position().add(0, 1, 0);
        // 24 single puffs are spaced evenly on a ring at 0.6 of the radius, one block above the
        // feet.
        for (int i = 0; i < RING_PUFFS; i++) {
            double angle = Math.PI * 2 * i / RING_PUFFS;
            level.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE,
                    at.x + Math.cos(angle) * radius * 0.6, at.y, at.z + Math.sin(angle) * radius * 0.6,
                    1, 0, 0.02, 0, 0.02);
        }
        level.playSound(null, player.blockPosition(), SoundEvents.WIND_CHARGE_BURST.value(),
                SoundSource.PLAYERS, 1.0F, 0.7F);
        SmokecraftTrigger.fire(player, "carapace_nova");
        return struck;
    }

    @SubscribeEvent
    public static void onFall(LivingFallEvent event) {
        if (event.getEntity().getItemBySlot(EquipmentSlot.FEET)
                .has(RitualRegistry.SMOKESTEP.get())) {
            // The setting is a percentage of the existing multiplier. Example: 25 turns 1.0 into
            // 0.25, and 0 removes fall damage.
            event.setDamageMultiplier(event.getDamageMultiplier()
                    * RitualConfig.SMOKESTEP_FALL_DAMAGE_PCT.getAsInt() / 100.0F);
        }
    }
}
