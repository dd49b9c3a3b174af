// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.functions.FunctionUserBuilder;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSet;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;

/** A loot table: its pools, each rolled on its own, and functions applied to all it gives. */
public class LootTable {
    public static final LootTable EMPTY = new LootTable(LootContextParamSets.EMPTY, List.of(), List.of());

    private final LootContextParamSet paramSet;
    private final List<LootPool> pools;
    private final List<LootItemFunction> functions;
    private final BiFunction<ItemStack, LootContext, ItemStack> compositeFunction;
    @Nullable
    private ResourceLocation lootTableId;

    public LootTable(LootContextParamSet paramSet, List<LootPool> pools, List<LootItemFunction> functions) {
        this.paramSet = paramSet;
        this.pools = new ArrayList<>(pools);
        this.functions = functions;
        this.compositeFunction = LootItemFunction.compose(functions);
    }

    public List<LootPool> pools() {
        return pools;
    }

    public LootContextParamSet getParamSet() {
        return paramSet;
    }

    public void setLootTableId(ResourceLocation id) {
        // A second call here replaces an id that is already set, whereas NeoForge throws when
        // asked to rename a table that already has one.
        if (this != EMPTY) this.lootTableId = id;
    }

    @Nullable
    public ResourceLocation getLootTableId() {
        return lootTableId;
    }

    /** Adds a pool, as a LootTableLoadEvent listener does. */
    public void addPool(LootPool pool) {
        // This stub checks for neither a frozen table nor a duplicate pool, whereas NeoForge
        // throws for a frozen table or for a pool whose name is already present.
        if (this == EMPTY) throw new UnsupportedOperationException("the empty loot table takes no pools");
        pools.add(pool);
    }

    public void getRandomItemsRaw(LootContext context, Consumer<ItemStack> output) {
        Consumer<ItemStack> decorated = stack -> output.accept(compositeFunction.apply(stack, context));
        // Pools roll here with no guard against a table that reaches itself, whereas vanilla
        // tracks visited tables and logs a warning instead of recursing.
        for (LootPool pool : pools) {
            pool.addRandomItems(decorated, context);
        }
    }

    public void getRandomItems(LootContext context, Consumer<ItemStack> output) {
        getRandomItemsRaw(context, stack -> {
            // stacks larger than an item allows come out as several full stacks
            while (stack.getCount() > stack.getMaxStackSize()) {
                output.accept(stack.split(stack.getMaxStackSize()));
            }
            if (!stack.isEmpty()) output.accept(stack);
        });
    }

    /** Rolls the table, then passes the loot through the server's global loot modifiers. */
    public ObjectArrayList<ItemStack> getRandomItems(LootContext context) {
        ObjectArrayList<ItemStack> items = new ObjectArrayList<>();
        getRandomItems(context, items::add);
        if (context.getLevel() != null && context.getLevel().getServer() != null) {
            for (IGlobalLootModifier modifier : context.getLevel().getServer().reloadableRegistries().getLootModifiers()) {
                items = modifier.apply(items, context);
            }
        }
        return items;
    }

    public ObjectArrayList<ItemStack> getRandomItems(LootParams params) {
        return getRandomItems(new LootContext.Builder(params).create(Optional.ofNullable(lootTableId)));
    }

    public ObjectArrayList<ItemStack> getRandomItems(LootParams params, long seed) {
        return getRandomItems(new LootContext.Builder(params).withOptionalRandomSeed(seed).create(Optional.ofNullable(lootTableId)));
    }

    public ObjectArrayList<ItemStack> getRandomItems(LootParams params, RandomSource random) {
        return getRandomItems(new LootContext.Builder(params).withOptionalRandomSource(random).create(Optional.ofNullable(lootTableId)));
    }

    /** Rolls the table and puts what it gives into random empty slots of the container. */
    public void fill(Container container, LootParams params, long seed) {
        LootContext context = new LootContext.Builder(params).withOptionalRandomSeed(seed).create(Optional.ofNullable(lootTableId));
        ObjectArrayList<ItemStack> items = getRandomItems(context);
        List<Integer> emptySlots = new ArrayList<>();
        for (int slot = 0; slot < container.getContainerSize(); slot++) {
            if (container.getItem(slot).isEmpty()) emptySlots.add(slot);
        }
        RandomSource random = context.getRandom();
        for (int i = emptySlots.size() - 1; i > 0; i--) {
            int j = random.nextInt(i + 1);
            Integer swap = emptySlots.get(i);
            emptySlots.set(i, emptySlots.get(j));
            emptySlots.set(j, swap);
        }
        for (ItemStack stack : items) {
            // Stacks left over once the slots run out are dropped without a message, and no stack
            // is split across slots, whereas vanilla splits stacks over the free slots and logs a
            // warning when the container is over-filled.
            if (emptySlots.isEmpty()) return;
            container.setItem(emptySlots.remove(emptySlots.size() - 1), stack);
        }
    }

    /** This table as loot-table JSON. */
    public JsonElement toJson() {
        JsonObject json = new JsonObject();
        ResourceLocation type = LootContextParamSets.getKey(paramSet);
        if (type != null) json.addProperty("type", type.toString());
        JsonArray poolArray = new JsonArray();
        pools.forEach(pool -> poolArray.add(pool.toJson()));
        json.add("pools", poolArray);
        if (!functions.isEmpty()) {
            JsonArray array = new JsonArray();
            functions.forEach(function -> array.add(function.toJson()));
            json.add("functions", array);
        }
        return json;
    }

    public static Builder lootTable() {
        return new Builder();
    }

    public static class Builder implements FunctionUserBuilder<Builder> {
        private final List<LootPool> pools = new ArrayList<>();
        private final List<LootItemFunction> functions = new ArrayList<>();
        private LootContextParamSet paramSet = LootContextParamSets.ALL_PARAMS;

        public Builder withPool(LootPool.Builder pool) {
            pools.add(pool.build());
            return this;
        }

        public Builder setParamSet(LootContextParamSet paramSet) {
            this.paramSet = paramSet;
            return this;
        }

        @Override
        public Builder apply(LootItemFunction.Builder function) {
            functions.add(function.build());
            return this;
        }

        @Override
        public Builder unwrap() {
            return this;
        }

        public LootTable build() {
            return new LootTable(paramSet, pools, List.copyOf(functions));
        }
    }
}
