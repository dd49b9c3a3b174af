/*
 * Handles every player interaction with a soaking bowl that stores its contents in a
 * SoakingBowlBlockEntity. useItemOn sends the held item to a branch that adds fermented leaves, a
 * catalyst, molasses or essence, stirs with a stick or collects the result with a bowl, and
 * useWithoutItem reports the bowl's status. Only the server changes the entity; the client returns
 * early, and only the server gets a ticker that advances soaking. Breaking the block drops the
 * item handler's contents. createEssenceEffects turns a '+'-joined flavor string into potion
 * effects for other code to use.
 */
package net.norralix.quasium.block;

import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.norralix.quasium.block.entity.ModBlockEntities;
import net.norralix.quasium.block.entity.SoakingBowlBlockEntity;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.item.SelfMixedTobaccoItem;
import net.norralix.quasium.item.TobaccoVarieties;
import net.norralix.quasium.selection.variety.SeedSoaking;

import org.jetbrains.annotations.Nullable;

public class SoakingBowlBlock extends BaseEntityBlock {
    /**
     * Subtracting the inner box from the outer one leaves a hollow bowl, in sixteenths of a block:
     * a 10x4x10 shell with a floor one pixel thick and walls one pixel wide.
     */
    private static final VoxelShape SHAPE = Shapes.join(
            box(3, 0, 3, 13, 4, 13),
            box(4, 1, 4, 12, 4, 12),
            BooleanOp.ONLY_FIRST);

