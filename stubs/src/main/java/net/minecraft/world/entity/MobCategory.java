// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.entity;

import com.mojang.serialization.Codec;
import net.minecraft.util.StringRepresentable;

/**
 * Minecraft's MobCategory also takes a despawn distance for each category; this stub's constructor
 * takes none and has no despawn-distance getters.
 */
public enum MobCategory implements StringRepresentable {
    MONSTER("monster", 70, false, false),
    CREATURE("creature", 10, true, true),
    AMBIENT("ambient", 15, true, false),
    AXOLOTLS("axolotls", 5, true, false),
    UNDERGROUND_WATER_CREATURE("underground_water_creature", 5, true, false),
    WATER_CREATURE("water_creature", 5, true, false),
    WATER_AMBIENT("water_ambient", 20, true, false),
    MISC("misc", -1, true, true);

    public static final Codec<MobCategory> CODEC = StringRepresentable.fromEnum(MobCategory::values);

    private final String name;
    private final int max;
    private final boolean isFriendly;
    private final boolean isPersistent;

    MobCategory(String name, int max, boolean isFriendly, boolean isPersistent) {
        this.name = name;
        this.max = max;
        this.isFriendly = isFriendly;
        this.isPersistent = isPersistent;
    }

    public String getName() {
        return this.name;
    }

    @Override
    public String getSerializedName() {
        return this.name;
    }

    public int getMaxInstancesPerChunk() {
        return this.max;
    }

    public boolean isFriendly() {
        return this.isFriendly;
    }

    public boolean isPersistent() {
        return this.isPersistent;
    }
}
