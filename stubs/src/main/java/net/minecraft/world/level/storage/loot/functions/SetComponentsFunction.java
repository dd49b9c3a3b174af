// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level.storage.loot.functions;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import java.util.List;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

/** Sets one data component on the item. */
public class SetComponentsFunction extends LootItemConditionalFunction {
    /**
     * Built with a null codec, so getType().codec() gives null here; vanilla function types hold
     * the codec that reads and writes them.
     */
    public static final LootItemFunctionType<SetComponentsFunction> TYPE = new LootItemFunctionType<>(null);

    private final DataComponentType<Object> type;
    private final Object value;

    @SuppressWarnings("unchecked")
    <T> SetComponentsFunction(List<LootItemCondition> conditions, DataComponentType<T> type, T value) {
        super(conditions);
        this.type = (DataComponentType<Object>) type;
        this.value = value;
    }

    public static <T> LootItemConditionalFunction.Builder<?> setComponent(DataComponentType<T> type, T value) {
        return simpleBuilder(conditions -> new SetComponentsFunction(conditions, type, value));
    }

    @Override
    public LootItemFunctionType<SetComponentsFunction> getType() {
        return TYPE;
    }

    @Override
    protected ItemStack run(ItemStack stack, LootContext context) {
        // Sets one component only, where the vanilla function applies a whole component patch that
        // may set several components or remove some.
        stack.set(type, value);
        return stack;
    }

    @Override
    public JsonElement toJson() {
        JsonObject json = json("minecraft:set_components");
        JsonObject components = new JsonObject();
        Codec<Object> codec = type.codec();
        JsonElement encoded = codec == null ? null : codec.encodeStart(JsonOps.INSTANCE, value).result().orElse(null);
        components.add(String.valueOf(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type)),
                encoded != null ? encoded : new com.google.gson.JsonPrimitive(String.valueOf(value)));
        json.add("components", components);
        return json;
    }
}
