// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;

/** An egg that spawns one entity type; every egg made is known, so byId finds it. */
public class SpawnEggItem extends Item {
    private static final List<SpawnEggItem> EGGS = new ArrayList<>();

    private final EntityType<? extends Mob> defaultType;
    private final int backgroundColor;
    private final int highlightColor;

    /** The type may be null for an egg whose type is registered later; it then overrides getType. */
    public SpawnEggItem(EntityType<? extends Mob> type, int backgroundColor, int highlightColor, Item.Properties properties) {
        super(properties);
        this.defaultType = type;
        this.backgroundColor = backgroundColor;
        this.highlightColor = highlightColor;
        synchronized (EGGS) {
            EGGS.add(this);
        }
    }

    public static SpawnEggItem byId(EntityType<?> type) {
        if (type == null) {
            return null;
        }
        synchronized (EGGS) {
            for (SpawnEggItem egg : EGGS) {
                if (egg.getType(ItemStack.EMPTY) == type) {
                    return egg;
                }
            }
        }
        return null;
    }

    public static Iterable<SpawnEggItem> eggs() {
        synchronized (EGGS) {
            return List.copyOf(EGGS);
        }
    }

    public int getColor(int layer) {
        return layer == 0 ? this.backgroundColor : this.highlightColor;
    }

    protected EntityType<?> getDefaultType() {
        return this.defaultType;
    }

    public EntityType<?> getType(ItemStack stack) {
        return getDefaultType();
    }
}
