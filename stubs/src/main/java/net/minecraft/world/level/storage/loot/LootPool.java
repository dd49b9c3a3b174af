// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.entries.LootPoolEntry;
import net.minecraft.world.level.storage.loot.entries.LootPoolEntryContainer;
import net.minecraft.world.level.storage.loot.functions.FunctionUserBuilder;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;
import net.minecraft.world.level.storage.loot.predicates.ConditionUserBuilder;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;

/** A loot pool: when its conditions pass, it rolls its entries a number of times. */
public class LootPool {
    private final List<LootPoolEntryContainer> entries;
    private final List<LootItemCondition> conditions;
    private final List<LootItemFunction> functions;
    private final BiFunction<ItemStack, LootContext, ItemStack> compositeFunction;
    private final NumberProvider rolls;
    private final NumberProvider bonusRolls;

    public LootPool(List<LootPoolEntryContainer> entries, List<LootItemCondition> conditions, List<LootItemFunction> functions,
            NumberProvider rolls, NumberProvider bonusRolls) {
        this.entries = entries;
        this.conditions = conditions;
        this.functions = functions;
        this.compositeFunction = LootItemFunction.compose(functions);
        this.rolls = rolls;
        this.bonusRolls = bonusRolls;
    }

    public List<LootPoolEntryContainer> entries() {
        return entries;
    }

    public NumberProvider getRolls() {
        return rolls;
    }

    public NumberProvider getBonusRolls() {
        return bonusRolls;
    }

    public void addRandomItems(Consumer<ItemStack> output, LootContext context) {
        if (!LootItemCondition.allOf(conditions, context)) return;
        Consumer<ItemStack> decorated = stack -> output.accept(compositeFunction.apply(stack, context));
        int count = rolls.getInt(context) + (int) Math.floor(bonusRolls.getFloat(context) * context.getLuck());
        for (int i = 0; i < count; i++) {
            addRandomItem(decorated, context);
        }
    }

    private void addRandomItem(Consumer<ItemStack> output, LootContext context) {
        List<LootPoolEntry> choices = new ArrayList<>();
        int[] total = {0};
        for (LootPoolEntryContainer entry : entries) {
            entry.expand(context, choice -> {
                int weight = choice.getWeight(context.getLuck());
                if (weight > 0) {
                    choices.add(choice);
                    total[0] += weight;
                }
            });
        }
        if (total[0] == 0 || choices.isEmpty()) return;
        if (choices.size() == 1) {
            choices.get(0).createItemStack(output, context);
            return;
        }
        int pick = context.getRandom().nextInt(total[0]);
        for (LootPoolEntry choice : choices) {
            pick -= choice.getWeight(context.getLuck());
            if (pick < 0) {
                choice.createItemStack(output, context);
                return;
            }
        }
    }

    /** This pool as loot-table JSON. */
    public JsonElement toJson() {
        // The game's LootPool has no such method and is written through its codec.
        JsonObject json = new JsonObject();
        json.add("rolls", rolls.toJson());
        json.add("bonus_rolls", bonusRolls.toJson());
        JsonArray entryArray = new JsonArray();
        entries.forEach(entry -> entryArray.add(entry.toJson()));
        json.add("entries", entryArray);
        if (!conditions.isEmpty()) {
            JsonArray array = new JsonArray();
            conditions.forEach(condition -> array.add(condition.toJson()));
            json.add("conditions", array);
        }
        if (!functions.isEmpty()) {
            JsonArray array = new JsonArray();
            functions.forEach(function -> array.add(function.toJson()));
            json.add("functions", array);
        }
        return json;
    }

    public static Builder lootPool() {
        return new Builder();
    }

    public static class Builder implements FunctionUserBuilder<Builder>, ConditionUserBuilder<Builder> {
        private final List<LootPoolEntryContainer> entries = new ArrayList<>();
        private final List<LootItemCondition> conditions = new ArrayList<>();
        private final List<LootItemFunction> functions = new ArrayList<>();
        private NumberProvider rolls = ConstantValue.exactly(1.0F);
        private NumberProvider bonusRolls = ConstantValue.exactly(0.0F);

        public Builder setRolls(NumberProvider rolls) {
            this.rolls = rolls;
            return this;
        }

        public Builder setBonusRolls(NumberProvider bonusRolls) {
            this.bonusRolls = bonusRolls;
            return this;
        }

        public Builder add(LootPoolEntryContainer.Builder<?> entry) {
            entries.add(entry.build());
            return this;
        }

        @Override
        public Builder when(LootItemCondition.Builder condition) {
            conditions.add(condition.build());
            return this;
        }

        @Override
        public Builder apply(LootItemFunction.Builder function) {
            functions.add(function.build());
            return this;
        }

        @Override
        public Builder unwrap() {
            return this;
        }

        public LootPool build() {
            return new LootPool(List.copyOf(entries), List.copyOf(conditions), List.copyOf(functions), rolls, bonusRolls);
        }
    }
}
