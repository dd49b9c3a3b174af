// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level.storage.loot.entries;

import com.google.gson.JsonElement;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

/** An entry that gives nothing: a weighted blank. */
public class EmptyLootItem extends LootPoolSingletonContainer {
    /**
     * This type carries no codec, unlike vanilla's registered empty entry type, so this entry is
     * written only through its own toJson.
     */
    public static final LootPoolEntryType TYPE = new LootPoolEntryType(null);

    EmptyLootItem(int weight, int quality, List<LootItemCondition> conditions, List<LootItemFunction> functions) {
        super(weight, quality, conditions, functions);
    }

    public static LootPoolSingletonContainer.Builder<?> emptyItem() {
        return simpleBuilder(EmptyLootItem::new);
    }

    @Override
    public LootPoolEntryType getType() {
        return TYPE;
    }

    @Override
    protected void createItemStack(Consumer<ItemStack> output, LootContext context) {
    }

    @Override
    public JsonElement toJson() {
        return json("minecraft:empty");
    }
}
