// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level.levelgen.structure.placement;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

/** How the starts of a structure set are spread over the world; written with its "type" (random spread only). */
public abstract class StructurePlacement {
    public static final Codec<StructurePlacement> CODEC = Codec.STRING.dispatch("type", StructurePlacement::type, StructurePlacement::codecOf);

    private final int salt;

    protected StructurePlacement(int salt) {
        this.salt = salt;
    }

    public int salt() {
        return salt;
    }

    protected abstract String type();

    private static MapCodec<? extends StructurePlacement> codecOf(String type) {
        return type.equals("minecraft:random_spread") ? RandomSpreadStructurePlacement.CODEC : null;
    }
}
