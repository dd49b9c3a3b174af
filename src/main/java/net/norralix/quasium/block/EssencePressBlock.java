/*
 * Runs a press that turns ingredient items into essence, keeping input, type and finished essence
 * in its block entity. Clicking with an ingredient adds one item, or the whole stack when
 * sneaking. Clicking with a glass bottle takes out all ready essence as an essence bottle. Any
 * other click reports the press's status. getIngredientType maps each item to a type string that
 * keys both the block entity's input and the translation keys shown to the player.
 */
package net.norralix.quasium.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.norralix.quasium.block.entity.EssencePressBlockEntity;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.item.ModItemTags;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.mind.dream.Dreams;

import org.jetbrains.annotations.Nullable;

public class EssencePressBlock extends BaseEntityBlock {
    public EssencePressBlock(BlockBehaviour.Properties properties) {super(properties);}

    @Override
    protected ItemInteractionResult useItemOn(ItemStack heldItem, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hitResult) {
        // The client reports success; all inventory and block entity changes happen on the server.
        if (level.isClientSide) return ItemInteractionResult.sidedSuccess(true);

        BlockEntity be = level.getBlockEntity(pos);
        if (!(be instanceof EssencePressBlockEntity e)) return ItemInteractionResult.FAIL;

        String ingredientType = getIngredientType(heldItem);
        if (ingredientType != null){
            // addIngredients returns how many it accepted, and only that many leave the hand, so a
            // partial accept leaves the rest held.
            int accepted = e.addIngredients(ingredientType, player.isShiftKeyDown() ? heldItem.getCount() : 1);
            if (accepted > 0) {
                if (!player.isCreative()) heldItem.shrink(accepted);
                player.displayClientMessage(Component.translatable("quasium.message.essence_press.added",
                        Component.translatable("item.quasium.essence_bottle." + ingredientType),
                        accepted, e.getInputCount()), true);
            } else {
                // Reached when the press accepts zero items.
                player.displayClientMessage(Component.translatable("quasium.message.essence_press.wrong_input"), true);
            }
            // CONSUME is returned even on rejection, so an ingredient click never falls through to
            // the status message.
            return ItemInteractionResult.CONSUME;
        }

        // glass bottle = collect any ready essence
        if (heldItem.is(Items.GLASS_BOTTLE)){
            if (e.getEssenceAmount() > 0) {
                ItemStack out = new ItemStack(ModItems.ESSENCE_BOTTLE.get());
                out.set(ModDataComponents.ESSENCE_TYPE.get(), e.getEssenceType());
                // The stored amount passes through Dreams.inspired with the player before it is
                // written to the bottle.
                out.set(ModDataComponents.ESSENCE_AMOUNT.get(), Dreams.inspired(player, e.getEssenceAmount()));
                player.getInventory().placeItemBackInInventory(out);
                // Type and amount are copied into the bottle before consumeEssence runs.
                e.consumeEssence();
                if (!player.isCreative()) heldItem.shrink(1);
                return ItemInteractionResult.CONSUME;
            }
                player.displayClientMessage(Component.translatable("quasium.message.essence_press.empty"), true);
                return ItemInteractionResult.CONSUME;
        }
        // Items that are neither ingredients nor bottles fall through to useWithoutItem and show
        // the status.
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (level.isClientSide) return InteractionResult.SUCCESS;

        BlockEntity be = level.getBlockEntity(pos);
        if (!(be instanceof EssencePressBlockEntity press)) return InteractionResult.FAIL;

        // Ready essence is reported before any pending input, so a press holding both shows only
        // the essence.
        if (press.getEssenceAmount() > 0) {
            player.displayClientMessage(Component.translatable("quasium.message.essence_press.ready",
                    Component.translatable("item.quasium.essence_bottle." + press.getEssenceType()),
                    press.getEssenceAmount()), true);
        } else if (press.getInputCount() > 0) {
            player.displayClientMessage(Component.translatable("quasium.message.essence_press.progress",
                    Component.translatable("item.quasium.essence_bottle." + press.getInputType()),
                    press.getInputCount()), true);
        } else {
            player.displayClientMessage(Component.translatable("quasium.message.essence_press.status_empty"), true);
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * Tags are checked before vanilla items, so an item in a tag takes the tag's type, and several
     * items can map to one type, such as "berry". Null means not an ingredient.
     */
    private static String getIngredientType(ItemStack stack) {
        if (stack.is(ModItemTags.ESSENCE_MINT)) return "mint";
        if (stack.is(ModItemTags.ESSENCE_BERRY)) return "berry";
        if (stack.is(ModItemTags.ESSENCE_LEMON)) return "lemon";
        if (stack.is(ModItemTags.ESSENCE_LIME)) return "lime";
        if (stack.is(ModItemTags.ESSENCE_ORANGE)) return "orange";
        if (stack.is(ModItemTags.ESSENCE_GRAPEFRUIT)) return "grapefruit";
        if (stack.is(ModItemTags.ESSENCE_GRAPE)) return "grape";
        if (stack.is(ModItemTags.ESSENCE_COCONUT)) return "coconut";
        if (stack.is(ModItemTags.ESSENCE_ANISE)) return "anise";
        if (stack.is(ModItemTags.ESSENCE_ICE)) return "ice";
        if (stack.is(ModItemTags.ESSENCE_HONEY)) return "honey";
        if (stack.is(ModItemTags.ESSENCE_NETHER)) return "nether";
        if (stack.is(ModItemTags.ESSENCE_LAVENDER)) return "lavender";
        if (stack.is(ModItemTags.ESSENCE_COCOA)) return "cocoa";
        if (stack.is(Items.APPLE)) return "apple";
        if (stack.is(Items.MELON_SLICE)) return "watermelon";
        if (stack.is(Items.SWEET_BERRIES)) return "berry";
        if (stack.is(Items.GLOW_BERRIES)) return "cherry";
        if (stack.is(Items.SUGAR)) return "vanilla";
        if (stack.is(Items.COCOA_BEANS)) return "coffee";
        if (stack.is(Items.BLAZE_POWDER)) return "cinnamon";
        if (stack.is(Items.PINK_PETALS)) return "rose";

        return null;
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {return RenderShape.MODEL;}

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {return new EssencePressBlockEntity(pos, state);}

    @Override
    public MapCodec<? extends BaseEntityBlock> codec() {return simpleCodec(EssencePressBlock::new);}
}
