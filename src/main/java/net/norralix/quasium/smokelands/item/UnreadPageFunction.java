/*
 * Loot function that stamps a lore page number onto the dropped stack. It prefers pages the
 * opening player has neither completed as an advancement nor holds in their inventory. run gets
 * the player from the THIS_ENTITY loot parameter and builds the list of fresh pages through pasted
 * and carried. It then rolls uniformly among the fresh pages, or among all pages when none are
 * fresh or no player is present.
 */
package net.norralix.quasium.smokelands.item;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Set;
import java.util.stream.IntStream;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.functions.LootItemConditionalFunction;
import net.minecraft.world.level.storage.loot.functions.LootItemFunctionType;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.norralix.quasium.smokelands.SmokelandsDimension;

// Pages carried in an inventory count as read.
public class UnreadPageFunction extends LootItemConditionalFunction {

    /**
     * Only the common conditions field is encoded, so the function has no settings of its own.
     */
    public static final MapCodec<UnreadPageFunction> CODEC = RecordCodecBuilder.mapCodec(
            instance -> commonFields(instance).apply(instance, UnreadPageFunction::new));

    private UnreadPageFunction(final List<LootItemCondition> conditions) {
        super(conditions);
    }

    /**
     * Builder for loot table code that adds this function, optionally with conditions.
     */
    public static LootItemConditionalFunction.Builder<?> unread() {
        return simpleBuilder(UnreadPageFunction::new);
    }

    @Override
    public LootItemFunctionType<UnreadPageFunction> getType() {
        return SmokelandsItems.UNREAD_PAGE.get();
    }

    @Override
    public Set<LootContextParam<?>> getReferencedContextParams() {
        // Declaring THIS_ENTITY lets loot table validation flag contexts that cannot supply the
        // opener.
        return Set.of(LootContextParams.THIS_ENTITY);
    }

    @Override
    protected ItemStack run(final ItemStack stack, final LootContext context) {
        // A missing entity or a non-player gives an empty list, and so a plain uniform roll.
        final List<Integer> fresh = context.getParamOrNull(LootContextParams.THIS_ENTITY)
                instanceof final ServerPlayer opener ? fresh(opener) : List.of();

        // With no unread page left, any page may be rolled.
        final RandomSource random = context.getRandom();
        // For example, fresh = [2, 5] picks index 0 or 1, giving page 2 or 5. An empty list gives
        // 1 + nextInt(6), a page from 1 to 6.
        final int page = fresh.isEmpty()
                ? 1 + random.nextInt(LorePageItem.PAGES)
                : fresh.get(random.nextInt(fresh.size()));
        // Overwrites any number the stack already carried.
        stack.set(SmokelandsItems.LORE_PAGE_NUMBER.get(), page);
        return stack;
    }

    private static List<Integer> fresh(final ServerPlayer opener) {
        return IntStream.rangeClosed(1, LorePageItem.PAGES)
                .filter(page -> !pasted(opener, page) && !carried(opener, page))
                .boxed()
                .toList();
    }

    /**
     * A page counts as read once the smokelands/lore_N advancement is done. If that advancement is
     * not loaded, the page stays fresh.
     */
    private static boolean pasted(final ServerPlayer player, final int page) {
        final AdvancementHolder read = player.server.getAdvancements()
                .get(SmokelandsDimension.id("smokelands/lore_" + page));
        return read != null && player.getAdvancements().getOrStartProgress(read).isDone();
    }

    private static boolean carried(final ServerPlayer player, final int page) {
        // A page without a number component matches page 1, since number defaults to 1.
        return player.getInventory().hasAnyMatching(stack -> stack.is(SmokelandsItems.LORE_PAGE.get())
                && LorePageItem.number(stack) == page);
    }
}
