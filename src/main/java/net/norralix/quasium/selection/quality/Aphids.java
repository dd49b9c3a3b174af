package net.norralix.quasium.selection.quality;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.norralix.quasium.advancements.triggers.SmokecraftTrigger;
import net.norralix.quasium.block.TobaccoCropBlock;
import net.norralix.quasium.block.entity.TobaccoCropBlockEntity;
import net.norralix.quasium.draft.BottlePouring;
import net.norralix.quasium.item.EssenceBottleItem;
import net.norralix.quasium.magic.NoteType;
import net.norralix.quasium.selection.SelectionConfig;
import net.norralix.quasium.sound.ModSoundEvents;

/**
 * Aphids on tobacco crops: a daily roll for infestation, the growth penalty that
 * comes with it, and the cure by pouring ember essence on the crop.
 */
public final class Aphids {
    /** Advancement trigger: aphids smoked out with ember essence. */
    public static final String CURE_EVENT = "aphid_cure";

    private Aphids() {}

    /** The once-a-day infestation roll; flowers nearby lower the chance. */
    public static BlockState dailyRoll(ServerLevel level, BlockPos pos, BlockState state,
                                       TobaccoCropBlockEntity crop, RandomSource random) {
        // This proceeds only when startAphidDay accepts today's index (day time / 24000, so 50000
        // gives day 2) and the crop isn't already infested.
        if (!crop.startAphidDay(level.getDayTime() / 24000L) || state.getValue(TobaccoCropBlock.APHIDS)) {
            return state;
        }
        double chance = QualityMath.aphidChance(
                SelectionConfig.APHID_DAILY_CHANCE_PCT.get(),
                flowersNear(level, pos),
                SelectionConfig.APHID_FLOWER_REDUCTION_PCT.get());
        // nextDouble lies in [0, 1), so a chance of 0.2 infests on rolls below 0.2.
        if (random.nextDouble() >= chance) return state;
        BlockState infested = state.setValue(TobaccoCropBlock.APHIDS, true);
        // The infested state is returned so the caller carries on with it rather than the stale
        // state.
        level.setBlock(pos, infested, Block.UPDATE_CLIENTS);
        return infested;
    }

    /** The growth a day brings once the aphids have settled in. */
    public static int growthPct(boolean infested, int basePct) {
        return QualityMath.growthPct(infested, basePct, SelectionConfig.APHID_GROWTH_PCT.get());
    }

    /**
     * Ember essence poured onto an infested crop clears the aphids. The pour only
     * happens if the bottle can give up the whole cost.
     */
    public static boolean fumigate(ItemStack held, BlockState state, Level level, BlockPos pos,
                                   Player player, InteractionHand hand) {
        // Only an infested crop and an ember bottle qualify. Anything else falls through to other
        // handling.
        if (!state.getValue(TobaccoCropBlock.APHIDS)
                || !NoteType.EMBER.id().equals(EssenceBottleItem.typeOf(held))) {
            return false;
        }
        // The client reports success without pouring; the pour and cure happen on the server.
        if (level.isClientSide) return true; // swing the client along with the server's verdict
        int cost = SelectionConfig.APHID_CURE_EMBER_ML.get();
        // The pour is all-or-nothing: it takes the full cost if the bottle holds that much,
        // otherwise 0. Nothing changes when nothing was poured.
        int poured = BottlePouring.pour(held, player, hand, ml -> ml >= cost ? cost : 0);
        if (poured <= 0) return false;

        level.setBlock(pos, state.setValue(TobaccoCropBlock.APHIDS, false), Block.UPDATE_CLIENTS);
        level.playSound(null, pos, ModSoundEvents.APHID_SQUISH.get(), SoundSource.BLOCKS, 0.8F, 1.0F);
        if (level instanceof ServerLevel server) {
            server.sendParticles(ParticleTypes.SMOKE, pos.getX() + 0.5, pos.getY() + 0.4, pos.getZ() + 0.5,
                    12, 0.25, 0.2, 0.25, 0.01);
        }
        player.displayClientMessage(Component.translatable("quasium.message.tobacco.aphids_cured"), true);
        if (player instanceof ServerPlayer serverPlayer) SmokecraftTrigger.fire(serverPlayer, CURE_EVENT);
        return true;
    }

    private static boolean flowersNear(Level level, BlockPos pos) {
        int radius = SelectionConfig.APHID_FLOWER_RADIUS.get();
        // The box spans radius blocks sideways and one block up and down; radius 3 checks 7 × 3 ×
        // 7 = 147 positions. The first flower found ends the search.
        for (BlockPos near : BlockPos.betweenClosed(
                pos.offset(-radius, -1, -radius), pos.offset(radius, 1, radius))) {
            if (level.getBlockState(near).is(BlockTags.FLOWERS)) return true;
        }
        return false;
    }
}
