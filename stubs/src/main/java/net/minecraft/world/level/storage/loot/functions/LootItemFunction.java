// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level.storage.loot.functions;

import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;
import java.util.List;
import java.util.Set;
import java.util.function.BiFunction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootJson;
import net.minecraft.world.level.storage.loot.LootJsonReader;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;

/** Changes an item a loot roll produced. */
public interface LootItemFunction extends BiFunction<ItemStack, LootContext, ItemStack> {
    Codec<LootItemFunction> CODEC = LootJson.codec(LootItemFunction::toJson, LootJsonReader::readFunction);

    LootItemFunctionType<? extends LootItemFunction> getType();

    default Set<LootContextParam<?>> getReferencedContextParams() {
        return Set.of();
    }

    /** This function as loot-table JSON. */
    default JsonElement toJson() {
        // Functions name their type under "function", as loot tables write them.
        com.google.gson.JsonObject json = LootJson.viaCodec(getType(), getType().codec(), this, "LOOT_FUNCTION_TYPE");
        json.add("function", json.remove("type"));
        return json;
    }

    static BiFunction<ItemStack, LootContext, ItemStack> compose(List<? extends BiFunction<ItemStack, LootContext, ItemStack>> functions) {
        return (stack, context) -> {
            ItemStack result = stack;
            for (BiFunction<ItemStack, LootContext, ItemStack> function : functions) {
                result = function.apply(result, context);
            }
            return result;
        };
    }

    interface Builder {
        LootItemFunction build();
    }
}
