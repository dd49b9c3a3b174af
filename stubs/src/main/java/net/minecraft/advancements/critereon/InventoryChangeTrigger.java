// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.advancements.critereon;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.advancements.Criterion;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public class InventoryChangeTrigger extends SimpleCriterionTrigger<InventoryChangeTrigger.TriggerInstance> {
    @Override
    public Codec<TriggerInstance> codec() {
        return TriggerInstance.CODEC;
    }

    /** Fires for the changed stack: an instance passes when every item predicate finds a match in the inventory. */
    public void trigger(ServerPlayer player, Inventory inventory, ItemStack changed) {
        // Unlike Minecraft, this stub always gathers every non-empty slot and tests each predicate
        // against all of them, and it keeps no slot-count conditions (occupied, full, empty).
        // Minecraft tests only the changed stack when there is one item predicate.
        List<ItemStack> stacks = new ArrayList<>();
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (!stack.isEmpty()) {
                stacks.add(stack);
            }
        }
        if (!changed.isEmpty() && !stacks.contains(changed)) {
            stacks.add(changed);
        }
        trigger(player, instance -> instance.matches(stacks));
    }

    public record TriggerInstance(Optional<ContextAwarePredicate> player, List<ItemPredicate> items)
            implements SimpleCriterionTrigger.SimpleInstance {
        public static final Codec<TriggerInstance> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                ContextAwarePredicate.CODEC.optionalFieldOf("player").forGetter(TriggerInstance::player),
                ItemPredicate.CODEC.listOf().optionalFieldOf("items", List.of()).forGetter(TriggerInstance::items)
        ).apply(instance, TriggerInstance::new));

        public static Criterion<TriggerInstance> hasItems(ItemPredicate.Builder... items) {
            List<ItemPredicate> built = new ArrayList<>();
            for (ItemPredicate.Builder item : items) {
                built.add(item.build());
            }
            return CriteriaTriggers.INVENTORY_CHANGED.createCriterion(new TriggerInstance(Optional.empty(), List.copyOf(built)));
        }

        public static Criterion<TriggerInstance> hasItems(ItemLike... items) {
            ItemPredicate.Builder[] builders = new ItemPredicate.Builder[items.length];
            for (int i = 0; i < items.length; i++) {
                builders[i] = ItemPredicate.Builder.item().of(items[i]);
            }
            return hasItems(builders);
        }

        public boolean matches(List<ItemStack> stacks) {
            for (ItemPredicate item : items) {
                if (stacks.stream().noneMatch(item::test)) {
                    return false;
                }
            }
            return true;
        }
    }
}
