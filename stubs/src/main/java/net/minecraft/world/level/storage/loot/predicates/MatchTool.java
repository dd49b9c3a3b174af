// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level.storage.loot.predicates;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

/** Passes when the tool is shears, or carries Silk Touch: the two tool tests block loot uses. */
public class MatchTool implements LootItemCondition {
    /**
     * Only these two fixed tests exist here, where vanilla MatchTool holds a general item
     * predicate on the tool.
     */
    public enum Test {
        SHEARS,
        SILK_TOUCH
    }

    private final Test test;

    public MatchTool(Test test) {
        this.test = test;
    }

    public static LootItemCondition.Builder toolMatches(Test test) {
        return () -> new MatchTool(test);
    }

    @Override
    public boolean test(LootContext context) {
        ItemStack tool = context.getParamOrNull(LootContextParams.TOOL);
        if (tool == null || tool.isEmpty()) return false;
        if (test == Test.SHEARS) return tool.is(Items.SHEARS);
        HolderLookup.RegistryLookup<Enchantment> registry = context.getLevel().registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
        Holder<Enchantment> silkTouch = registry.getOrThrow(Enchantments.SILK_TOUCH);
        return tool.getEnchantmentLevel(silkTouch) > 0;
    }

    @Override
    public JsonElement toJson() {
        JsonObject json = LootItemCondition.named("minecraft:match_tool");
        JsonObject predicate = new JsonObject();
        if (test == Test.SHEARS) {
            predicate.addProperty("items", "minecraft:shears");
        } else {
            predicate.addProperty("enchantment", "minecraft:silk_touch");
        }
        json.add("predicate", predicate);
        return json;
    }
}
