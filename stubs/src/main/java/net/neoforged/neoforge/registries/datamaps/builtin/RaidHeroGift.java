// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.neoforge.registries.datamaps.builtin;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.loot.LootTable;

/** The loot table a villager of a profession throws to a Hero of the Village. */
public record RaidHeroGift(ResourceKey<LootTable> lootTable) {
    public static final Codec<RaidHeroGift> CODEC = RecordCodecBuilder.create(inst -> inst.group(
            ResourceLocation.CODEC.xmap(id -> ResourceKey.create(Registries.LOOT_TABLE, id), ResourceKey::location)
                    .fieldOf("loot_table").forGetter(RaidHeroGift::lootTable))
            .apply(inst, RaidHeroGift::new));
}
