// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level.storage.loot.predicates;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootJson;
import net.minecraft.world.level.storage.loot.LootJsonReader;

/** A test on a running loot roll. */
public interface LootItemCondition extends Predicate<LootContext> {
    Codec<LootItemCondition> DIRECT_CODEC = LootJson.codec(LootItemCondition::toJson, LootJsonReader::readCondition);
    /**
     * Same as DIRECT_CODEC here; vanilla's CODEC is a registry file codec of holders that also
     * accepts a predicate by its id.
     */
    Codec<LootItemCondition> CODEC = DIRECT_CODEC;

    /** This condition as loot-table JSON. */
    JsonElement toJson();

    static boolean allOf(List<LootItemCondition> conditions, LootContext context) {
        for (LootItemCondition condition : conditions) {
            if (!condition.test(context)) return false;
        }
        return true;
    }

    static JsonObject named(String type) {
        JsonObject json = new JsonObject();
        json.addProperty("condition", type);
        return json;
    }

    @FunctionalInterface
    interface Builder {
        LootItemCondition build();

        default Builder invert() {
            Builder inner = this;
            return () -> {
                LootItemCondition term = inner.build();
                return new LootItemCondition() {
                    @Override
                    public boolean test(LootContext context) {
                        return !term.test(context);
                    }

                    @Override
                    public JsonElement toJson() {
                        JsonObject json = named("minecraft:inverted");
                        json.add("term", term.toJson());
                        return json;
                    }
                };
            };
        }

        /**
         * Each call nests a new any_of, so a.or(b).or(c) gives any_of(any_of(a, b), c), where
         * vanilla's builder adds c as a third term.
         */
        default Builder or(Builder other) {
            Builder first = this;
            return () -> {
                List<LootItemCondition> terms = List.of(first.build(), other.build());
                return new LootItemCondition() {
                    @Override
                    public boolean test(LootContext context) {
                        return terms.stream().anyMatch(term -> term.test(context));
                    }

                    @Override
                    public JsonElement toJson() {
                        JsonObject json = named("minecraft:any_of");
                        JsonArray array = new JsonArray();
                        terms.forEach(term -> array.add(term.toJson()));
                        json.add("terms", array);
                        return json;
                    }
                };
            };
        }
    }
}
