/*
 * Boosts the yield of shears and fishing rods infused with the dew note, using three server-side
 * event hooks: shearing a sheep, breaking leaves or vines, and catching something with a fishing
 * rod. Every hook works out its bonus through extra(), which reads the configured bonus count each
 * time it is called. The sheep hook replaces vanilla shearing outright, while the block and
 * fishing hooks only enlarge or add drops and leave the normal event to go on.
 */
package net.norralix.quasium.kiln;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.ItemAbilities;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.event.entity.player.ItemFishedEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockDropsEvent;
import net.norralix.quasium.Config;
import net.norralix.quasium.magic.NoteType;

/** Dew-infused shears yield extra wool, leaves and vines; a dew-infused fishing rod catches extra of its catch. */
@EventBusSubscriber(modid = "quasium")
public final class DewInfusion {

    private DewInfusion() {}

    private static boolean dewShears(ItemStack stack) {
        return stack.is(Tags.Items.TOOLS_SHEAR) && NoteInfusion.of(stack) == NoteType.DEW;
    }

    /** How many extra items the yield gets, clamped so the stack cannot overflow. */
    private static int extra(ItemStack drop) {
        return Math.min(Config.INFUSION_DEW_EXTRA_DROPS.getAsInt(),
                drop.getMaxStackSize() - drop.getCount());
    }

    @SubscribeEvent
    public static void onShearSheep(PlayerInteractEvent.EntityInteract event) {
        ItemStack tool = event.getItemStack();
        Level level = event.getLevel();
        // Shearing runs only on the server, so the client sees no duplicated drops and does not
        // mutate the sheep.
        if (level.isClientSide || !(event.getTarget() instanceof Sheep sheep) || !dewShears(tool)) {
            return;
        }

        Player player = event.getEntity();
        BlockPos pos = sheep.blockPosition();
        // When the sheep is not shearable, the hook returns without cancelling the event, and
        // vanilla interaction handles the click.
        if (!sheep.isShearable(player, tool, level, pos)) {
            return;
        }

        List<ItemStack> drops = sheep.onSheared(player, tool, level, pos);
        if (!drops.isEmpty()) {
            // Only the first drop list entry gets the bonus, so a sheep that yields several stacks
            // still gains only one bonus.
            drops.getFirst().grow(extra(drops.getFirst()));
        }
        drops.forEach(drop -> sheep.spawnShearedDrop(level, pos, drop));
        sheep.gameEvent(GameEvent.SHEAR, player);
        // The damage goes to the item in the hand that triggered the interaction, whether that is
        // the main hand or the offhand.
        tool.hurtAndBreak(1, player, LivingEntity.getSlotForHand(event.getHand()));
        event.setCancellationResult(InteractionResult.SUCCESS);
        // Cancelling with SUCCESS stops the vanilla shear interaction from running after this one,
        // which would otherwise shear or damage the tool a second time.
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onShearBlock(BlockDropsEvent event) {
        BlockState state = event.getState();
        // Leaves and vines need a dew-infused shear as the tool. Any other block or tool leaves
        // the drops untouched.
        if (!dewShears(event.getTool()) || !(state.is(BlockTags.LEAVES) || state.is(Blocks.VINE))) {
            return;
        }

        // only the stack that matches the broken block grows; other drops are untouched
        for (ItemEntity drop : event.getDrops()) {
            ItemStack stack = drop.getItem();
            if (stack.is(state.getBlock().asItem())) {
                stack.grow(extra(stack));
                return;
            }
        }
    }

    @SubscribeEvent
    public static void onFished(ItemFishedEvent event) {
        Player player = event.getEntity();
        // The main-hand item is used when it can cast, and otherwise the offhand item, matching
        // the hand the rod was most likely fished with.
        ItemStack rod = player.getMainHandItem().canPerformAction(ItemAbilities.FISHING_ROD_CAST)
                ? player.getMainHandItem() : player.getOffhandItem();
        if (NoteInfusion.of(rod) != NoteType.DEW || event.getDrops().isEmpty()) {
            return;
        }

        ItemStack caught = event.getDrops().getFirst();
        int extra = extra(caught);
        // A bonus of zero happens when the caught stack is already full or the configured bonus is
        // 0. In that case no empty item entity is spawned.
        if (extra <= 0) {
            return;
        }

        // the bonus spawns at the hook and is flung toward the player
        FishingHook hook = event.getHookEntity();
        ItemEntity bonus = new ItemEntity(hook.level(), hook.getX(), hook.getY(), hook.getZ(), caught.copyWithCount(extra));
        double dx = player.getX() - hook.getX();
        double dy = player.getY() - hook.getY();
        double dz = player.getZ() - hook.getZ();
        double dist = Math.sqrt(Math.sqrt(dx * dx + dy * dy + dz * dz));
        // The velocity mixes a tenth of the offset toward the player with an upward lift that
        // grows with the distance, so the item arcs back to the player. The original catch is left
        // as it was.
        bonus.setDeltaMovement(dx * 0.1, dy * 0.1 + dist * 0.08, dz * 0.1);
        hook.level().addFreshEntity(bonus);
    }
}
