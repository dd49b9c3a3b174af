// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.advancements.critereon;

import java.util.Optional;
import java.util.Set;
import net.minecraft.core.component.DataComponentPredicate;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public record ItemPredicate(Optional<Set<Item>> items, Optional<TagKey<Item>> tag, Optional<DataComponentPredicate> components) {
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
            java.util.Set<Item> set = new java.util.LinkedHashSet<>();
            for (ItemLike item : items) {
                set.add(item.asItem());
            }
            this.items = Optional.of(set);
            return this;
        }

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
