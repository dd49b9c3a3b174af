// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.loot.entries.EmptyLootItem;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.entries.LootPoolEntryContainer;
import net.minecraft.world.level.storage.loot.entries.LootPoolEntryType;
import net.minecraft.world.level.storage.loot.entries.LootPoolSingletonContainer;
import net.minecraft.world.level.storage.loot.functions.ApplyBonusCount;
import net.minecraft.world.level.storage.loot.functions.ApplyExplosionDecay;
import net.minecraft.world.level.storage.loot.functions.CopyComponentsFunction;
import net.minecraft.world.level.storage.loot.functions.ExplorationMapFunction;
import net.minecraft.world.level.storage.loot.functions.LootItemConditionalFunction;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;
import net.minecraft.world.level.storage.loot.functions.LootItemFunctionType;
import net.minecraft.world.level.storage.loot.functions.SetComponentsFunction;
import net.minecraft.world.level.storage.loot.functions.SetItemCountFunction;
import net.minecraft.world.level.storage.loot.functions.SetNameFunction;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSet;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.predicates.ExplosionCondition;
import net.minecraft.world.level.storage.loot.predicates.LootItemBlockStatePropertyCondition;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.predicates.LootItemKilledByPlayerCondition;
import net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition;
import net.minecraft.world.level.storage.loot.predicates.MatchTool;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;
import net.minecraft.world.level.storage.loot.providers.number.UniformGenerator;
import net.minecraft.advancements.critereon.StatePropertiesPredicate;
import net.neoforged.neoforge.common.loot.LootTableIdCondition;

/**
 * Reads loot-table JSON (the form the stand-in writes, which is the game's form for these parts)
 * back into tables. Types the mod registers itself are read through their registered codecs.
 */
public final class LootJsonReader {
    private LootJsonReader() {
    }

    public static LootTable readTable(JsonElement json) {
        JsonObject object = json.getAsJsonObject();
        LootTable.Builder table = LootTable.lootTable();
        if (object.has("type")) {
            LootContextParamSet set = LootContextParamSets.byName(ResourceLocation.parse(object.get("type").getAsString()));
            if (set != null) table.setParamSet(set);
        }
        for (JsonElement pool : array(object, "pools")) {
            table.withPool(readPool(pool.getAsJsonObject()));
        }
        for (JsonElement function : array(object, "functions")) {
            LootItemFunction read = readFunction(function);
            table.apply(() -> read);
        }
        return table.build();
    }

    private static LootPool.Builder readPool(JsonObject json) {
        LootPool.Builder pool = LootPool.lootPool();
        if (json.has("rolls")) pool.setRolls(readNumber(json.get("rolls")));
        if (json.has("bonus_rolls")) pool.setBonusRolls(readNumber(json.get("bonus_rolls")));
        for (JsonElement entry : array(json, "entries")) {
            LootPoolEntryContainer read = readEntry(entry);
            pool.add(new Built(read));
        }
        for (LootItemCondition condition : readConditions(json)) pool.when(() -> condition);
        for (JsonElement function : array(json, "functions")) {
            LootItemFunction read = readFunction(function);
            pool.apply(() -> read);
        }
        return pool;
    }

