/*
 * Loot pool entry that names an item by id and emits it only if the id is registered, so a loot
 * table can list an item whose mod is absent without failing. The codec and builder carry the
 * usual weight, quality, conditions and functions alongside the id.
 */
package net.norralix.quasium.smokelands.world;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.entries.LootPoolEntryType;
import net.minecraft.world.level.storage.loot.entries.LootPoolSingletonContainer;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

/**
 * A loot entry that yields the item only if it exists in the registry, so loot tables can name
 * items that may not be installed.
 */
public class OptionalItemEntry extends LootPoolSingletonContainer {
    /**
     * Reads the id from "name", plus the shared singleton fields.
     */
    public static final MapCodec<OptionalItemEntry> CODEC = RecordCodecBuilder.mapCodec(instance -> instance
            .group(ResourceLocation.CODEC.fieldOf("name").forGetter(entry -> entry.item))
            .and(singletonFields(instance))
            .apply(instance, OptionalItemEntry::new));

    private final ResourceLocation item;

    /**
     * Private so instances come only through the codec or of.
     */
    private OptionalItemEntry(final ResourceLocation item, final int weight, final int quality,
            final List<LootItemCondition> conditions, final List<LootItemFunction> functions) {
        super(weight, quality, conditions, functions);
        this.item = item;
    }

    /**
     * Builder for defining tables in code, taking the same id.
     */
    public static LootPoolSingletonContainer.Builder<?> of(final ResourceLocation item) {
        return simpleBuilder((weight, quality, conditions, functions) ->
                new OptionalItemEntry(item, weight, quality, conditions, functions));
    }

    @Override
    public LootPoolEntryType getType() {
        return SmokelandsWorldgen.OPTIONAL_ITEM.get();
    }

    @Override
    protected void createItemStack(final Consumer<ItemStack> output, final LootContext context) {
        // An unregistered id yields no stack and no error; a registered one yields a stack of one,
        // which the entry's functions can then change.
        BuiltInRegistries.ITEM.getOptional(this.item).ifPresent(item -> output.accept(new ItemStack(item)));
    }
}
