// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level.storage.loot.entries;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootJson;
import net.minecraft.world.level.storage.loot.predicates.ConditionUserBuilder;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

/** An entry of a loot pool, with the conditions that must pass for it to take part. */
public abstract class LootPoolEntryContainer {
    protected final List<LootItemCondition> conditions;

    protected LootPoolEntryContainer(List<LootItemCondition> conditions) {
        this.conditions = conditions;
    }

    public abstract LootPoolEntryType getType();

    protected final boolean canRun(LootContext context) {
        return LootItemCondition.allOf(conditions, context);
    }

    /** Offers this entry's choices when its conditions pass; says whether they did. */
    public abstract boolean expand(LootContext context, Consumer<LootPoolEntry> output);

    /** This entry as loot-table JSON. */
    public JsonElement toJson() {
        return LootJson.viaCodec(getType(), getType().codec(), this, "LOOT_POOL_ENTRY_TYPE");
    }

    protected void addConditions(JsonObject json) {
        if (!conditions.isEmpty()) {
            JsonArray array = new JsonArray();
            conditions.forEach(condition -> array.add(condition.toJson()));
            json.add("conditions", array);
        }
    }

    public abstract static class Builder<T extends Builder<T>> implements ConditionUserBuilder<T> {
        private final List<LootItemCondition> conditions = new ArrayList<>();

        protected abstract T getThis();

        @Override
        public T when(LootItemCondition.Builder condition) {
            conditions.add(condition.build());
            return getThis();
        }

        @Override
        public final T unwrap() {
            return getThis();
        }

        protected List<LootItemCondition> getConditions() {
            return List.copyOf(conditions);
        }

        public abstract LootPoolEntryContainer build();
    }
}
