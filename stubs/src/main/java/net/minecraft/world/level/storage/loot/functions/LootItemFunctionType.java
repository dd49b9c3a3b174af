// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level.storage.loot.functions;

import com.mojang.serialization.MapCodec;

/** A kind of loot function, by the codec that reads and writes it. */
public class LootItemFunctionType<T extends LootItemFunction> {
    private final MapCodec<T> codec;

    public LootItemFunctionType(MapCodec<T> codec) {
        this.codec = codec;
    }

    public MapCodec<T> codec() {
        return codec;
    }
}
