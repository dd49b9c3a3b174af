/*
 * Scanning tool: each override sends one kind of target to a server-side report, delivered as
 * system messages. On a block, a hookah block entity is checked first, then a smoke pipe block.
 * Any other block is scanned as its item form, along with the smoke density at that spot and the
 * level's smog spread. Entities, the item in the other hand, and right-click stacking in either
 * direction in an inventory all go through NoteScanner. Reports go out only for a ServerPlayer,
 * while the client still returns the matching result.
 */
package net.norralix.quasium.item;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.norralix.quasium.block.entity.HookahBlockEntity;
import net.norralix.quasium.draft.SmokePipeBlock;
import net.norralix.quasium.ecology.SmogSpread;
import net.norralix.quasium.ecology.SmokeDensity;
import net.norralix.quasium.hookah.HookahReport;
import net.norralix.quasium.magic.NoteScanner;

/**
 * Kaifometer: a scanning tool. Hookahs and smoke pipes print their reports; other blocks are
 * scanned along with the local smoke density and smog spread. Entities and items (in the other
 * hand or moved with a right-click in an inventory) are read through {@link NoteScanner}.
 */
public class KaifometerItem extends Item {
    public KaifometerItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Block clicked = context.getLevel().getBlockState(context.getClickedPos()).getBlock();
        // The first match returns, so a hookah block entity takes precedence over the block-type
        // checks below.
        if (context.getLevel().getBlockEntity(context.getClickedPos()) instanceof HookahBlockEntity hookah) {
            if (context.getPlayer() instanceof ServerPlayer player) {
                HookahReport.of(player.serverLevel(), hookah).forEach(player::sendSystemMessage);
            }
            // sidedSuccess gives success on the client and consume on the server, ending the
            // interaction on both sides.
            return InteractionResult.sidedSuccess(context.getLevel().isClientSide);
        }
        if (clicked instanceof SmokePipeBlock) {
            if (context.getPlayer() instanceof ServerPlayer player) {
                SmokePipeBlock.report(player.serverLevel(), context.getClickedPos())
                        .forEach(player::sendSystemMessage);
            }
            return InteractionResult.sidedSuccess(context.getLevel().isClientSide);
        }
        // A block with no item form yields an empty stack, so the use passes and nothing is
        // reported.
        ItemStack block = new ItemStack(clicked.asItem());
        if (block.isEmpty()) return InteractionResult.PASS;
        if (context.getPlayer() instanceof ServerPlayer player) {
            NoteScanner.scanItem(player, block, NoteScanner.Kind.BLOCK);
            // Density is taken at the clicked position, while smog spread is described for the
            // whole server level.
            player.sendSystemMessage(SmokeDensity.describe(context.getLevel(),
                    context.getClickedPos()));
            player.sendSystemMessage(
                    SmogSpread.describe(player.serverLevel()));
        }
        return InteractionResult.sidedSuccess(context.getLevel().isClientSide);
    }

    @Override
    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target,
                                                  InteractionHand hand) {
        // Only the server scans, but both sides return a sided success, so the interaction stops
        // here.
        if (player instanceof ServerPlayer sp) {
            NoteScanner.scanEntity(sp, target);
        }
        return InteractionResult.sidedSuccess(player.level().isClientSide);
    }

    /**
     * Scans the item held in the other hand; passes when that hand is empty.
     */
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // Picks the hand opposite the one holding the Kaifometer.
        ItemStack other = player.getItemInHand(hand == InteractionHand.MAIN_HAND
                ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND);
        // With nothing to scan, the use passes.
        if (other.isEmpty()) return InteractionResultHolder.pass(player.getItemInHand(hand));
        if (player instanceof ServerPlayer sp) {
            NoteScanner.scanItem(sp, other, NoteScanner.Kind.ITEM);
        }
        return InteractionResultHolder.sidedSuccess(player.getItemInHand(hand), level.isClientSide);
    }

    /** Right-click the Kaifometer with a carried item to read that item. */
    @Override
    public boolean overrideOtherStackedOnMe(ItemStack kaifometer, ItemStack carried, Slot slot,
                                            ClickAction action, Player player, SlotAccess access) {
        // Only a right click with a non-empty carried item is handled. Returning true consumes the
        // click, so the carried stack is not placed into or swapped with the Kaifometer's slot.
        if (action != ClickAction.SECONDARY || carried.isEmpty()) return false;
        if (player instanceof ServerPlayer sp) {
            NoteScanner.scanItem(sp, carried, NoteScanner.Kind.ITEM);
        }
        return true;
    }

    /** Right-click with the Kaifometer on an item in a slot to read it. */
    @Override
    public boolean overrideStackedOnOther(ItemStack kaifometer, Slot slot, ClickAction action,
                                          Player player) {
        // A right click onto an occupied slot is consumed, so the Kaifometer is not dropped into
        // or swapped with that slot; other clicks keep their normal behaviour.
        if (action != ClickAction.SECONDARY || !slot.hasItem()) return false;
        if (player instanceof ServerPlayer sp) {
            NoteScanner.scanItem(sp, slot.getItem(), NoteScanner.Kind.ITEM);
        }
        return true;
    }
}
