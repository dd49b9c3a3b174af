// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level.storage.loot.entries;

import com.mojang.serialization.MapCodec;

/** A kind of loot entry, by the codec that reads and writes it. */
public class LootPoolEntryType {
    private final MapCodec<? extends LootPoolEntryContainer> codec;

    public LootPoolEntryType(MapCodec<? extends LootPoolEntryContainer> codec) {
        this.codec = codec;
    }

    public MapCodec<? extends LootPoolEntryContainer> codec() {
        return codec;
    }
}
