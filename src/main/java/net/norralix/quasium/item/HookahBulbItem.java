package net.norralix.quasium.item;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.hookah.HookahBulbVariant;

/**
 * Block item for a hookah bulb. The item remembers its {@link HookahBulbVariant}, and its default
 * instance carries the variant name as a data component.
 */
public class HookahBulbItem extends BlockItem {
    /**
     * Fixed at construction; every stack of this item shares it.
     */
    private final HookahBulbVariant variant;

    public HookahBulbItem(Block block, HookahBulbVariant variant, Properties properties) {
        super(block, properties);
        this.variant = variant;
    }

    public HookahBulbVariant getVariant() {
        return variant;
    }

    @Override
    public ItemStack getDefaultInstance() {
        ItemStack stack = super.getDefaultInstance();
        // Stacks built through the default instance carry the variant name as a data component.
        stack.set(ModDataComponents.HOOKAH_BULB_VARIANT.get(), variant.getName());
        return stack;
    }
}
