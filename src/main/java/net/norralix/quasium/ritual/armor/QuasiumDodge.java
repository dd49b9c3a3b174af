/*
 * Runs two server-side defences for a player wearing all four quasium pieces. Once a second, the
 * tick handler builds up haze while kaif is high enough, and turns every configured number of
 * seconds into one stored charge, up to a cap. An incoming hit can be dodged outright by a
 * percentage roll. A heavy hit that gets past that roll spends one charge and is reduced to zero
 * damage. Both defences go through slipIntoSmoke, and the charge and buildup counters live in the
 * player's persistent data.
 */
package net.norralix.quasium.ritual.armor;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.norralix.quasium.Config;
import net.norralix.quasium.data.PlayerKaifData;
import net.norralix.quasium.item.ModItems;

@EventBusSubscriber(modid = "quasium")
public final class QuasiumDodge {

    /**
     * Persistent-data keys. A missing key reads as 0 through getInt, so a new player starts with
     * no charges and no buildup.
     */
    private static final String CHARGES = "QuasiumHazeCharges";
    private static final String BUILDUP = "QuasiumHazeBuildup";
    private static final List<EquipmentSlot> ARMOR_SLOTS = List.of(
            EquipmentSlot.HEAD, EquipmentSlot.CHEST,
            EquipmentSlot.LEGS, EquipmentSlot.FEET);
    /**
     * This i-frame threshold is shared with SmokeArmor's soak check.
     */
    static final int FRESH_HIT_TICKS = 10;

    private QuasiumDodge() {}

    public static boolean wearsFullSet(LivingEntity wearer) {
        return wearer.getItemBySlot(EquipmentSlot.HEAD).is(ModItems.QUASIUM_HELMET.get())
                && wearer.getItemBySlot(EquipmentSlot.CHEST).is(ModItems.QUASIUM_CHESTPLATE.get())
                && wearer.getItemBySlot(EquipmentSlot.LEGS).is(ModItems.QUASIUM_LEGGINGS.get())
                && wearer.getItemBySlot(EquipmentSlot.FEET).is(ModItems.QUASIUM_BOOTS.get());
    }

    public static boolean dodgeable(Player player, DamageSource source) {
        // Damage tagged as bypassing invulnerability is never dodged or hazed.
        return wearsFullSet(player) && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY);
    }

    /**
     * A hit is heavy if it would kill, or if it reaches the configured share of max health.
     * Example: max health 20 and a setting of 25 make 5 damage heavy, and 3 damage is also heavy
     * at 3 health.
     */
    public static boolean heavy(Player player, float damage) {
        return damage >= player.getHealth()
                || damage >= player.getMaxHealth()
                        * Config.QUASIUM_ARMOR_HAZE_HIT_PCT.get() / 100.0F;
    }

    public static int charges(Player player) {
        int stored = player.getPersistentData().getInt(CHARGES);
        // The stored count is clamped to the current cap, so lowering the config limits charges
        // without rewriting saved data.
        return Math.min(stored, Config.QUASIUM_ARMOR_HAZE_CHARGES.get());
    }

    public static void buildHazeForASecond(Player player) {
        int charges = charges(player);
        if (charges >= Config.QUASIUM_ARMOR_HAZE_CHARGES.get()) return;
        // Both early returns leave BUILDUP as it is, so progress pauses rather than resets while
        // at the cap or below the kaif minimum.
        if (PlayerKaifData.getKaifValue(player) < Config.QUASIUM_ARMOR_HAZE_MIN_KAIF.get()) return;

        CompoundTag data = player.getPersistentData();
        // Example with a setting of 5 seconds: calls one to four store 1–4, and the fifth call
        // stores 0 and adds a charge.
        int seconds = data.getInt(BUILDUP) + 1;
        boolean built = seconds >= Config.QUASIUM_ARMOR_HAZE_SECONDS.get();
        data.putInt(BUILDUP, built ? 0 : seconds);
        if (built) data.putInt(CHARGES, charges + 1);
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        // Server only, once every 20 ticks, so each call counts as one second.
        if (player.level().isClientSide() || player.tickCount % 20 != 0) return;
        if (wearsFullSet(player)) buildHazeForASecond(player);
    }

    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (event.getAmount() <= 0 || !dodgeable(player, event.getSource())) return;
        // Skips the roll in the first ten ticks after a hit.
        if (player.invulnerableTime > FRESH_HIT_TICKS) return;
        // nextInt(100) gives 0–99, so a dodgePct of 30 cancels 30 of 100 outcomes. A value of 100
        // or more always dodges, and 0 or less never does.
        if (player.getRandom().nextInt(100) < SmokeArmor.dodgePct(player)) {
            // Cancelling drops the whole hit and spends no haze charge.
            event.setCanceled(true);
            slipIntoSmoke(player, 8);
            player.displayClientMessage(Component.translatable("quasium.message.dodge"), true);
        }
    }

    @SubscribeEvent
    public static void onDamage(LivingDamageEvent.Pre event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!dodgeable(player, event.getSource())) return;
        int charges = charges(player);
        if (charges == 0) return;
        // Absorption is subtracted first, so only the part that would reach health is judged.
        // Example: 8 damage against 4 absorption is checked as 4.
        float penetratingDamage = event.getNewDamage() - player.getAbsorptionAmount();
        if (!heavy(player, penetratingDamage)) return;

        // Writes back the clamped count minus one, so a stored value above the cap is trimmed
        // here.
        player.getPersistentData().putInt(CHARGES, charges - 1);
        event.setNewDamage(0);
        slipIntoSmoke(player, 24);
        // Shows the charges left against the cap.
        player.displayClientMessage(
                Component.translatable("quasium.message.haze", charges - 1,
                        Config.QUASIUM_ARMOR_HAZE_CHARGES.get()), true);
    }

    /**
     * Each armor piece loses 1 durability, and puffs sets how many cloud particles appear: 8 for a
     * dodge and 24 for a haze save.
     */
    private static void slipIntoSmoke(ServerPlayer player, int puffs) {
        for (EquipmentSlot slot : ARMOR_SLOTS) {
            player.getItemBySlot(slot).hurtAndBreak(1, player, slot);
        }
        player.serverLevel().sendParticles(ParticleTypes.CLOUD, player.getX(), player.getY() + 1.0,
                player.getZ(), puffs, 0.4, 0.6, 0.4, 0.02);
    }
}
