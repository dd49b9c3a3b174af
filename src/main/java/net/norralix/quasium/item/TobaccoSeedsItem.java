/*
 * Plants a tobacco crop on farmland and copies the seed stack's genes onto it. A mutation becomes
 * part of the crop's block state, while stars and lineage go to the new block entity. The client
 * only reports success; on the server the crop is placed, the genes are copied, the sound plays
 * and then the seed is consumed, in that order. The tooltip reads the same components back: a
 * variety line for hybrids, stars when strength is above zero, and any mutation.
 */
package net.norralix.quasium.item;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.FarmBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.norralix.quasium.block.TobaccoCropBlock;
import net.norralix.quasium.block.entity.TobaccoCropBlockEntity;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.selection.SelectionRegistry;
import net.norralix.quasium.selection.genetics.Lineage;
import net.norralix.quasium.selection.quality.LeafQuality;

/**
 * Seeds of a tobacco variety. Unlike a block item, the crop is looked up through the supplier
 * only when planting. Planting on farmland carries the seed's genes onto the new bush.
 */
public class TobaccoSeedsItem extends Item {

    private final Supplier<Block> cropBlock;

    public TobaccoSeedsItem(Supplier<Block> cropBlock, Item.Properties properties) {
        super(properties);
        this.cropBlock = cropBlock;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos soil = context.getClickedPos();
        BlockPos pos = soil.above();
        // Only the top face of farmland with room above takes a seed.
        if (context.getClickedFace() != Direction.UP
                || !(level.getBlockState(soil).getBlock() instanceof FarmBlock)
                || !level.getBlockState(pos).canBeReplaced()) {
            return InteractionResult.PASS;
        }
        // Returning SUCCESS on the client swings the arm without placing anything there; the
        // server does the real placement.
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }

        ItemStack seeds = context.getItemInHand();
        Block block = cropBlock.get();
        BlockState crop = block.defaultBlockState();
        // An empty string stands for no mutation, and only a TobaccoCropBlock gets the MUTATION
        // value, so any other crop block is placed in its default state.
        String mutation = seeds.getOrDefault(ModDataComponents.TOBACCO_MUTATION.get(), "");
        if (block instanceof TobaccoCropBlock && !mutation.isEmpty()) {
            crop = crop.setValue(TobaccoCropBlock.MUTATION, TobaccoCropBlock.mutationCode(mutation));
        }
        // The crop has to be placed before its block entity can be looked up below;
        // UPDATE_ALL_IMMEDIATE notifies neighbours and sends the change to clients.
        level.setBlock(pos, crop, Block.UPDATE_ALL_IMMEDIATE);

        // Only crops whose block creates a TobaccoCropBlockEntity receive stars and lineage; for
        // any other block the seed's genes are not copied.
        if (level.getBlockEntity(pos) instanceof TobaccoCropBlockEntity bush) {
            // Seeds without stars leave the bush to roll its wild genes; missing stars keep the
            // bush's own reading.
            if (seeds.has(ModDataComponents.TOBACCO_STRENGTH_STARS.get())
                    || seeds.has(ModDataComponents.TOBACCO_YIELD_STARS.get())
                    || seeds.has(ModDataComponents.TOBACCO_QUALITY_STARS.get())) {
                // For example, seeds carrying only strength 3 call setStars(3, the bush's yield,
                // the bush's quality).
                bush.setStars(
                        seeds.getOrDefault(ModDataComponents.TOBACCO_STRENGTH_STARS.get(), bush.getStrengthStars()),
                        seeds.getOrDefault(ModDataComponents.TOBACCO_YIELD_STARS.get(), bush.getYieldStars()),
                        seeds.getOrDefault(ModDataComponents.TOBACCO_QUALITY_STARS.get(), bush.getQualityStars()));
            }
            // A null or empty lineage leaves the bush's lineage as it was.
            List<String> lineage = seeds.get(SelectionRegistry.TOBACCO_LINEAGE.get());
            if (lineage != null && !lineage.isEmpty()) {
                bush.setLineage(lineage);
            }
        }

        Player player = context.getPlayer();
        level.playSound(null, pos, SoundEvents.CROP_PLANTED, SoundSource.BLOCKS, 1.0f, 1.0f);
        level.gameEvent(GameEvent.BLOCK_PLACE, pos, GameEvent.Context.of(player, crop));
        // The seed is consumed only after the crop and its genes are in place, and CONSUME reports
        // the use as handled.
        seeds.consume(1, player);
        return InteractionResult.CONSUME;
    }

    /** Variety (hybrids only), stars and mutation; seeds without genes show nothing. */
    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltipComponents, flag);

        // The variety line appears only when Lineage.isHybrid accepts the lineage read from the
        // stack.
        List<String> lineage = Lineage.of(stack);
        if (Lineage.isHybrid(lineage)) {
            tooltipComponents.add(Component.translatable("quasium.tooltip.tobacco_variety", Lineage.displayName(lineage))
                    .withStyle(ChatFormatting.GREEN));
        }

        int strength = stack.getOrDefault(ModDataComponents.TOBACCO_STRENGTH_STARS.get(), 0);
        int yield = stack.getOrDefault(ModDataComponents.TOBACCO_YIELD_STARS.get(), 0);
        int quality = stack.getOrDefault(ModDataComponents.TOBACCO_QUALITY_STARS.get(), 0);
        // Stars default to 0, and only strength decides whether the stats line appears, so seeds
        // with yield or quality stars but no strength stars show no stars at all.
        if (strength > 0) {
            tooltipComponents.add(Component.translatable("quasium.tooltip.tobacco_stats",
                            LeafQuality.stars(strength), LeafQuality.stars(yield), LeafQuality.stars(quality))
                    .withStyle(ChatFormatting.GOLD));
        }

        // The mutation name forms a nested translation key, which is shown inside the mutation
        // line.
        String mutation = stack.getOrDefault(ModDataComponents.TOBACCO_MUTATION.get(), "");
        if (!mutation.isEmpty()) {
            tooltipComponents.add(Component.translatable("quasium.tooltip.tobacco_mutation",
                            Component.translatable("quasium.mutation." + mutation))
                    .withStyle(ChatFormatting.LIGHT_PURPLE));
        }
    }
}
