// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level.storage.loot.parameters;

import static net.minecraft.world.level.storage.loot.parameters.LootContextParams.*;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class LootContextParamSets {
    private static final Map<ResourceLocation, LootContextParamSet> BY_NAME = new LinkedHashMap<>();

    public static final LootContextParamSet EMPTY = register("empty", LootContextParamSet.builder());
    public static final LootContextParamSet CHEST = register("chest",
            LootContextParamSet.builder().required(ORIGIN).optional(THIS_ENTITY));
    public static final LootContextParamSet GIFT = register("gift",
            LootContextParamSet.builder().required(ORIGIN).required(THIS_ENTITY));
    public static final LootContextParamSet FISHING = register("fishing",
            LootContextParamSet.builder().required(ORIGIN).required(TOOL).optional(THIS_ENTITY).optional(ATTACKING_ENTITY));
    public static final LootContextParamSet ADVANCEMENT_REWARD = register("advancement_reward",
            LootContextParamSet.builder().required(THIS_ENTITY).required(ORIGIN));
    public static final LootContextParamSet ENTITY = register("entity",
            LootContextParamSet.builder().required(THIS_ENTITY).required(ORIGIN).required(DAMAGE_SOURCE)
                    .optional(ATTACKING_ENTITY).optional(DIRECT_ATTACKING_ENTITY).optional(LAST_DAMAGE_PLAYER));
    public static final LootContextParamSet BLOCK = register("block",
            LootContextParamSet.builder().required(BLOCK_STATE).required(ORIGIN).required(TOOL)
                    .optional(THIS_ENTITY).optional(BLOCK_ENTITY).optional(EXPLOSION_RADIUS));
    public static final LootContextParamSet ALL_PARAMS = register("generic",
            LootContextParamSet.builder().required(THIS_ENTITY).required(LAST_DAMAGE_PLAYER).required(DAMAGE_SOURCE)
                    .required(ATTACKING_ENTITY).required(DIRECT_ATTACKING_ENTITY).required(ORIGIN).required(BLOCK_STATE)
                    .required(BLOCK_ENTITY).required(TOOL).required(EXPLOSION_RADIUS));

    private static LootContextParamSet register(String name, LootContextParamSet.Builder builder) {
        LootContextParamSet set = builder.build();
        // A repeated name silently replaces the earlier set here, where vanilla throws an
        // IllegalStateException.
        BY_NAME.put(ResourceLocation.withDefaultNamespace(name), set);
        return set;
    }

    /**
     * Only the eight sets registered above can be found; names of other vanilla sets, such as
     * command or selector, give null.
     */
    public static LootContextParamSet byName(ResourceLocation name) {
        return BY_NAME.get(name);
    }

    public static ResourceLocation getKey(LootContextParamSet set) {
        for (Map.Entry<ResourceLocation, LootContextParamSet> entry : BY_NAME.entrySet()) {
            if (entry.getValue() == set) return entry.getKey();
        }
        return null;
    }
}
