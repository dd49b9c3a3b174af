// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.item.enchantment;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Holder;

public final class ItemEnchantments {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(Map.of(), true);

    private final Map<Holder<Enchantment>, Integer> enchantments;
    private final boolean showInTooltip;

    /**
     * No level range check here, unlike Minecraft, whose constructor throws
     * IllegalArgumentException for any level below 0 or above 255.
     */
    ItemEnchantments(Map<Holder<Enchantment>, Integer> enchantments, boolean showInTooltip) {
        this.enchantments = enchantments;
        this.showInTooltip = showInTooltip;
    }

    public int getLevel(Holder<Enchantment> enchantment) {
        for (Map.Entry<Holder<Enchantment>, Integer> entry : this.enchantments.entrySet()) {
            // Also matches a different holder wrapping the same enchantment object, whereas
            // Minecraft looks the holder up by equality alone.
            if (entry.getKey().equals(enchantment) || entry.getKey().value() == enchantment.value()) return entry.getValue();
        }
        return 0;
    }

    public Set<Holder<Enchantment>> keySet() {
        return this.enchantments.keySet();
    }

    public Set<Map.Entry<Holder<Enchantment>, Integer>> entrySet() {
        return this.enchantments.entrySet();
    }

    public int size() {
        return this.enchantments.size();
    }

    public boolean isEmpty() {
        return this.enchantments.isEmpty();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ItemEnchantments o && o.enchantments.equals(this.enchantments) && o.showInTooltip == this.showInTooltip;
    }

    @Override
    public int hashCode() {
        return this.enchantments.hashCode() * 31 + (this.showInTooltip ? 1 : 0);
    }

    public static class Mutable {
        private final Map<Holder<Enchantment>, Integer> enchantments = new LinkedHashMap<>();
        private final boolean showInTooltip;

        public Mutable(ItemEnchantments base) {
            this.enchantments.putAll(base.enchantments);
            this.showInTooltip = base.showInTooltip;
        }

        public void set(Holder<Enchantment> enchantment, int level) {
            if (level <= 0) this.enchantments.remove(enchantment);
            else this.enchantments.put(enchantment, level);
        }

        public void upgrade(Holder<Enchantment> enchantment, int level) {
            if (level > 0) this.enchantments.merge(enchantment, level, Integer::max);
        }

        public int getLevel(Holder<Enchantment> enchantment) {
            return this.enchantments.getOrDefault(enchantment, 0);
        }

        public ItemEnchantments toImmutable() {
            return new ItemEnchantments(Map.copyOf(this.enchantments), this.showInTooltip);
        }
    }
}
