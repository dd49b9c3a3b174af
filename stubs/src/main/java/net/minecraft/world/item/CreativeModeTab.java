// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.level.ItemLike;

/** A creative inventory tab: title, icon and the stacks its generator lists (built on demand). */
public class CreativeModeTab {
    private final Component displayName;
    private final Supplier<ItemStack> iconGenerator;
    private final DisplayItemsGenerator displayItemsGenerator;
    private final List<ResourceLocation> tabsBefore;
    private final List<ResourceLocation> tabsAfter;
    private List<ItemStack> displayItems = List.of();
    private List<ItemStack> searchTabDisplayItems = List.of();
    private ItemStack iconItemStack;

    private CreativeModeTab(Builder builder) {
        this.displayName = builder.displayName;
        this.iconGenerator = builder.iconGenerator;
        this.displayItemsGenerator = builder.displayItemsGenerator;
        this.tabsBefore = List.copyOf(builder.tabsBefore);
        this.tabsAfter = List.copyOf(builder.tabsAfter);
    }

    public static Builder builder() {
        return new Builder();
    }

    public Component getDisplayName() {
        return this.displayName;
    }

    public ItemStack getIconItem() {
        if (this.iconItemStack == null) {
            this.iconItemStack = this.iconGenerator.get();
        }
        return this.iconItemStack;
    }

    public List<ResourceLocation> getTabsBefore() {
        return this.tabsBefore;
    }

    public List<ResourceLocation> getTabsAfter() {
        return this.tabsAfter;
    }

    /** Runs the generator; accepting the same stack (item and components) twice throws. */
    public void buildContents(ItemDisplayParameters parameters) {
        List<ItemStack> tab = new ArrayList<>();
        List<ItemStack> search = new ArrayList<>();
        this.displayItemsGenerator.accept(parameters, (stack, visibility) -> {
            if (stack.getCount() != 1) {
                throw new IllegalArgumentException("Stack size must be exactly 1");
            }
            // The game adds a stack only if its item is enabled by the parameters' feature flags;
            // this stub ignores enabledFeatures and keeps every accepted stack.
            boolean toTab = visibility != TabVisibility.SEARCH_TAB_ONLY;
            boolean toSearch = visibility != TabVisibility.PARENT_TAB_ONLY;
            // The game throws only when a stack meant for the parent tab is already there and
            // quietly skips a repeat in the search list. Here a repeat in either list throws, so
            // PARENT_AND_SEARCH_TABS followed by SEARCH_TAB_ONLY for the same stack fails.
            if (toTab && contains(tab, stack) || toSearch && contains(search, stack)) {
                throw new IllegalStateException("Accidentally adding the same item stack twice "
                        + stack + " to a creative mode tab: " + this.displayName.getString());
            }
            if (toTab) {
                tab.add(stack);
            }
            if (toSearch) {
                search.add(stack);
            }
        });
        this.displayItems = Collections.unmodifiableList(tab);
        this.searchTabDisplayItems = Collections.unmodifiableList(search);
    }

    private static boolean contains(List<ItemStack> stacks, ItemStack stack) {
        for (ItemStack other : stacks) {
            if (ItemStack.isSameItemSameComponents(other, stack)) {
                return true;
            }
        }
        return false;
    }

    public Collection<ItemStack> getDisplayItems() {
        return this.displayItems;
    }

    public Collection<ItemStack> getSearchTabDisplayItems() {
        return this.searchTabDisplayItems;
    }

    public boolean contains(ItemStack stack) {
        return contains(this.searchTabDisplayItems, stack);
    }

    public record ItemDisplayParameters(FeatureFlagSet enabledFeatures, boolean hasPermissions,
            HolderLookup.Provider holders) {
    }

    @FunctionalInterface
    public interface DisplayItemsGenerator {
        void accept(ItemDisplayParameters parameters, Output output);
    }

    public enum TabVisibility {
        PARENT_AND_SEARCH_TABS,
        PARENT_TAB_ONLY,
        SEARCH_TAB_ONLY
    }

    @FunctionalInterface
    public interface Output {
        void accept(ItemStack stack, TabVisibility visibility);

        default void accept(ItemStack stack) {
            accept(stack, TabVisibility.PARENT_AND_SEARCH_TABS);
        }

        default void accept(ItemLike item, TabVisibility visibility) {
            accept(new ItemStack(item), visibility);
        }

        default void accept(ItemLike item) {
            accept(new ItemStack(item), TabVisibility.PARENT_AND_SEARCH_TABS);
        }

        default void acceptAll(Collection<ItemStack> stacks, TabVisibility visibility) {
            stacks.forEach(stack -> accept(stack, visibility));
        }

        default void acceptAll(Collection<ItemStack> stacks) {
            acceptAll(stacks, TabVisibility.PARENT_AND_SEARCH_TABS);
        }
    }

    public static class Builder {
        private Component displayName = Component.empty();
        private Supplier<ItemStack> iconGenerator = () -> ItemStack.EMPTY;
        private DisplayItemsGenerator displayItemsGenerator = (parameters, output) -> {
        };
        private final List<ResourceLocation> tabsBefore = new ArrayList<>();
        private final List<ResourceLocation> tabsAfter = new ArrayList<>();

        public Builder title(Component title) {
            this.displayName = title;
            return this;
        }

        public Builder icon(Supplier<ItemStack> icon) {
            this.iconGenerator = icon;
            return this;
        }

        public Builder displayItems(DisplayItemsGenerator generator) {
            this.displayItemsGenerator = generator;
            return this;
        }

        public Builder withTabsBefore(ResourceLocation... tabs) {
            this.tabsBefore.addAll(List.of(tabs));
            return this;
        }

        @SafeVarargs
        public final Builder withTabsBefore(ResourceKey<CreativeModeTab>... tabs) {
            for (ResourceKey<CreativeModeTab> tab : tabs) {
                this.tabsBefore.add(tab.location());
            }
            return this;
        }

        public Builder withTabsAfter(ResourceLocation... tabs) {
            this.tabsAfter.addAll(List.of(tabs));
            return this;
        }

        public CreativeModeTab build() {
            return new CreativeModeTab(this);
        }
    }
}
