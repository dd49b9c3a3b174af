/*
 * A global loot modifier that, once its conditions pass, appends one configured item stack to
 * whatever loot was generated. The stack is read from the modifier's JSON.
 */
package net.norralix.quasium.loot.modifier;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.neoforged.neoforge.common.loot.LootModifier;

/**
 * Adds a copy of one fixed stack to the generated loot.
 */
public class AddItemLootModifier extends LootModifier {

    /**
     * The JSON takes the usual loot conditions plus "item", the stack to add.
     */
    public static final MapCodec<AddItemLootModifier> CODEC = RecordCodecBuilder.mapCodec(inst -> codecStart(inst).and(ItemStack.CODEC
                                                                                        .fieldOf("item")
                                                                                        .forGetter(m -> m.stack))
                                                                                       .apply(inst, AddItemLootModifier::new));

    /**
     * Kept as a template; only copies of it are added to loot.
     */
    private final ItemStack stack;

    public AddItemLootModifier(LootItemCondition[] conditions, ItemStack stack) {
        super(conditions);
        this.stack = stack;
    }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        // A fresh copy is made for each roll, so later changes to a dropped stack cannot alter the
        // template or other drops. The loot already generated is left in place, and the same list
        // is returned.
        generatedLoot.add(this.stack.copy());
        return generatedLoot;
    }

    @Override
    public MapCodec<? extends AddItemLootModifier> codec() {
        return CODEC;
    }
}
