// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level.storage.loot.functions;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.List;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

/**
 * Adds a binomial count: the extra number of tries, each passing with the probability. (Fortune
 * would add tries; the stand-in's tools carry none.)
 */
public class ApplyBonusCount extends LootItemConditionalFunction {
    public static final LootItemFunctionType<ApplyBonusCount> TYPE = new LootItemFunctionType<>(null);

    private final int extra;
    private final float probability;

    ApplyBonusCount(List<LootItemCondition> conditions, int extra, float probability) {
        super(conditions);
        this.extra = extra;
        this.probability = probability;
    }

    public static LootItemConditionalFunction.Builder<?> addBonusBinomialDistributionCount(int extra, float probability) {
        return simpleBuilder(conditions -> new ApplyBonusCount(conditions, extra, probability));
    }

    @Override
    public LootItemFunctionType<ApplyBonusCount> getType() {
        return TYPE;
    }

    @Override
    protected ItemStack run(ItemStack stack, LootContext context) {
        // The rolls run even when the context has no tool, and enchantment levels never add tries,
        // whereas vanilla leaves the count unchanged without a tool and adds the tool's
        // enchantment level to the number of tries.
        int added = 0;
        for (int i = 0; i < extra; i++) {
            if (context.getRandom().nextFloat() < probability) added++;
        }
        stack.setCount(stack.getCount() + added);
        return stack;
    }

    @Override
    public JsonElement toJson() {
        JsonObject json = json("minecraft:apply_bonus");
        json.addProperty("enchantment", "minecraft:fortune");
        json.addProperty("formula", "minecraft:binomial_with_bonus_count");
        JsonObject parameters = new JsonObject();
        parameters.addProperty("extra", extra);
        parameters.addProperty("probability", probability);
        json.add("parameters", parameters);
        return json;
    }
}
