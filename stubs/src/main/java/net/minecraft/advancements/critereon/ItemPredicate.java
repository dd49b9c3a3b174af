// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.advancements.critereon;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.core.component.DataComponentPredicate;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/**
 * Unlike Minecraft's ItemPredicate, this stub has no count bounds or sub-predicates, so stack size
 * never affects a match. It also keeps tag and items apart, where Minecraft holds both in one
 * holder set.
 */
public record ItemPredicate(Optional<Set<Item>> items, Optional<TagKey<Item>> tag, Optional<DataComponentPredicate> components) {
    /** "items" is "#tag", one id or a list of ids. */
    public static final Codec<ItemPredicate> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.either(Codec.STRING, Codec.STRING.listOf()).optionalFieldOf("items").forGetter(ItemPredicate::names),
            DataComponentPredicate.CODEC.optionalFieldOf("components").forGetter(ItemPredicate::components)
    ).apply(instance, ItemPredicate::of));

    private static ItemPredicate of(Optional<Either<String, List<String>>> names, Optional<DataComponentPredicate> components) {
        Optional<TagKey<Item>> tag = names.flatMap(either -> either.left()).filter(name -> name.startsWith("#"))
                .map(name -> TagKey.create(Registries.ITEM, ResourceLocation.parse(name.substring(1))));
        Optional<Set<Item>> items = names.filter(either -> tag.isEmpty()).map(either -> {
            Set<Item> set = new LinkedHashSet<>();
            either.map(List::of, list -> list).forEach(name -> set.add(BuiltInRegistries.ITEM.get(ResourceLocation.parse(name))));
            return set;
        });
        return new ItemPredicate(items, tag, components);
    }

    private Optional<Either<String, List<String>>> names() {
        if (tag.isPresent()) {
            return Optional.of(Either.left("#" + tag.get().location()));
        }
        return items.map(set -> {
            List<String> ids = new ArrayList<>();
            set.forEach(item -> ids.add(BuiltInRegistries.ITEM.getKey(item).toString()));
            return ids.size() == 1 ? Either.left(ids.getFirst()) : Either.right(ids);
        });
    }

    public boolean test(ItemStack stack) {
        if (items.isPresent() && items.get().stream().noneMatch(stack::is)) {
            return false;
        }
        if (tag.isPresent() && !stack.is(tag.get())) {
            return false;
        }
        return components.map(predicate -> predicate.test(stack.getComponents())).orElse(true);
    }

    public static class Builder {
        private Optional<Set<Item>> items = Optional.empty();
        private Optional<TagKey<Item>> tag = Optional.empty();
        private Optional<DataComponentPredicate> components = Optional.empty();

        public static Builder item() {
            return new Builder();
        }

        public Builder of(ItemLike... items) {
            Set<Item> set = new LinkedHashSet<>();
            for (ItemLike item : items) {
                set.add(item.asItem());
            }
            this.items = Optional.of(set);
            return this;
        }

        /**
         * In Minecraft the last of the two of() calls replaces the other. Here both can be set at
         * once, and test then requires both the id set and the tag to match.
         */
        public Builder of(TagKey<Item> tag) {
            this.tag = Optional.of(tag);
            return this;
        }

        public Builder hasComponents(DataComponentPredicate components) {
            this.components = Optional.of(components);
            return this;
        }

        public ItemPredicate build() {
            return new ItemPredicate(items, tag, components);
        }
    }
}
