// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.stats;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public class Stats {
    public static final StatType<Block> BLOCK_MINED = new StatType<>("mined");
    public static final StatType<Item> ITEM_CRAFTED = new StatType<>("crafted");
    public static final StatType<Item> ITEM_USED = new StatType<>("used");
    public static final StatType<EntityType<?>> ENTITY_KILLED = new StatType<>("killed");
    public static final StatType<ResourceLocation> CUSTOM = new StatType<>("custom");

    /**
     * Not put into CUSTOM in this stub, unlike the public Stats, so CUSTOM.contains is false until
     * CUSTOM.get runs.
     */
    public static final ResourceLocation TIME_SINCE_REST = ResourceLocation.withDefaultNamespace("time_since_rest");
    public static final ResourceLocation TIME_SINCE_DEATH = ResourceLocation.withDefaultNamespace("time_since_death");

    private Stats() {
    }
}
