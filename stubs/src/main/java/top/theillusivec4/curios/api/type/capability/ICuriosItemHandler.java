// Stand-in for top.theillusivec4 (not served by any registry): only what quasium calls.
package top.theillusivec4.curios.api.type.capability;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.SlotResult;

/** One entity's curio slots: slot identifier to the stacks worn there. */
public class ICuriosItemHandler {
    private final LivingEntity wearer;
    private final Map<String, List<ItemStack>> slots = new LinkedHashMap<>();

    public ICuriosItemHandler(LivingEntity wearer) {
        this.wearer = wearer;
    }

    public LivingEntity getWearer() {
        return wearer;
    }

    public Map<String, List<ItemStack>> getCurios() {
        // Gives plain stack lists per slot, where Curios gives a stacks handler object for each
        // slot.
        return slots;
    }

    public void setEquippedCurio(String identifier, int index, ItemStack stack) {
        // Slots and indexes that don't exist are made and padded with empty stacks, and onUnequip
        // and onEquip run at once; Curios sets only slots the entity has and fires these hooks
        // from the entity tick.
        List<ItemStack> list = slots.computeIfAbsent(identifier, id -> new ArrayList<>());
        while (list.size() <= index) {
            list.add(ItemStack.EMPTY);
        }
        ItemStack previous = list.set(index, stack);
        SlotContext context = new SlotContext(identifier, wearer, index, false, true);
        if (previous.getItem() instanceof ICurioItem curio && !previous.isEmpty()) {
            curio.onUnequip(context, stack, previous);
        }
        if (stack.getItem() instanceof ICurioItem curio && !stack.isEmpty()) {
            curio.onEquip(context, previous, stack);
        }
    }

    public Optional<SlotResult> findFirstCurio(Item item) {
        return findFirstCurio(stack -> stack.is(item));
    }

    public Optional<SlotResult> findFirstCurio(Predicate<ItemStack> filter) {
        List<SlotResult> found = findCurios(filter);
        return found.isEmpty() ? Optional.empty() : Optional.of(found.get(0));
    }

    public List<SlotResult> findCurios(Predicate<ItemStack> filter) {
        List<SlotResult> out = new ArrayList<>();
        for (Map.Entry<String, List<ItemStack>> entry : slots.entrySet()) {
            List<ItemStack> stacks = entry.getValue();
            for (int i = 0; i < stacks.size(); i++) {
                ItemStack stack = stacks.get(i);
                if (!stack.isEmpty() && filter.test(stack)) {
                    out.add(new SlotResult(new SlotContext(entry.getKey(), wearer, i, false, true), stack));
                }
            }
        }
        return out;
    }

    public boolean isEquipped(Item item) {
        return findFirstCurio(item).isPresent();
    }

    /** Runs curioTick for every worn curio item. */
    public void tick() {
        for (SlotResult result : findCurios(stack -> stack.getItem() instanceof ICurioItem)) {
            ((ICurioItem) result.stack().getItem()).curioTick(result.slotContext(), result.stack());
        }
    }
}
