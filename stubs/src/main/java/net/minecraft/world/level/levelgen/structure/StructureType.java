// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level.levelgen.structure;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

/** A kind of structure, by its codec. */
public interface StructureType<S extends Structure> {
    StructureType<JigsawStructure> JIGSAW = Registry.register(BuiltInRegistries.STRUCTURE_TYPE, "jigsaw",
            (StructureType<JigsawStructure>) () -> JigsawStructure.CODEC);

    MapCodec<S> codec();
}
