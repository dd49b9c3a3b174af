// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level.storage.loot.functions;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.List;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;

/** Sets (or adds to) the count of the item. */
public class SetItemCountFunction extends LootItemConditionalFunction {
    /**
     * Built with a null codec, so getType().codec() gives null here; vanilla function types hold
     * the codec that reads and writes them.
     */
    public static final LootItemFunctionType<SetItemCountFunction> TYPE = new LootItemFunctionType<>(null);

    private final NumberProvider value;
    private final boolean add;

    SetItemCountFunction(List<LootItemCondition> conditions, NumberProvider value, boolean add) {
        super(conditions);
        this.value = value;
        this.add = add;
    }

    public static LootItemConditionalFunction.Builder<?> setCount(NumberProvider value) {
        return simpleBuilder(conditions -> new SetItemCountFunction(conditions, value, false));
    }

    public static LootItemConditionalFunction.Builder<?> setCount(NumberProvider value, boolean add) {
        return simpleBuilder(conditions -> new SetItemCountFunction(conditions, value, add));
    }

    @Override
    public LootItemFunctionType<SetItemCountFunction> getType() {
        return TYPE;
    }

    @Override
    protected ItemStack run(ItemStack stack, LootContext context) {
        int count = add ? stack.getCount() + value.getInt(context) : value.getInt(context);
        stack.setCount(Math.max(0, Math.min(count, stack.getMaxStackSize())));
        return stack;
    }

    @Override
    public JsonElement toJson() {
        JsonObject json = json("minecraft:set_count");
        json.add("count", value.toJson());
        json.addProperty("add", add);
        return json;
    }
}
