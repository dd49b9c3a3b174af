/*
 * Turns a captured flavour into a short sniffing ritual and a verdict on how the player likes it.
 * The flavour lives in the ESSENCE_TYPE component: of writes it, and flavorOf reads it back,
 * giving an empty string for a vial with nothing captured. use starts a SNIFF_TICKS-long
 * drink-style use only for a flavoured vial, and onUseTick adds sniff sounds and client-side smoke
 * during it. When the use finishes on the server, react picks a Verdict from the Sommelier perk
 * and the player's preference score, then shows a message, a sound and particles. The vial then
 * becomes a glass bottle unless the player has infinite materials.
 */
package net.norralix.quasium.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.data.PlayerFlavorPreferenceData;
import net.norralix.quasium.data.PlayerTobaccoData;
import net.norralix.quasium.mind.research.Perk;
import net.norralix.quasium.particle.ModParticles;
import net.norralix.quasium.sound.ModSoundEvents;
import net.norralix.quasium.util.SmokeColorUtil;

/**
 * A vial holding one flavour to sniff. With the Sommelier perk the player's own taste
 * for the flavour is read out as a verdict; without it the verdict stays untold.
 */
public class AromaVialItem extends Item {

    /**
     * Length of one sniff in ticks, 1.8 seconds at 20 ticks per second. onUseTick derives elapsed
     * time from it, so changing it also moves the sound and smoke schedule.
     */
    public static final int SNIFF_TICKS = 36;

    public AromaVialItem(Properties properties) {
        super(properties);
    }

    /**
     * The flavour string doubles as a translation suffix ("quasium.flavor.<flavor>") in getName
     * and in react's message.
     */
    public static ItemStack of(String flavor) {
        ItemStack stack = new ItemStack(ModItems.AROMA_VIAL.get());
        stack.set(ModDataComponents.ESSENCE_TYPE.get(), flavor);
        return stack;
    }

    /**
     * An empty result is how every method here tells an uncaptured vial from a filled one.
     */
    public static String flavorOf(ItemStack stack) {
        return stack.getOrDefault(ModDataComponents.ESSENCE_TYPE.get(), "");
    }

