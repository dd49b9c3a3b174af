package net.norralix.quasium.kiln;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.norralix.quasium.Config;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.item.EssenceBottleItem;
import net.norralix.quasium.magic.NoteType;

/**
 * Ash-infused weapons finish off weakened mobs: a player's hit on a mob already below the configured share
 * of its health marks the blow, and if that blow kills, the mob's drops are replaced by one dose of ash essence.
 */
@EventBusSubscriber(modid = "quasium")
public final class AshInfusion {

    /**
     * Weak keys let a mob that dies without dropping, or is unloaded, leave the map without any
     * cleanup step. Each mob keeps only its latest marked source.
     */
    private static final Map<LivingEntity, DamageSource> FINISHING_BLOWS = new WeakHashMap<>();

    private AshInfusion() {}

    @SubscribeEvent
    public static void onDamage(LivingDamageEvent.Pre event) {
        LivingEntity target = event.getEntity();
        DamageSource source = event.getSource();
        ItemStack weapon = source.getWeaponItem();

        // Health is read in the Pre phase, before this hit's damage lands. Example: max health 20
        // and a config of 25 give a threshold of 5, so a mob at 4.5 is marked.
        if (target instanceof Mob
                && source.getEntity() instanceof Player
                && weapon != null
                && NoteInfusion.of(weapon) == NoteType.ASH
                && target.getHealth() < target.getMaxHealth() * Config.INFUSION_ASH_FINISH_PCT.getAsInt() / 100f) {
            FINISHING_BLOWS.put(target, source);
        }
    }

    @SubscribeEvent
    public static void onDrops(LivingDropsEvent event) {
        // The entry is removed on every death, and the source is compared by identity, so only the
        // very object that dealt the marked blow matches.
        LivingEntity entity = event.getEntity();
        // only a death caused by the recorded finishing blow cancels the drops
        if (FINISHING_BLOWS.remove(entity) != event.getSource()
                || !(event.getSource().getEntity() instanceof Player player)) {
            return;
        }

        // Cancelling removes all of the mob's loot; the smoke and sound mark the conversion
        // instead.
        event.setCanceled(true);
        ServerLevel level = (ServerLevel) entity.level();
        level.sendParticles(ParticleTypes.LARGE_SMOKE, entity.getX(), entity.getY(0.5), entity.getZ(), 24,
                entity.getBbWidth() / 2, entity.getBbHeight() / 3, entity.getBbWidth() / 2, 0.02);
        entity.playSound(SoundEvents.FIRE_EXTINGUISH, 0.7f, 0.8f);
        collectAsh(player);
    }

    /** Stores one dose of ash in the player's first matching vessel with room, else hands over a new one. */
    private static void collectAsh(Player player) {
        // Only the main inventory slots are searched, so a vessel in the offhand is never filled.
        for (ItemStack invStack : player.getInventory().items) {
            int amount = EssenceBottleItem.amountOf(invStack);
            if (EssenceBottleItem.typeOf(invStack).equals(NoteType.ASH.id())
                    && amount < Config.NOTE_BOTTLE_CAPACITY.getAsInt()) {
                invStack.set(ModDataComponents.ESSENCE_AMOUNT, amount + 1);
                return;
            }
        }
        ItemStack vessel = EssenceBottleItem.of(NoteType.ASH.id(), 1);
        // With no free slot the new vessel is dropped into the world rather than lost.
        if (!player.getInventory().add(vessel)) {
            player.drop(vessel, false);
        }
    }
}
