/*
 * Stores two things in the staff stack's data components: a golem UUID and a picked mark position.
 * Right-clicking an owned WorkerGolem stores its UUID. Clicking a SmokeMarkBlockEntity binds the
 * stored golem to it, or picks the mark when sneaking. Once a mark is picked, clicking another
 * block either moves a zone mark's corner or toggles a fill mark's link to that block as storage.
 * A sneak-use into open air removes both components, and bindOnPlacement lets a newly placed mark
 * take the golem from a held staff. State changes happen only on the server; the client side only
 * returns a result.
 */
package net.norralix.quasium.golem;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.norralix.quasium.Config;

import org.jetbrains.annotations.Nullable;

/**
 * Staff that remembers a golem and a mark: it binds golems to marks, stretches
 * zone marks and links fill marks to storage blocks.
 */
public class GolemStaffItem extends Item {

    public GolemStaffItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        // Other entities pass, so normal entity interaction goes on.
        if (!(target instanceof WorkerGolem golem)) return InteractionResult.PASS;
        // The client reports success without touching the stack; the server writes the component.
        if (player.level().isClientSide()) return InteractionResult.SUCCESS;
        if (!golem.isOwnedBy(player)) {
            tell(player, Component.translatable("quasium.golem.not_owner"));
            return InteractionResult.CONSUME;
        }
        // The new UUID replaces any golem stored before, while a picked mark stays.
        player.getItemInHand(hand).set(MarkBlocks.STAFF_GOLEM, golem.getUUID());
        tell(player, Component.translatable("quasium.staff.picked_golem", golem.getDisplayName()));
        return InteractionResult.CONSUME;
    }

    /**
     * Clicking a mark binds the stored golem to it, or picks the mark when sneaking.
     * With a picked mark, clicking a block stretches the zone or links the storage.
     */
    @Override
    public InteractionResult onItemUseFirst(ItemStack stack, UseOnContext context) {
        Player player = context.getPlayer();
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        // Ownership checks and feedback both need a player, so uses without one pass.
        if (player == null) return InteractionResult.PASS;

        // A clicked mark is handled before the picked-mark logic, so clicking a mark never
        // stretches or links.
        if (level.getBlockEntity(pos) instanceof SmokeMarkBlockEntity mark) {
            if (level.isClientSide()) return InteractionResult.SUCCESS;
            // Without sneaking, the stored golem is passed even when it is null, and bind reports
            // that as no_golem.
            if (player.isSecondaryUseActive()) pickMark(player, stack, mark);
            else bind(player, stack.get(MarkBlocks.STAFF_GOLEM), mark);
            return InteractionResult.CONSUME;
        }

        // With no picked mark, clicks on ordinary blocks fall through to normal item use.
        BlockPos picked = stack.get(MarkBlocks.STAFF_MARK);
        if (picked == null) return InteractionResult.PASS;

        // A picked zone mark gets its corner moved to the clicked block;
        // otherwise the clicked block is linked as storage.
        if (level.getBlockEntity(picked) instanceof SmokeMarkBlockEntity zone && zone.type() == MarkType.ZONE) {
            // sidedSuccess gives SUCCESS on the client and CONSUME on the server, so only the
            // server stretches.
            if (!level.isClientSide()) stretch(player, zone, pos);
            return InteractionResult.sidedSuccess(level.isClientSide());
        }
        // Only blocks that expose an item handler capability (queried with a null side) count as
        // storage. The check runs on both sides, so the client passes on the same blocks as the
        // server.
        if (level.getCapability(Capabilities.ItemHandler.BLOCK, pos, null) == null) return InteractionResult.PASS;
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        // A picked mark that is not a zone reaches here, and link itself checks that it is still a
        // fill mark.
        link(player, stack, picked, pos);
        return InteractionResult.CONSUME;
    }

    /** Shift-right-click in the open air empties the staff. */
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The ray trace ignores fluids, and only a complete miss clears the staff, so a sneak-use
        // aimed at a block does not empty it.
        if (player.isSecondaryUseActive() && getPlayerPOVHitResult(level, player, ClipContext.Fluid.NONE).getType() == HitResult.Type.MISS) {
            if (!level.isClientSide()) {
                stack.remove(MarkBlocks.STAFF_GOLEM);
                stack.remove(MarkBlocks.STAFF_MARK);
                tell(player, Component.translatable("quasium.staff.cleared"));
            }
            return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
        }
        return InteractionResultHolder.pass(stack);
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        // The glint shows while either component is present.
        return stack.has(MarkBlocks.STAFF_GOLEM) || stack.has(MarkBlocks.STAFF_MARK);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("item.quasium.golem_staff.tooltip").withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("item.quasium.golem_staff.tooltip.storage").withStyle(ChatFormatting.GRAY));
        if (stack.has(MarkBlocks.STAFF_GOLEM)) tooltip.add(Component.translatable("item.quasium.golem_staff.golem").withStyle(ChatFormatting.AQUA));
        BlockPos mark = stack.get(MarkBlocks.STAFF_MARK);
        if (mark != null) tooltip.add(Component.translatable("item.quasium.golem_staff.mark", mark.getX(), mark.getY(), mark.getZ()).withStyle(ChatFormatting.AQUA));
    }

    /**
     * Called server-side after a mark is placed: binds it to the golem stored
     * in a held staff, if there is one.
     */
    static void bindOnPlacement(Player player, SmokeMarkBlockEntity mark) {
        // Main hand is checked before off hand, and the first held stack with a stored golem wins.
        for (InteractionHand hand : InteractionHand.values()) {
            UUID golem = player.getItemInHand(hand).get(MarkBlocks.STAFF_GOLEM);
            if (golem != null) {
                bind(player, golem, mark);
                return;
            }
        }
    }

    private static void bind(Player player, @Nullable UUID golemId, SmokeMarkBlockEntity mark) {
        if (golemId == null) {
            tell(player, Component.translatable("quasium.staff.no_golem"));
            return;
        }
        // Both an unknown UUID and an entity that is not a WorkerGolem leave golem null before
        // refuse sees it.
        WorkerGolem golem = ((ServerLevel) player.level()).getEntity(golemId) instanceof WorkerGolem found ? found : null;
        if (GolemBindings.refuse(player, golem, mark)) return;
        boolean bound = GolemBindings.toggle(player, golem, mark);
        int radius = GolemBindings.reach(mark.type());
        // Squared distances are compared, with the radius widened to double before squaring. With
        // radius 16 the limit is 256, so a golem 17 blocks away on one axis (289) gives bound_far.
        boolean far = mark.getBlockPos().distSqr(golem.blockPosition()) > (double) radius * radius;
        String key;
        if (!bound) key = "quasium.staff.unbound";
        else if (far) key = "quasium.staff.bound_far";
        else key = "quasium.staff.bound";
        tell(player, Component.translatable(key, golem.getDisplayName(), radius));
    }

    /** Stores a fill or zone mark in the staff. */
    private static void pickMark(Player player, ItemStack staff, SmokeMarkBlockEntity mark) {
        // Only fill and zone marks can be picked; any other type gets not_storage.
        if (mark.type() != MarkType.FILL && mark.type() != MarkType.ZONE) {
            tell(player, Component.translatable("quasium.staff.not_storage"));
            return;
        }
        // Edit permission is checked here and again in stretch and link.
        if (!mark.mayEdit(player)) {
            tell(player, Component.translatable("quasium.staff.not_your_mark"));
            return;
        }
        // Replaces any earlier picked mark, while the stored golem stays.
        staff.set(MarkBlocks.STAFF_MARK, mark.getBlockPos());
        tell(player, Component.translatable(mark.type() == MarkType.ZONE ? "quasium.staff.picked_zone" : "quasium.staff.picked_mark"));
    }

    /** Moves the zone's opposite corner to the clicked block, if the box still fits. */
    private static void stretch(Player player, SmokeMarkBlockEntity mark, BlockPos corner) {
        if (!mark.mayEdit(player)) {
            tell(player, Component.translatable("quasium.staff.not_your_mark"));
            return;
        }
        if (!ZoneBox.fits(mark.getBlockPos(), corner)) {
            tell(player, Component.translatable("quasium.staff.zone_too_big", 32, 16));
            return;
        }
        mark.setCorner(player, corner);
        // The box is read back from the level after setCorner, so the reported spans are the ones
        // ZoneBox sees.
        BoundingBox box = ZoneBox.of(player.level(), mark.getBlockPos());
        tell(player, Component.translatable("quasium.staff.zone_set", box.getXSpan(), box.getYSpan(), box.getZSpan()));
    }

    /**
     * Toggles a link between the picked fill mark and the clicked storage,
     * telling the player why when it can't.
     */
    private static void link(Player player, ItemStack staff, BlockPos fill, BlockPos store) {
        int radius = Config.MARK_LINK_RADIUS.getAsInt();
        // Distance is checked before the mark is looked up, so a far click reports link_far even
        // when the mark is gone. With radius 8, an offset of (8,1,0) gives 65 > 64 and is refused.
        if (store.distSqr(fill) > (double) radius * radius) {
            tell(player, Component.translatable("quasium.staff.link_far", radius));
            return;
        }
        // If the picked position no longer holds a fill mark, the stale position is removed from
        // the staff.
        if (!(player.level().getBlockEntity(fill) instanceof SmokeMarkBlockEntity mark) || mark.type() != MarkType.FILL) {
            staff.remove(MarkBlocks.STAFF_MARK);
            tell(player, Component.translatable("quasium.staff.mark_gone"));
            return;
        }
        if (!mark.mayEdit(player)) {
            tell(player, Component.translatable("quasium.staff.not_your_mark"));
            return;
        }
        // Pruning happens before the limit check, so the count below uses the pruned list.
        mark.pruneLinks();
        int max = Config.MARK_MAX_LINKS.getAsInt();
        // Only new links are refused at the limit; an existing link can always be toggled off.
        // With max 4 and four links, a fifth storage block is refused, while clicking one of the
        // four unlinks it.
        if (!mark.links().contains(store) && mark.links().size() >= max) {
            tell(player, Component.translatable("quasium.staff.links_full", max));
            return;
        }
        boolean linked = mark.toggleLink(player, store);
        // The reported count is read after the toggle.
        tell(player, linked ? Component.translatable("quasium.staff.linked", mark.links().size(), max) : Component.translatable("quasium.staff.unlinked"));
    }

    /** Feedback on the status line rather than in chat. */
    private static void tell(Player player, Component message) {
        // Passing true shows the message on the action bar.
        player.displayClientMessage(message, true);
    }
}