    @Override
    public Component getName(ItemStack stack) {
        String flavor = flavorOf(stack);
        // An empty vial keeps the plain item name. A filled one wraps the flavour's translated
        // name in the flavoured name key.
        if (flavor.isEmpty()) {
            return super.getName(stack);
        }
        return Component.translatable("item.quasium.aroma_vial.flavored",
                Component.translatable("quasium.flavor." + flavor));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("quasium.tooltip.aroma_vial").withStyle(ChatFormatting.GRAY));
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.DRINK; // the sniff reads as raising the vial to the nose
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return SNIFF_TICKS;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Passing without starting a use means an empty vial plays no sound, runs no ticks and
        // never reaches finishUsingItem.
        if (flavorOf(stack).isEmpty()) {
            return InteractionResultHolder.pass(stack); // nothing captured - no ceremony
        }
        level.playSound(player, player.getX(), player.getY(), player.getZ(),
                SoundEvents.BOTTLE_EMPTY, SoundSource.PLAYERS, 0.5F, 1.6F);
        // Starts the use at once, so onUseTick runs each tick and finishUsingItem fires after
        // SNIFF_TICKS.
        return ItemUtils.startUsingInstantly(level, player, hand);
    }

    @Override
    public void onUseTick(Level level, LivingEntity entity, ItemStack stack, int remainingTicks) {
        // Periodic sniff sounds, and on the client a thin stream of flavour-coloured smoke
        // drifting from the vial towards the nose.
        int used = SNIFF_TICKS - remainingTicks;
        // With used counting up from zero, this fires at 4, 16 and 28, giving three sniffs per
        // use, each pitched randomly between 0.9 and 1.2.
        if (used % 12 == 4) {
            entity.playSound(SoundEvents.FOX_SNIFF, 0.8F, 0.9F + entity.getRandom().nextFloat() * 0.3F);
        }
        // Particles are spawned only on the client and only on every third tick (used 0, 3, 6 and
        // so on).
        if (level.isClientSide() && used % 3 == 0) {
            // The nose point sits 0.25 blocks ahead of the eyes and 0.1 below them. The vial point
            // sits 0.60 ahead and 0.25 below, so it is further out and lower.
            Vec3 nose = entity.getEyePosition().add(entity.getLookAngle().scale(0.25))
                    .subtract(0.0, 0.1, 0.0);
            Vec3 vial = entity.getEyePosition().add(entity.getLookAngle().scale(0.60))
                    .subtract(0.0, 0.25, 0.0);
            // The velocity is 8% of the vial-to-nose vector, with 0.01 added upward. Looking
            // level, that vector is 0.35 back and 0.15 up, which gives about 0.028 back and 0.022
            // up per tick.
            Vec3 drift = nose.subtract(vial).scale(0.08);
            level.addParticle(ModParticles.noteSmoke(SmokeColorUtil.colorForFlavor(flavorOf(stack))),
                    vial.x, vial.y, vial.z, drift.x, drift.y + 0.01, drift.z);
        }
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        String flavor = flavorOf(stack);
        // Only a server player with a captured flavour gets a verdict. Any other entity, or the
        // client, just gets the container swap below.
        if (entity instanceof ServerPlayer player && !flavor.isEmpty()) {
            react(player, flavor);
        }
        // Creative-style players keep the vial. Everyone else has this vial exchanged for an empty
        // glass bottle.
        return entity instanceof Player player && !player.hasInfiniteMaterials()
                ? ItemUtils.createFilledResult(stack, player, new ItemStack(Items.GLASS_BOTTLE), false)
                : stack;
    }

    private static void react(ServerPlayer player, String flavor) {
        // Without the Sommelier perk the preference score is never read, and the verdict is always
        // UNTOLD.
        Verdict verdict = Perk.SOMMELIER.ownedBy(player)
                ? Verdict.of(PlayerFlavorPreferenceData.score(player, flavor)) : Verdict.UNTOLD;
        if (verdict != Verdict.UNTOLD) {
            // Only a read verdict records the flavour's first result.
            PlayerTobaccoData.addFirstFlavorResult(player, flavor);
        }

        // The verdict key picks the message ("quasium.aroma.<key>") and its colour. The true flag
        // shows it on the action bar rather than in chat.
        player.displayClientMessage(Component.translatable("quasium.aroma." + verdict.key,
                Component.translatable("quasium.flavor." + flavor)).withStyle(verdict.color), true);
        // A null player here means every nearby player hears the verdict sound, the sniffer
        // included.
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                verdict.sound(), SoundSource.PLAYERS, 0.8F, verdict.pitch);
        // Particles burst 0.35 above eye level. The count comes from the verdict, with a spread of
        // 0.3 by 0.15 by 0.3 and a speed of 0.02.
        Vec3 head = player.getEyePosition().add(0.0, 0.35, 0.0);
        player.serverLevel().sendParticles(verdict.particle, head.x, head.y, head.z, verdict.particles,
                0.3, 0.15, 0.3, 0.02);
    }

    /**
     * Ties each outcome to its presentation: message key suffix, text colour, particle, particle
     * count and sound pitch. The sound itself comes from sound().
     */
    private enum Verdict {
        LOVE("love", ChatFormatting.GREEN, ParticleTypes.HEART, 5, 1.2F),
        LIKE("like", ChatFormatting.DARK_GREEN, ParticleTypes.HAPPY_VILLAGER, 6, 1.0F),
        MEH("meh", ChatFormatting.GRAY, ParticleTypes.SMOKE, 6, 1.0F),
        HATE("hate", ChatFormatting.RED, ParticleTypes.ANGRY_VILLAGER, 3, 1.0F),
        UNTOLD("untold", ChatFormatting.GRAY, ParticleTypes.SMOKE, 4, 0.8F);

        private final String key;
        private final ChatFormatting color;
        private final ParticleOptions particle;
        private final int particles;
        private final float pitch;

        Verdict(String key, ChatFormatting color, ParticleOptions particle,
                int particles, float pitch) {
            this.key = key;
            this.color = color;
            this.particle = particle;
            this.particles = particles;
            this.pitch = pitch;
        }

        /**
         * Maps a preference score to a verdict: 2 or more gives LOVE, 1 gives LIKE, -2 or less
         * gives HATE, and 0 or -1 gives MEH. UNTOLD is never returned here; only the missing perk
         * yields it.
         */
        static Verdict of(int score) {
            if (score >= 2) return LOVE;
            if (score == 1) return LIKE;
            if (score <= -2) return HATE;
            return MEH;
        }

        SoundEvent sound() {
            // This is an exhaustive switch expression over the enum, so adding a constant without
            // a case here will not compile. The bell sound is a holder, hence the value() call.
            return switch (this) {
                case LOVE -> SoundEvents.AMETHYST_BLOCK_CHIME;
                case LIKE -> SoundEvents.NOTE_BLOCK_BELL.value();
                case MEH, UNTOLD -> SoundEvents.CANDLE_EXTINGUISH;
                case HATE -> ModSoundEvents.COUGH.get();
            };
        }
    }
}
