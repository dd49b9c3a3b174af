// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.neoforge.common.crafting;

import java.util.stream.Stream;
import net.minecraft.world.item.ItemStack;

/** An ingredient that tests stacks by its own rule. */
public interface ICustomIngredient {
    boolean test(ItemStack stack);

    /** The stacks shown for it (and matched by it). */
    Stream<ItemStack> getItems();

    /** Simple ingredients depend only on the item, not on the stack's data. */
    boolean isSimple();

    IngredientType<?> getType();
}
