// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level.levelgen.structure;

import com.mojang.serialization.MapCodec;

/** A kind of structure, by its codec. */
public interface StructureType<S extends Structure> {
    MapCodec<S> codec();
}
