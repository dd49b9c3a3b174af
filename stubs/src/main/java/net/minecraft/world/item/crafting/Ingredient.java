// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.item.crafting;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.MapLike;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.common.crafting.ICustomIngredient;
import net.neoforged.neoforge.common.crafting.IngredientType;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * What a recipe slot accepts: any of some items and item tags (tags are read when asked, so they
 * follow tag reloads), or a custom ingredient. The empty ingredient accepts only an empty slot.
 */
public final class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient EMPTY = new Ingredient(List.of(), null);

    /** One entry of an ingredient: an item or an item tag. */
    private record Value(Item item, TagKey<Item> tag) {
        boolean test(ItemStack stack) {
            return this.item != null ? stack.is(this.item) : stack.is(this.tag);
        }

        void collect(Set<Item> into) {
            if (this.item != null) {
                into.add(this.item);
            } else {
                for (Holder<Item> holder : BuiltInRegistries.ITEM.getTagOrEmpty(this.tag)) {
                    into.add(holder.value());
                }
            }
        }
    }

    private static final Codec<Value> VALUE_CODEC = new Codec<>() {
        @Override
        public <T> DataResult<Pair<Value, T>> decode(DynamicOps<T> ops, T input) {
            DataResult<MapLike<T>> map = ops.getMap(input);
            if (map.isError()) {
                return DataResult.error(() -> "an ingredient entry must be an object: " + input);
            }
            MapLike<T> fields = map.getOrThrow();
            T item = fields.get("item");
            if (item != null) {
                return BuiltInRegistries.ITEM.byNameCodec().decode(ops, item)
                        .map(p -> Pair.of(new Value(p.getFirst(), null), input));
            }
            T tag = fields.get("tag");
            if (tag != null) {
                return ResourceLocation.CODEC.decode(ops, tag)
                        .map(p -> Pair.of(new Value(null, TagKey.create(Registries.ITEM, p.getFirst())), input));
            }
            return DataResult.error(() -> "an ingredient entry needs an item or a tag: " + input);
        }

        @Override
        public <T> DataResult<T> encode(Value value, DynamicOps<T> ops, T prefix) {
            if (value.item != null) {
                return BuiltInRegistries.ITEM.byNameCodec().encodeStart(ops, value.item)
                        .flatMap(id -> ops.mergeToMap(prefix, ops.createString("item"), id));
            }
            return ops.mergeToMap(prefix, ops.createString("tag"), ops.createString(value.tag.location().toString()));
        }
    };

    /** NeoForge names a custom ingredient's type under this key. */
    private static final String CUSTOM_TYPE_KEY = "neoforge:ingredient_type";

    private static final Codec<ICustomIngredient> CUSTOM_CODEC = new Codec<>() {
        @Override
        public <T> DataResult<Pair<ICustomIngredient, T>> decode(DynamicOps<T> ops, T input) {
            DataResult<MapLike<T>> map = ops.getMap(input);
            if (map.isError()) {
                return DataResult.error(() -> "a custom ingredient must be an object: " + input);
            }
            T typeField = map.getOrThrow().get(CUSTOM_TYPE_KEY);
            if (typeField == null) {
                return DataResult.error(() -> "a custom ingredient needs a type: " + input);
            }
            return ResourceLocation.CODEC.decode(ops, typeField).flatMap(id -> {
                IngredientType<?> type = customType(id.getFirst());
                if (type == null) {
                    return DataResult.error(() -> "unknown ingredient type " + id.getFirst());
                }
                return type.codec().decode(ops, map.getOrThrow())
                        .map(custom -> Pair.of((ICustomIngredient) custom, input));
            });
        }

        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public <T> DataResult<T> encode(ICustomIngredient custom, DynamicOps<T> ops, T prefix) {
            IngredientType type = custom.getType();
            ResourceLocation id = typeRegistry().map(registry -> ((Registry) registry).getKey(type)).orElse(null);
            if (id == null) {
                return DataResult.error(() -> "unregistered ingredient type " + type);
            }
            MapCodec codec = type.codec();
            return codec.encode(custom, ops, ops.mapBuilder())
                    .add(CUSTOM_TYPE_KEY, ops.createString(id.toString())).build(prefix);
        }
    };

    private static final Codec<Ingredient> SINGLE_CODEC = new Codec<>() {
        @Override
        public <T> DataResult<Pair<Ingredient, T>> decode(DynamicOps<T> ops, T input) {
            DataResult<MapLike<T>> map = ops.getMap(input);
            if (map.isSuccess() && map.getOrThrow().get(CUSTOM_TYPE_KEY) != null) {
                return CUSTOM_CODEC.decode(ops, input).map(p -> Pair.of(new Ingredient(List.of(), p.getFirst()), input));
            }
            return VALUE_CODEC.decode(ops, input).map(p -> Pair.of(new Ingredient(List.of(p.getFirst()), null), input));
        }

        @Override
        public <T> DataResult<T> encode(Ingredient ingredient, DynamicOps<T> ops, T prefix) {
            if (ingredient.custom != null) {
                return CUSTOM_CODEC.encode(ingredient.custom, ops, prefix);
            }
            return VALUE_CODEC.encode(ingredient.values.get(0), ops, prefix);
        }
    };

    private static Codec<Ingredient> codec(boolean allowEmpty) {
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<Ingredient, T>> decode(DynamicOps<T> ops, T input) {
                if (ops.getList(input).isSuccess()) {
                    return VALUE_CODEC.listOf().decode(ops, input).flatMap(p -> {
                        if (p.getFirst().isEmpty() && !allowEmpty) {
                            return DataResult.error(() -> "an ingredient may not be empty here");
                        }
                        return DataResult.success(Pair.of(new Ingredient(p.getFirst(), null), input));
                    });
                }
                return SINGLE_CODEC.decode(ops, input);
            }

            @Override
            public <T> DataResult<T> encode(Ingredient ingredient, DynamicOps<T> ops, T prefix) {
                if (ingredient.custom == null && ingredient.values.size() != 1) {
                    if (ingredient.values.isEmpty() && !allowEmpty) {
                        return DataResult.error(() -> "an ingredient may not be empty here");
                    }
                    return VALUE_CODEC.listOf().encode(ingredient.values, ops, prefix);
                }
                return SINGLE_CODEC.encode(ingredient, ops, prefix);
            }
        };
    }

    public static final Codec<Ingredient> CODEC = codec(true);
    public static final Codec<Ingredient> CODEC_NONEMPTY = codec(false);

    private final List<Value> values;
    private final ICustomIngredient custom;

    private Ingredient(List<Value> values, ICustomIngredient custom) {
        this.values = values;
        this.custom = custom;
    }

    public Ingredient(ICustomIngredient custom) {
        this(List.of(), custom);
    }

    public static Ingredient of(ItemLike... items) {
        if (items.length == 0) {
            return EMPTY;
        }
        List<Value> values = new ArrayList<>();
        for (ItemLike item : items) {
            // An item that is air stays as an entry here, so Ingredient.of(Items.AIR) accepts no
            // stack at all; Minecraft turns each item into a stack and drops the empty ones, so
            // there it gives EMPTY.
            values.add(new Value(item.asItem(), null));
        }
        return new Ingredient(List.copyOf(values), null);
    }

    public static Ingredient of(ItemStack... stacks) {
        // Only each stack's item is kept; Minecraft keeps the stacks themselves, so its getItems
        // returns them as given, with their count and components, where this one returns one plain
        // stack per item.
        return of(Arrays.stream(stacks).filter(stack -> !stack.isEmpty()).map(ItemStack::getItem)
                .toArray(ItemLike[]::new));
    }

    public static Ingredient of(TagKey<Item> tag) {
        return new Ingredient(List.of(new Value(null, tag)), null);
    }

    /** One stack of each item this ingredient lists, tags read now. */
    public ItemStack[] getItems() {
        if (this.custom != null) {
            return this.custom.getItems().toArray(ItemStack[]::new);
        }
        Set<Item> items = new LinkedHashSet<>();
        for (Value value : this.values) {
            value.collect(items);
        }
        return items.stream().map(ItemStack::new).toArray(ItemStack[]::new);
    }

    @Override
    public boolean test(ItemStack stack) {
        if (stack == null) {
            return false;
        }
        if (this.custom != null) {
            return this.custom.test(stack);
        }
        if (stack.isEmpty()) {
            return isEmpty();
        }
        for (Value value : this.values) {
            if (value.test(stack)) {
                return true;
            }
        }
        return false;
    }

    public boolean isEmpty() {
        return this.custom == null && this.values.isEmpty();
    }

    public boolean hasNoItems() {
        return getItems().length == 0;
    }

    public boolean isCustom() {
        return this.custom != null;
    }

    public ICustomIngredient getCustomIngredient() {
        return this.custom;
    }

    private static Optional<? extends Registry<?>> typeRegistry() {
        return BuiltInRegistries.REGISTRY.getOptional(NeoForgeRegistries.Keys.INGREDIENT_TYPES.location());
    }

    private static IngredientType<?> customType(ResourceLocation id) {
        return typeRegistry().flatMap(registry -> registry.getOptional(id))
                .map(type -> (IngredientType<?>) type).orElse(null);
    }

    @Override
    public boolean equals(Object other) {
        return other == this || other instanceof Ingredient ingredient
                && this.values.equals(ingredient.values) && java.util.Objects.equals(this.custom, ingredient.custom);
    }

    @Override
    public int hashCode() {
        return this.values.hashCode() * 31 + java.util.Objects.hashCode(this.custom);
    }

    @Override
    public String toString() {
        return this.custom != null ? "Ingredient[" + this.custom + "]" : "Ingredient" + this.values;
    }
}