    public SoakingBowlBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Every state uses the same outline.
        return SHAPE;
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack heldItem, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hitResult) {
        // The client only reports success so the hand swings; all state changes and messages come
        // from the server pass.
        if (level.isClientSide)
            return ItemInteractionResult.sidedSuccess(true);

        BlockEntity entity = level.getBlockEntity(pos);
        if (!(entity instanceof SoakingBowlBlockEntity bowlEntity))
            return ItemInteractionResult.FAIL;

        // Any value of the FERMENTED component counts; only its presence is tested.
        boolean isFermentedLeaves = TobaccoVarieties.isLeaf(heldItem)
                && heldItem.has(ModDataComponents.FERMENTED.get());

        if (isFermentedLeaves) {
            // Leaves without a SPOILED component are treated as not spoiled.
            if (heldItem.getOrDefault(ModDataComponents.SPOILED.get(), false)) {
                player.displayClientMessage(Component.translatable("quasium.message.soaking_bowl.spoiled_leaves"), true);
                return ItemInteractionResult.CONSUME;
            }
            // Once the bowl holds at least one gram, further leaves are refused.
            if (bowlEntity.getTobaccoGrams() >= 1) {
                player.displayClientMessage(Component.translatable("quasium.message.soaking_bowl.full"), true);
                return ItemInteractionResult.CONSUME;
            }
            // The leaf is handed to the entity before shrink, because shrinking a one-item stack
            // leaves it empty before the entity could read it.
            bowlEntity.addLeaf(heldItem);
            if (!player.isCreative())
                heldItem.shrink(1);

            player.displayClientMessage(Component.translatable("quasium.message.soaking_bowl.added_tobacco", 30), true);
            bowlEntity.setChanged();
            return ItemInteractionResult.CONSUME;
        }

        // Only unfermented leaves get here, because fermented ones were handled above.
        if (TobaccoVarieties.isLeaf(heldItem)
                && !heldItem.has(ModDataComponents.FERMENTED.get())) {
            player.displayClientMessage(Component.translatable("quasium.message.soaking_bowl.needs_fermented"), true);
            return ItemInteractionResult.CONSUME;
        }

        if (SeedSoaking.isCatalyst(heldItem)) {
            // catalystProblem returns null when the catalyst fits, or the message key suffix for
            // the first reason it does not.
            String outcome = catalystProblem(bowlEntity, heldItem, player);
            if (outcome == null) {
                // A trial sprout with the bowl's variety decides whether the message says the
                // result will be a self-mixed tobacco; it runs before shrink, while the held stack
                // is still intact.
                boolean mix = SeedSoaking.sprout(heldItem, bowlEntity.getVariety(), 1).getItem() instanceof SelfMixedTobaccoItem;
                bowlEntity.setCatalyst(heldItem.copyWithCount(1));
                if (!player.isCreative())
                    heldItem.shrink(1);
                outcome = mix ? "mix_catalyst_added" : "catalyst_added";
            }
            player.displayClientMessage(Component.translatable("quasium.message.soaking_bowl." + outcome), true);
            return ItemInteractionResult.CONSUME;
        }

        // This runs before the molasses and essence branches, so neither liquid can go in once a
        // catalyst is present; catalystProblem blocks the reverse order.
        if ((heldItem.is(ModItems.MOLASSES_BOTTLE.get()) || heldItem.is(ModItems.ESSENCE_BOTTLE.get()))
                && !bowlEntity.getCatalyst().isEmpty()) {
            player.displayClientMessage(Component.translatable("quasium.message.soaking_bowl.catalyst_liquid"), true);
            return ItemInteractionResult.CONSUME;
        }

        if (heldItem.is(ModItems.MOLASSES_BOTTLE.get())) {
            // Each bottle adds 5 mb up to a cap of 20: 15 + 5 = 20 is accepted, but at 20 the next
            // bottle would make 25 and is refused.
            int mass = 5;
            if (bowlEntity.getMolassesMb() + mass > 20) {
                player.displayClientMessage(Component.translatable("quasium.message.soaking_bowl.molasses_full"), true);
                return ItemInteractionResult.CONSUME;
            }
            bowlEntity.setMolassesMb(bowlEntity.getMolassesMb() + mass);
            if (!player.isCreative()) {
                heldItem.shrink(1);
                player.getInventory().placeItemBackInInventory(new ItemStack(Items.GLASS_BOTTLE));
            }
            player.displayClientMessage(Component.translatable("quasium.message.soaking_bowl.added_molasses", bowlEntity.getMolassesMb()), true);
            bowlEntity.setChanged();
            return ItemInteractionResult.CONSUME;
        }

        if (heldItem.is(ModItems.ESSENCE_BOTTLE.get())) {
            // A bottle without an amount counts as 20 mb, and one without a type counts as
            // "unknown".
            int amount = heldItem.getOrDefault(ModDataComponents.ESSENCE_AMOUNT.get(), 20);
            String type = heldItem.getOrDefault(ModDataComponents.ESSENCE_TYPE.get(), "unknown");
            // At most 5 mb per use, limited by what the bottle holds and the free space. For
            // example, a bowl at 18 mb and a bottle holding 12 give min(5, min(12, 2)) = 2. A full
            // bowl or an empty bottle gives 0, which shows the full message.
            int transferred = Math.min(5, Math.min(amount, 20 - bowlEntity.getEssenceMb()));
            if (transferred <= 0) {
                player.displayClientMessage(Component.translatable("quasium.message.soaking_bowl.essence_full"), true);
                return ItemInteractionResult.CONSUME;
            }
            bowlEntity.addEssence(type, transferred);
            if (!player.isCreative()) {
                // Only a bottle that is drained is swapped for a glass bottle; otherwise it keeps
                // the rest, 10 mb in the example above. In creative the bottle is left unchanged.
                int remaining = amount - transferred;
                if (remaining <= 0) {
                    heldItem.shrink(1);
                    player.getInventory().placeItemBackInInventory(new ItemStack(Items.GLASS_BOTTLE));
                } else {
                    heldItem.set(ModDataComponents.ESSENCE_AMOUNT.get(), remaining);
                }
            }
            player.displayClientMessage(Component.translatable("quasium.message.soaking_bowl.added_essence", type, bowlEntity.getEssenceMb()), true);
            return ItemInteractionResult.CONSUME;
        }

        if (heldItem.is(Items.STICK)) {
            // The entity decides when the mix is balanced enough to stir, and stirring is also
            // allowed while soaking is already under way.
            if (bowlEntity.canStartSoaking() || bowlEntity.isSoaking()) {
                bowlEntity.stir();
                player.displayClientMessage(Component.translatable("quasium.message.soaking_bowl.stirred"), true);
            } else {
                player.displayClientMessage(Component.translatable("quasium.message.soaking_bowl.bad_balance"), true);
            }
            return ItemInteractionResult.CONSUME;
        }

        if (heldItem.is(Items.BOWL)) {
            // The result comes out only when the entity reports ready. If takeResult still returns
            // empty, nothing is consumed and no message is shown.
            if (!bowlEntity.isReady()) {
                player.displayClientMessage(Component.translatable("quasium.message.soaking_bowl.not_ready"), true);
                return ItemInteractionResult.CONSUME;
            }
            ItemStack result = bowlEntity.takeResult();
            if (!result.isEmpty()) {
                if (!player.isCreative()) {
                    heldItem.shrink(1);
                    // Shrinking one bowl and then returning a fresh bowl leaves a survival player
                    // with the same number of bowls.
                    player.getInventory().placeItemBackInInventory(new ItemStack(Items.BOWL));
                }
                player.getInventory().placeItemBackInInventory(result);
                player.displayClientMessage(Component.translatable("quasium.message.soaking_bowl.transferred"), true);
            }
            return ItemInteractionResult.CONSUME;
        }

        if (heldItem.is(ModItems.HOOKAH_BOWL.get())) {
            player.displayClientMessage(Component.translatable("quasium.message.soaking_bowl.use_tobacco_pack"), true);
            return ItemInteractionResult.CONSUME;
        }

        // Any other item falls through to the empty-hand interaction below, which reports the
        // bowl's status.
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    // message key suffix for why this bowl cannot take the catalyst, or null if it can
    @Nullable
    private static String catalystProblem(SoakingBowlBlockEntity bowl, ItemStack catalyst, Player player) {
        // Checks run in order and the first failure wins: no leaves, a catalyst already present,
        // liquid already added, a catalyst the player does not know, and finally a sprout with no
        // result for this variety.
        if (bowl.getTobaccoGrams() < 1) return "catalyst_no_leaves";
        if (!bowl.getCatalyst().isEmpty()) return "catalyst_full";
        if (bowl.getMolassesMb() + bowl.getEssenceMb() > 0) return "catalyst_liquid";
        if (!SeedSoaking.knows(player, catalyst)) return "catalyst_unknown";
        if (SeedSoaking.sprout(catalyst, bowl.getVariety(), 1).isEmpty()) return "catalyst_wrong";
        return null;
    }

    public static List<MobEffectInstance> createEssenceEffects(String flavor) {
        List<MobEffectInstance> effects = new ArrayList<>();
        for (String type : flavor.split("\\+")) {
            Holder<MobEffect> effect = switch (type) {
                case "mint", "anise" -> MobEffects.MOVEMENT_SPEED;
                case "berry" -> MobEffects.JUMP;
                case "lavender", "rose" -> MobEffects.REGENERATION;
                case "cocoa", "coconut" -> MobEffects.DAMAGE_RESISTANCE;
                case "apple" -> MobEffects.HEALTH_BOOST;
                case "watermelon" -> MobEffects.WATER_BREATHING;
                case "grape" -> MobEffects.LUCK;
                case "cherry" -> MobEffects.NIGHT_VISION;
                case "vanilla" -> MobEffects.SLOW_FALLING;
                case "coffee" -> MobEffects.DIG_SPEED;
                case "cinnamon", "lemon", "lime", "orange", "grapefruit" -> MobEffects.DAMAGE_BOOST;
                case "ice", "nether" -> MobEffects.FIRE_RESISTANCE;
                case "honey" -> MobEffects.ABSORPTION;
                default -> null;
            };
            if (effect != null)
                effects.add(new MobEffectInstance(effect, 200, 0));
        }
        return effects;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hitResult) {
        // As in useItemOn, the client returns success at once and the server produces the message.
        if (level.isClientSide)
            return InteractionResult.SUCCESS;

        BlockEntity entity = level.getBlockEntity(pos);
        if (!(entity instanceof SoakingBowlBlockEntity bowlEntity))
            return InteractionResult.FAIL;

        int grams = bowlEntity.getTobaccoGrams();
        // An empty bowl passes the interaction on without any message.
        if (grams <= 0)
            return InteractionResult.PASS;

        // Molasses in mb per gram of tobacco; for example, 8 mb over 40 g gives 0.2, which falls
        // inside the 0.15 to 0.25 band checked below.
        float ratio = grams > 0 ? (float) bowlEntity.getMolassesMb() / grams : 0;

        // Statuses are checked in priority order, so soaking and ready states hide the balance
        // hints. Time left is (total minus progress) divided by 20 ticks per second, never below
        // zero: a total of 2400 and progress of 600 give 90 seconds.
        if (bowlEntity.isSoaking()) {
            int seconds = Math.max(0, (bowlEntity.getSoakingTotalTime() - bowlEntity.getSoakingProgress()) / 20);
            player.displayClientMessage(Component.translatable("quasium.message.soaking_bowl.soaking_progress", seconds), true);
        } else if (bowlEntity.isReady() && bowlEntity.isToxic()) {
            player.displayClientMessage(Component.translatable("quasium.message.soaking_bowl.status_toxic"), true);
        } else if (bowlEntity.isReady()) {
            player.displayClientMessage(Component.translatable("quasium.message.soaking_bowl.status_ideal"), true);
        } else if (!bowlEntity.getCatalyst().isEmpty()) {
            player.displayClientMessage(Component.translatable("quasium.message.soaking_bowl.status_needs_stirring"), true);
        } else if (ratio < 0.15f) {
            player.displayClientMessage(Component.translatable("quasium.message.soaking_bowl.status_dry"), true);
        } else if (ratio > 0.25f) {
            player.displayClientMessage(Component.translatable("quasium.message.soaking_bowl.status_wet"), true);
        } else if (bowlEntity.getEssenceMb() <= 0) {
            player.displayClientMessage(Component.translatable("quasium.message.soaking_bowl.status_no_essence"), true);
        } else if (bowlEntity.isToxic()) {
            player.displayClientMessage(Component.translatable("quasium.message.soaking_bowl.status_toxic"), true);
        } else {
            // balanced, just unstirred: nudge toward the stick
            player.displayClientMessage(Component.translatable("quasium.message.soaking_bowl.status_needs_stirring"), true);
        }

        // Consumed even when only a message is shown, so the click ends here.
        return InteractionResult.CONSUME;
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // Contents drop only when the block is replaced by a different block, not when just its
        // state changes. They drop before super.onRemove removes the block entity, while the
        // entity can still be read.
        if (state.getBlock() != newState.getBlock()) {
            BlockEntity entity = level.getBlockEntity(pos);
            if (entity instanceof SoakingBowlBlockEntity bowlEntity) {
                for (int i = 0; i < bowlEntity.getItemHandler().getSlots(); i++) {
                    ItemStack stack = bowlEntity.getItemHandler().getStackInSlot(i);
                    if (!stack.isEmpty()) {
                        // Each non-empty slot drops at the block's minimum corner coordinates.
                        Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), stack);
                    }
                }
            }
        }
        super.onRemove(state, level, pos, newState, isMoving);
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        // BaseEntityBlock renders nothing by default, so MODEL is needed for the block's model to
        // be drawn.
        return RenderShape.MODEL;
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Each placed bowl gets its own entity, which holds its contents and soaking progress.
        return new SoakingBowlBlockEntity(pos, state);
    }

    @Override
    public @Nullable <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                            BlockEntityType<T> type) {
        // Soaking advances only on the server; the client gets no ticker, and createTickerHelper
        // also returns none when the entity type does not match.
        if (level.isClientSide)
            return null;
        return createTickerHelper(type, ModBlockEntities.SOAKING_BOWL_BE.get(),
                (tickLevel, tickPos, tickState, tickEntity) ->
                        SoakingBowlBlockEntity.tick(tickLevel, tickPos, tickState, tickEntity));
    }

    @Override
    public MapCodec<? extends BaseEntityBlock> codec() {
        // The codec rebuilds the block from its properties alone, since the block has no other
        // fields.
        return simpleCodec(SoakingBowlBlock::new);
    }
}
