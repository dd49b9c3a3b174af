/*
 * Defines the numbered lore page item, whose page number lives in the LORE_PAGE_NUMBER data
 * component. page and number write and read that component, and the name and tooltip are built
 * from it. Using a page on the server calls read, which fires the lore_page_N advancement trigger,
 * plays a page-turn sound and shows the page title; the page is then spent.
 */
package net.norralix.quasium.smokelands.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.norralix.quasium.advancements.triggers.SmokecraftTrigger;

public class LorePageItem extends Item {

    /**
     * Page count shared by the component codec's 1..PAGES range and the unread-page loot roll.
     * Each number up to this one is used in a quasium.progression.lore_N.title key and a
     * smokelands/lore_N advancement id.
     */
    public static final int PAGES = 6;

    public LorePageItem(final Properties properties) {
        super(properties);
    }

    /**
     * Stores the number as given; the component's saved form accepts only 1..PAGES.
     */
    public static ItemStack page(final int number) {
        final ItemStack stack = new ItemStack(SmokelandsItems.LORE_PAGE.get());
        stack.set(SmokelandsItems.LORE_PAGE_NUMBER.get(), number);
        return stack;
    }

    public static int number(final ItemStack stack) {
        // A stack with no number component reads as page 1.
        return stack.getOrDefault(SmokelandsItems.LORE_PAGE_NUMBER.get(), 1);
    }

    @Override
    public Component getName(final ItemStack stack) {
        // Name and tooltip both follow the stored number, so page 3 gets the numbered name with
        // argument 3 and the lore_3 title.
        return Component.translatable("item.quasium.lore_page.numbered", number(stack));
    }

    @Override
    public void appendHoverText(final ItemStack stack, final Item.TooltipContext context, final List<Component> tooltip, final TooltipFlag tooltipFlag) {
        tooltip.add(Component.translatable("quasium.progression.lore_" + number(stack) + ".title").withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("item.quasium.lore_page.use").withStyle(ChatFormatting.DARK_GRAY));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(final Level level, final Player player, final InteractionHand hand) {
        final ItemStack stack = player.getItemInHand(hand);
        // The client does nothing here; the read effects and the consumption happen once, on the
        // server.
        if (player instanceof final ServerPlayer serverPlayer) {
            read(serverPlayer, number(stack));
            stack.consume(1, player);
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    // Fires the page's trigger and tells the player which page was read.
    public static void read(final ServerPlayer player, final int number) {
        SmokecraftTrigger.fire(player, "lore_page_" + number);
        player.level().playSound(null, player.blockPosition(),
                SoundEvents.BOOK_PAGE_TURN, SoundSource.PLAYERS, 1.0F, 0.9F);
        player.displayClientMessage(Component.translatable("item.quasium.lore_page.read",
                number, Component.translatable("quasium.progression.lore_" + number + ".title")), true);
    }
}
