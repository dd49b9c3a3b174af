// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level.storage.loot.entries;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

/** An entry that gives one item. */
public class LootItem extends LootPoolSingletonContainer {
    /**
     * This type carries no codec, unlike vanilla's registered item entry type, so the inherited
     * codec-based toJson cannot be used and this class writes its JSON by hand.
     */
    public static final LootPoolEntryType TYPE = new LootPoolEntryType(null);

    private final Item item;

    LootItem(Item item, int weight, int quality, List<LootItemCondition> conditions, List<LootItemFunction> functions) {
        super(weight, quality, conditions, functions);
        this.item = item;
    }

    public static LootPoolSingletonContainer.Builder<?> lootTableItem(ItemLike item) {
        Item asItem = item.asItem();
        return simpleBuilder((weight, quality, conditions, functions) -> new LootItem(asItem, weight, quality, conditions, functions));
    }

    @Override
    public LootPoolEntryType getType() {
        return TYPE;
    }

    @Override
    protected void createItemStack(Consumer<ItemStack> output, LootContext context) {
        output.accept(new ItemStack(item));
    }

    @Override
    public JsonElement toJson() {
        JsonObject json = json("minecraft:item");
        json.addProperty("name", String.valueOf(BuiltInRegistries.ITEM.getKey(item)));
        return json;
    }
}
