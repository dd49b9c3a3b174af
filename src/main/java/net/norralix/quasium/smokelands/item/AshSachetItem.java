/*
 * Lets a player spend one sachet to clear a single cooldown. The target is either the item
 * cooldown with the largest remaining fraction anywhere in the inventory, or the Smokestep dash
 * cooldown when its value is larger. use picks the target with longestCooldown and
 * Smokestep.cooldownLeft, and fails with a hint when neither applies. On the server it clears the
 * chosen cooldown, spends the sachet, plays a sound, names what was cleared and fires the
 * sachet_used advancement trigger.
 */
package net.norralix.quasium.smokelands.item;

import java.util.Collection;
import java.util.Comparator;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.norralix.quasium.advancements.triggers.SmokecraftTrigger;
import net.norralix.quasium.ritual.armor.Smokestep;

public class AshSachetItem extends Item {

    public AshSachetItem(final Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(final Level level, final Player player, final InteractionHand hand) {
        final ItemStack sachet = player.getItemInHand(hand);
        final Optional<Item> waiting = longestCooldown(player);

        // The dash wins only when its value is strictly greater than the item's remaining
        // fraction, or greater than 0 when no item waits. For example, an item at 0.4 and a dash
        // value of 0.6 picks the dash, while equal values pick the item.
        final boolean dash = Smokestep.cooldownLeft(player)
                > waiting.map(item -> player.getCooldowns().getCooldownPercent(item, 0.0F)).orElse(0.0F);
        if (waiting.isEmpty() && !dash) {
            if (!level.isClientSide) {
                player.displayClientMessage(Component.translatable("quasium.ash_sachet.nothing"), true);
            }
            // Returning before the server block leaves the sachet unconsumed on both sides.
            return InteractionResultHolder.fail(sachet);
        }

        if (player instanceof final ServerPlayer server) {
            // Only one cooldown is wiped per use: the dash if it is the longer one, else the item's.
            final Component wiped;
            if (dash) {
                Smokestep.resetCooldown(server);
                wiped = player.getItemBySlot(EquipmentSlot.FEET).getHoverName();
            } else {
                // waiting is present here, because an empty Optional with no dash has already
                // returned above.
                player.getCooldowns().removeCooldown(waiting.get());
                wiped = waiting.get().getDescription();
            }
            sachet.consume(1, player);
            // A null player sends the sound to everyone nearby, the user included.
            level.playSound(null, player.blockPosition(), SoundEvents.SAND_BREAK, SoundSource.PLAYERS, 0.8F, 1.4F);
            player.displayClientMessage(Component.translatable("quasium.ash_sachet.reset", wiped), true);
            SmokecraftTrigger.fire(server, "sachet_used");
        }
        return InteractionResultHolder.sidedSuccess(sachet, level.isClientSide);
    }

    /**
     * Scans the main inventory, armor and offhand, skipping sachets so a sachet's own cooldown is
     * never the target. It keeps the item whose remaining cooldown fraction, read at partial tick
     * 0, is largest, and is empty when nothing else is cooling down.
     */
    public static Optional<Item> longestCooldown(final Player player) {
        final ItemCooldowns cooldowns = player.getCooldowns();
        return Stream.of(player.getInventory().items, player.getInventory().armor, player.getInventory().offhand)
                .flatMap(Collection::stream)
                .map(ItemStack::getItem)
                .filter(item -> !(item instanceof AshSachetItem) && cooldowns.isOnCooldown(item))
                .max(Comparator.comparingDouble(item -> cooldowns.getCooldownPercent(item, 0.0F)));
    }
}
