/*
 * Registers, under the quasium namespace, the codecs that global loot modifier JSON files select
 * by their type.
 */
package net.norralix.quasium.loot;

import com.mojang.serialization.MapCodec;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.norralix.quasium.loot.modifier.AddItemLootModifier;
import net.norralix.quasium.loot.modifier.WildSeedsLootModifier;

/**
 * Codecs of the mod's global loot modifiers.
 */
public final class ModLootModifiers {

    public static final DeferredRegister<MapCodec<? extends IGlobalLootModifier>> LOOT_MODIFIER_SERIALIZERS =
            DeferredRegister.create(NeoForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS, "quasium");

    /**
     * Registered as quasium:wild_seeds; the supplier is called only when the registry is filled.
     */
    public static final DeferredHolder<MapCodec<? extends IGlobalLootModifier>, MapCodec<WildSeedsLootModifier>> WILD_SEEDS =
            LOOT_MODIFIER_SERIALIZERS.register("wild_seeds", () -> WildSeedsLootModifier.CODEC);

    /**
     * Loot modifier files name this type as quasium:add_item.
     */
    public static final DeferredHolder<MapCodec<? extends IGlobalLootModifier>, MapCodec<AddItemLootModifier>> ADD_ITEM =
            LOOT_MODIFIER_SERIALIZERS.register("add_item", () -> AddItemLootModifier.CODEC);

    private ModLootModifiers() {
    }

    /**
     * Must be called with the mod event bus during setup; until then the holders above are
     * unbound, and calling get on them fails.
     */
    public static void register(IEventBus eventBus) {
        LOOT_MODIFIER_SERIALIZERS.register(eventBus);
    }
}