    public static NumberProvider readNumber(JsonElement json) {
        if (json.isJsonPrimitive()) return ConstantValue.exactly(json.getAsFloat());
        JsonObject object = json.getAsJsonObject();
        String type = object.has("type") ? object.get("type").getAsString() : "minecraft:uniform";
        return switch (type) {
            case "minecraft:constant" -> ConstantValue.exactly(object.get("value").getAsFloat());
            case "minecraft:uniform" -> new UniformGenerator(readNumber(object.get("min")), readNumber(object.get("max")));
            default -> throw new IllegalArgumentException("the stand-in does not read number providers of type " + type);
        };
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static LootPoolEntryContainer readEntry(JsonElement json) {
        JsonObject object = json.getAsJsonObject();
        String type = object.get("type").getAsString();
        LootPoolSingletonContainer.Builder<?> entry;
        switch (type) {
            case "minecraft:item" -> {
                Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(object.get("name").getAsString()));
                entry = LootItem.lootTableItem(item);
            }
            case "minecraft:empty" -> entry = EmptyLootItem.emptyItem();
            default -> {
                LootPoolEntryType entryType = BuiltInRegistries.LOOT_POOL_ENTRY_TYPE.get(ResourceLocation.parse(type));
                if (entryType == null || entryType.codec() == null) {
                    throw new IllegalArgumentException("unknown loot entry type " + type);
                }
                return (LootPoolEntryContainer) ((MapCodec) entryType.codec()).codec().parse(JsonOps.INSTANCE, json).getOrThrow();
            }
        }
        if (object.has("weight")) entry.setWeight(object.get("weight").getAsInt());
        if (object.has("quality")) entry.setQuality(object.get("quality").getAsInt());
        for (LootItemCondition condition : readConditions(object)) entry.when(() -> condition);
        for (JsonElement function : array(object, "functions")) {
            LootItemFunction read = readFunction(function);
            entry.apply(() -> read);
        }
        return entry.build();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static LootItemFunction readFunction(JsonElement json) {
        JsonObject object = json.getAsJsonObject();
        String type = object.get("function").getAsString();
        LootItemConditionalFunction.Builder<?> function = switch (type) {
            case "minecraft:set_count" -> SetItemCountFunction.setCount(readNumber(object.get("count")),
                    object.has("add") && object.get("add").getAsBoolean());
            case "minecraft:set_components" -> setComponent(object.getAsJsonObject("components"));
            case "minecraft:copy_components" -> {
                // The source is always block entity here and any "exclude" list is dropped, while
                // the game reads both from the JSON.
                CopyComponentsFunction.Builder copy = CopyComponentsFunction.copyComponents(CopyComponentsFunction.Source.BLOCK_ENTITY);
                for (JsonElement name : array(object, "include")) {
                    copy.include(BuiltInRegistries.DATA_COMPONENT_TYPE.get(ResourceLocation.parse(name.getAsString())));
                }
                yield copy;
            }
            case "minecraft:set_name" -> {
                JsonElement name = object.get("name");
                // Only a plain string, a "text" object or a bare "translate" key is read, so
                // style, arguments and other text parts are lost; the game decodes the full text
                // component.
                Component text = name.isJsonObject() && name.getAsJsonObject().has("translate")
                        ? Component.translatable(name.getAsJsonObject().get("translate").getAsString())
                        : Component.literal(name.isJsonObject() ? name.getAsJsonObject().get("text").getAsString() : name.getAsString());
                boolean itemName = object.has("target") && object.get("target").getAsString().equals("item_name");
                yield SetNameFunction.setName(text, itemName ? SetNameFunction.Target.ITEM_NAME : SetNameFunction.Target.CUSTOM_NAME);
            }
            case "minecraft:exploration_map" -> {
                // Only destination, zoom and skip_existing_chunks are read here; the game also
                // reads decoration and search_radius.
                ExplorationMapFunction.Builder map = ExplorationMapFunction.makeExplorationMap();
                if (object.has("destination")) {
                    map.setDestination(TagKey.create(Registries.STRUCTURE,
                            ResourceLocation.parse(object.get("destination").getAsString().replaceFirst("^#", ""))));
                }
                if (object.has("zoom")) map.setZoom(object.get("zoom").getAsByte());
                if (object.has("skip_existing_chunks")) map.setSkipKnownStructures(object.get("skip_existing_chunks").getAsBoolean());
                yield map;
            }
            case "minecraft:explosion_decay" -> ApplyExplosionDecay.explosionDecay();
            case "minecraft:apply_bonus" -> {
                // The "formula" and "enchantment" fields are ignored and the binomial bonus is
                // always built; the game takes both from the JSON.
                JsonObject parameters = object.getAsJsonObject("parameters");
                yield ApplyBonusCount.addBonusBinomialDistributionCount(parameters.get("extra").getAsInt(),
                        parameters.get("probability").getAsFloat());
            }
            default -> null;
        };
        if (function == null) {
            LootItemFunctionType<?> functionType = BuiltInRegistries.LOOT_FUNCTION_TYPE.get(ResourceLocation.parse(type));
            if (functionType == null || functionType.codec() == null) {
                throw new IllegalArgumentException("unknown loot function " + type);
            }
            return (LootItemFunction) ((MapCodec) functionType.codec()).codec().parse(JsonOps.INSTANCE, json).getOrThrow();
        }
        for (LootItemCondition condition : readConditions(object)) function.when(() -> condition);
        return function.build();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static LootItemConditionalFunction.Builder<?> setComponent(JsonObject components) {
        // Only the first component in the object is set, and an empty object throws
        // NoSuchElementException; the game applies every component listed.
        Map.Entry<String, JsonElement> only = components.entrySet().iterator().next();
        DataComponentType type = BuiltInRegistries.DATA_COMPONENT_TYPE.get(ResourceLocation.parse(only.getKey()));
        Codec codec = type.codec();
        Object value = codec.parse(JsonOps.INSTANCE, only.getValue()).getOrThrow();
        return SetComponentsFunction.setComponent(type, value);
    }

    public static LootItemCondition readCondition(JsonElement json) {
        JsonObject object = json.getAsJsonObject();
        // This falls back to a "type" key when "condition" is absent; the game keys conditions on
        // "condition" alone.
        String type = object.get("condition") != null ? object.get("condition").getAsString() : object.get("type").getAsString();
        LootItemCondition.Builder condition = switch (type) {
            case "minecraft:random_chance" -> LootItemRandomChanceCondition.randomChance(object.get("chance").getAsFloat());
            case "minecraft:killed_by_player" -> LootItemKilledByPlayerCondition.killedByPlayer();
            case "minecraft:survives_explosion" -> ExplosionCondition.survivesExplosion();
            case "minecraft:block_state_property" -> {
                Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(object.get("block").getAsString()));
                LootItemBlockStatePropertyCondition.Builder blockState = LootItemBlockStatePropertyCondition.hasBlockStateProperties(block);
                if (object.has("properties")) {
                    StatePropertiesPredicate.Builder properties = StatePropertiesPredicate.Builder.properties();
                    for (Map.Entry<String, JsonElement> property : object.getAsJsonObject("properties").entrySet()) {
                        // Each property value is read as a string, so a min/max range object
                        // throws here; the game accepts both exact values and ranges.
                        properties.hasProperty(block.getStateDefinition().getProperty(property.getKey()), property.getValue().getAsString());
                    }
                    blockState.setProperties(properties);
                }
                yield blockState;
            }
            case "minecraft:match_tool" -> {
                JsonObject predicate = object.getAsJsonObject("predicate");
                // The tool predicate itself is not read: any "enchantment" key gives a silk-touch
                // test and anything else a shears test, while the game decodes the full item
                // predicate.
                yield MatchTool.toolMatches(predicate.has("enchantment") ? MatchTool.Test.SILK_TOUCH : MatchTool.Test.SHEARS);
            }
            case "neoforge:loot_table_id" -> LootTableIdCondition.builder(
                    ResourceLocation.parse(object.get("loot_table_id").getAsString()));
            case "minecraft:inverted" -> {
                LootItemCondition term = readCondition(object.get("term"));
                LootItemCondition.Builder inner = () -> term;
                yield inner.invert();
            }
            case "minecraft:any_of" -> {
                List<LootItemCondition> terms = new ArrayList<>();
                for (JsonElement term : array(object, "terms")) terms.add(readCondition(term));
                // With an empty "terms" array this throws IndexOutOfBoundsException when built;
                // the game accepts an empty any_of.
                LootItemCondition.Builder any = () -> terms.get(0);
                for (int i = 1; i < terms.size(); i++) {
                    LootItemCondition next = terms.get(i);
                    any = any.or(() -> next);
                }
                yield any;
            }
            default -> throw new IllegalArgumentException("the stand-in does not read loot conditions of type " + type);
        };
        return condition.build();
    }

    private static List<LootItemCondition> readConditions(JsonObject json) {
        List<LootItemCondition> conditions = new ArrayList<>();
        for (JsonElement condition : array(json, "conditions")) conditions.add(readCondition(condition));
        return conditions;
    }

    /** An entry already read, handed to a pool builder. */
    private static final class Built extends LootPoolEntryContainer.Builder<Built> {
        private final LootPoolEntryContainer entry;

        Built(LootPoolEntryContainer entry) {
            this.entry = entry;
        }

        @Override
        protected Built getThis() {
            return this;
        }

        @Override
        public LootPoolEntryContainer build() {
            return entry;
        }
    }

    private static JsonArray array(JsonObject json, String key) {
        return json.has(key) ? json.getAsJsonArray(key) : new JsonArray();
    }
}
