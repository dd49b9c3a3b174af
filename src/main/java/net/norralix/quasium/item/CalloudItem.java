/*
 * Opens a charcoal-holding menu from the main hand and shows the stored charcoal state in the
 * tooltip. On the server, a main-hand use reads the CALLOUD_CONTENTS component, or empty lists if
 * it is absent. That one snapshot both builds the server-side CalloudMenu and is written into the
 * open-menu buffer for the client's copy. The tooltip reads the same component for volume, heat
 * and charcoal counts.
 */
package net.norralix.quasium.item;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.screen.CalloudMenu;

import org.jetbrains.annotations.Nullable;

/**
 * Calloud — holds charcoals; using it in the main hand opens its menu.
 */
public class CalloudItem extends Item {

    public CalloudItem(Properties properties) {
        super(properties);
    }

    /**
     * Override to make the calloud burn indefinitely.
     */
    public boolean burnsForever() {
        return false;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // The contents snapshot is taken once, before the menu opens. Menu and buffer therefore
        // describe the same state even if the stack changes later.
        ItemStack stack = player.getItemInHand(hand);
        
        // Only handle main hand clicks on server side
        if (!level.isClientSide && hand == InteractionHand.MAIN_HAND) {
            // Get current calloud contents to send to client
            ModDataComponents.CalloudData contents = stack.getOrDefault(
                ModDataComponents.CALLOUD_CONTENTS.get(),
                new ModDataComponents.CalloudData(java.util.List.of(), java.util.List.of())
            );
            
            // Open the calloud menu with data
            player.openMenu(new MenuProvider() {
                @Override
                public Component getDisplayName() {
                    return Component.translatable("container.quasium.calloud");
                }

                @Nullable
                @Override
                public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
                    // On the server the menu gets the hand and contents directly. The client
                    // builds its menu from the buffer written below.
                    return new CalloudMenu(containerId, playerInventory, hand.ordinal(), contents);
                }
            }, (RegistryFriendlyByteBuf buf) -> {
                // Write the hand and calloud contents to the client
                buf.writeVarInt(hand.ordinal());
                // Buffer layout: the hand ordinal, then a loose-charcoal count with size name,
                // remaining ticks and heating progress for each, then the same for stacked
                // charcoals. The client's reader must consume the fields in exactly this order and
                // type.
                buf.writeVarInt(contents.charcoals().size());
                for (ModDataComponents.CharcoalData cd : contents.charcoals()) {
                    // The size is sent as its enum constant name, as UTF text.
                    buf.writeUtf(cd.size().name());
                    buf.writeVarInt(cd.remainingTicks());
                    buf.writeFloat(cd.heatingProgress());
                }
                buf.writeVarInt(contents.stackedCharcoals().size());
                for (ModDataComponents.CharcoalData cd : contents.stackedCharcoals()) {
                    buf.writeUtf(cd.size().name());
                    buf.writeVarInt(cd.remainingTicks());
                    buf.writeFloat(cd.heatingProgress());
                }
            });
            
            // After opening the menu the server passes instead of consuming.
            return InteractionResultHolder.pass(stack);
        }
        
        // On the client, report success for the animation
        if (level.isClientSide) {
            // The client reports success for either hand, which plays the use animation. Only a
            // main-hand use on the server opens a menu.
            return InteractionResultHolder.success(stack);
        }
        
        // Reached only for an off-hand use on the server: no menu opens.
        return InteractionResultHolder.pass(stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        ModDataComponents.CalloudData data = stack.getOrDefault(ModDataComponents.CALLOUD_CONTENTS.get(),
                new ModDataComponents.CalloudData(java.util.List.of(), java.util.List.of()));
        // Volume is shown against a fixed capacity of 12, and heat to two decimals, so a total
        // heat of 1.5 reads "1.50".
        int volume = data.totalVolume();
        float heat = data.totalHeat();
        
        // Show volume
        tooltipComponents.add(Component.translatable("quasium.tooltip.calloud_volume", volume, 12));
        
        // Show heat
        tooltipComponents.add(Component.translatable("quasium.tooltip.calloud_heat", String.format("%.2f", heat)));
        
        // Show charcoal count
        if (!data.charcoals().isEmpty()) {
            // Each count line appears only when its list is non-empty, so an empty calloud shows
            // just volume and heat.
            tooltipComponents.add(Component.translatable("quasium.tooltip.calloud_charcoals", data.charcoals().size()));
        }
        
        if (!data.stackedCharcoals().isEmpty()) {
            tooltipComponents.add(Component.translatable("quasium.tooltip.calloud_stacked_charcoals", data.stackedCharcoals().size()));
        }
    }
}
