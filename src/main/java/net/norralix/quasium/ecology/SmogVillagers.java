/*
 * Villager reactions to smog. cough goes through indexed chunks at or above the cough threshold
 * and gives each eligible villager in the chunk column a one-in-three chance of a particle puff
 * and cough sound. onTalk refuses plain right-clicks on such villagers. thankTeaParty grants Hero
 * of the Village to guests at most once per day for a group of villagers, recording the day in
 * each villager's persistent data under THANKED_DAY. welcomeLateGuests extends that reward to
 * guests who do not have it yet.
 */
package net.norralix.quasium.ecology;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.norralix.quasium.selection.SelectionRegistry;
import net.norralix.quasium.sound.ModSoundEvents;

@EventBusSubscriber(modid = "quasium")
public final class SmogVillagers {

    /**
     * Persistent-data key holding the day number (from SmogSpread.day) on which the villager last
     * gave thanks.
     */
    public static final String THANKED_DAY = "quasium:tea_party_thanked_day";

    /**
     * Each eligible villager coughs when a roll of 0..2 comes up 0, so about one in three per
     * call.
     */
    private static final int COUGH_ONE_IN = 3;

    /**
     * Passed to setUnhappyCounter, which drives the villager's head-shake.
     */
    private static final int HEAD_SHAKE_TICKS = 40;

    private SmogVillagers() {
    }

    public static void cough(ServerLevel level) {
        int from = EcologyConfig.VILLAGER_COUGH_SMOG.getAsInt();
        for (long key : EcologyIndex.snapshot(level)) {
            LevelChunk chunk = EcologyTicker.loaded(level, key);
            if (chunk == null || SmokeDensity.smog(chunk).level() < from) continue;

            for (Villager villager : level.getEntitiesOfClass(Villager.class,
                    SmogSpawner.column(level, chunk.getPos()), SmogVillagers::chokes)) {
                if (level.random.nextInt(COUGH_ONE_IN) == 0) puff(level, villager);
            }
        }
    }

    @SubscribeEvent
    public static void onTalk(PlayerInteractEvent.EntityInteract event) {
        // Only server-side villagers are handled.
        if (!(event.getTarget() instanceof Villager villager) || !(villager.level() instanceof ServerLevel level)) return;

        ItemStack held = event.getItemStack();
        boolean naming = held.is(Items.NAME_TAG) && held.has(DataComponents.CUSTOM_NAME);
        // A named name tag or a villager spawn egg is let through, so those item uses still work
        // in smog.
        if (naming || held.is(Items.VILLAGER_SPAWN_EGG)) return;
        // Babies, sleeping villagers and villagers already trading keep their normal behaviour.
        if (villager.isBaby() || villager.isSleeping() || villager.isTrading()) return;
        // Hookah masters and dead villagers never refuse.
        if (!chokes(villager)) return;
        if (SmokeDensity.smog(level.getChunkAt(villager.blockPosition())).level()
                < EcologyConfig.VILLAGER_COUGH_SMOG.getAsInt()) return;

        event.setCanceled(true);
        // Cancelling with CONSUME marks the click as handled, so the villager's own interaction
        // does not run.
        event.setCancellationResult(InteractionResult.CONSUME);
        villager.setUnhappyCounter(HEAD_SHAKE_TICKS);
        villager.playSound(SoundEvents.VILLAGER_NO, 1.0F, villager.getVoicePitch());
        event.getEntity().displayClientMessage(Component.translatable("quasium.smog.villager_refuses"), true);
    }

    public static boolean thankTeaParty(ServerLevel level, BlockPos samovar, List<ServerPlayer> guests, int ticks) {
        List<Villager> village = level.getEntitiesOfClass(Villager.class,
                SmogSpawner.column(level, new ChunkPos(samovar)).inflate(16.0, 0.0, 16.0),
                Entity::isAlive);
        long today = SmogSpread.day(level);
        // A single villager already stamped today blocks the whole group, so overlapping parties
        // in one area reward once per day. No villagers also means no reward.
        if (village.isEmpty() || village.stream().anyMatch(villager -> thankedOn(villager, today))) return false;

        village.forEach(villager -> villager.getPersistentData().putLong(THANKED_DAY, today));
        guests.forEach(guest -> crown(guest, ticks));
        return true;
    }

    /**
     * No day check is made here. Guests who already carry the effect keep their current instance.
     */
    public static void welcomeLateGuests(List<ServerPlayer> guests, int ticksLeft) {
        for (ServerPlayer guest : guests) {
            if (!guest.hasEffect(MobEffects.HERO_OF_THE_VILLAGE)) crown(guest, ticksLeft);
        }
    }

    private static void crown(ServerPlayer guest, int ticks) {
        // Amplifier 0, not ambient, no particles, with the HUD icon shown.
        guest.addEffect(new MobEffectInstance(MobEffects.HERO_OF_THE_VILLAGE, ticks, 0, false, false, true));
    }

    private static boolean thankedOn(Villager villager, long day) {
        CompoundTag data = villager.getPersistentData();
        // Without the contains check, getLong would return 0 for a missing key, and every villager
        // would count as thanked on day 0.
        return data.contains(THANKED_DAY) && data.getLong(THANKED_DAY) == day;
    }

    private static boolean chokes(Villager villager) {
        return villager.isAlive()
                && villager.getVillagerData().getProfession() != SelectionRegistry.HOOKAH_MASTER.get();
    }

    private static void puff(ServerLevel level, Villager villager) {
        // The puff appears 0.4 blocks in front of the eyes, along the look direction.
        Vec3 mouth = villager.getEyePosition().add(villager.getLookAngle().scale(0.4));
        level.sendParticles(ParticleTypes.POOF, mouth.x, mouth.y, mouth.z, 4, 0.1, 0.05, 0.1, 0.01);
        level.playSound(null, villager, ModSoundEvents.COUGH.get(), SoundSource.NEUTRAL, 0.8F, villager.getVoicePitch());
    }
}
