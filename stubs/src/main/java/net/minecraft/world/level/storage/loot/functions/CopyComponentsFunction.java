// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level.storage.loot.functions;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

/** Copies the named data components of the broken block entity onto the item. */
public class CopyComponentsFunction extends LootItemConditionalFunction {
    public static final LootItemFunctionType<CopyComponentsFunction> TYPE = new LootItemFunctionType<>(null);

    private final Source source;
    private final List<DataComponentType<?>> include;

    CopyComponentsFunction(List<LootItemCondition> conditions, Source source, List<DataComponentType<?>> include) {
        super(conditions);
        this.source = source;
        this.include = include;
    }

    public static Builder copyComponents(Source source) {
        return new Builder(source);
    }

    @Override
    public LootItemFunctionType<CopyComponentsFunction> getType() {
        return TYPE;
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected ItemStack run(ItemStack stack, LootContext context) {
        BlockEntity blockEntity = context.getParamOrNull(LootContextParams.BLOCK_ENTITY);
        if (blockEntity == null) return stack;
        DataComponentMap components = blockEntity.collectComponents();
        // Only the types added through include are copied, so a builder that includes none copies
        // nothing, whereas vanilla copies every component when no include list is set and also
        // offers an exclude list.
        for (DataComponentType type : include) {
            Object value = components.get(type);
            if (value != null) stack.set(type, value);
        }
        return stack;
    }

    @Override
    public JsonElement toJson() {
        JsonObject json = json("minecraft:copy_components");
        json.addProperty("source", source.name);
        JsonArray names = new JsonArray();
        include.forEach(type -> names.add(String.valueOf(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type))));
        json.add("include", names);
        return json;
    }

    public enum Source {
        BLOCK_ENTITY("block_entity");

        private final String name;

        Source(String name) {
            this.name = name;
        }
    }

    public static class Builder extends LootItemConditionalFunction.Builder<Builder> {
        private final Source source;
        private final List<DataComponentType<?>> include = new ArrayList<>();

        Builder(Source source) {
            this.source = source;
        }

        public Builder include(DataComponentType<?> type) {
            include.add(type);
            return this;
        }

        @Override
        protected Builder getThis() {
            return this;
        }

        @Override
        public LootItemFunction build() {
            return new CopyComponentsFunction(getConditions(), source, List.copyOf(include));
        }
    }
}
