// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level.storage.loot.functions;

import com.google.gson.JsonElement;
import java.util.List;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

/** When an explosion broke the block, each item survives with chance 1/radius. */
public class ApplyExplosionDecay extends LootItemConditionalFunction {
    /**
     * The type is built with a null codec, so anything that reads or writes this function through
     * its type's codec gets null here, unlike Minecraft, whose explosion-decay function type
     * carries a working codec; this stub's toJson writes its JSON directly instead.
     */
    public static final LootItemFunctionType<ApplyExplosionDecay> TYPE = new LootItemFunctionType<>(null);

    ApplyExplosionDecay(List<LootItemCondition> conditions) {
        super(conditions);
    }

    public static LootItemConditionalFunction.Builder<?> explosionDecay() {
        return simpleBuilder(ApplyExplosionDecay::new);
    }

    @Override
    public LootItemFunctionType<ApplyExplosionDecay> getType() {
        return TYPE;
    }

    @Override
    protected ItemStack run(ItemStack stack, LootContext context) {
        Float radius = context.getParamOrNull(LootContextParams.EXPLOSION_RADIUS);
        if (radius == null) return stack;
        int kept = 0;
        for (int i = 0; i < stack.getCount(); i++) {
            if (context.getRandom().nextFloat() <= 1.0F / radius) kept++;
        }
        stack.setCount(kept);
        return stack;
    }

    @Override
    public JsonElement toJson() {
        return json("minecraft:explosion_decay");
    }
}
