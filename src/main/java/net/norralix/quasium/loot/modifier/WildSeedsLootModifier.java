/*
 * Adds one stack of the configured seed item to each generated loot list, with strength, yield and
 * quality stars rolled onto it; the codec supplies both the loot conditions and the item, and
 * rollStars is public so other code can star seeds the same way.
 */
package net.norralix.quasium.loot.modifier;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.neoforged.neoforge.common.loot.LootModifier;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.selection.SelectionConfig;
import net.norralix.quasium.selection.genetics.Genetics;

/**
 * Adds one stack of wild seeds with randomly rolled star ratings to the generated loot.
 */
public class WildSeedsLootModifier extends LootModifier {

    /**
     * Decodes the usual loot conditions through codecStart plus the seed item from the "item"
     * field by registry name; encoding writes the stored item back.
     */
    public static final MapCodec<WildSeedsLootModifier> CODEC = RecordCodecBuilder.mapCodec(inst -> codecStart(inst).and(BuiltInRegistries.ITEM.byNameCodec()
                                                                                        .fieldOf("item")
                                                                                        .forGetter(m -> m.seeds))
                                                                                       .apply(inst, WildSeedsLootModifier::new));

    private final Item seeds;

    public WildSeedsLootModifier(LootItemCondition[] conditions, Item seeds) {
        super(conditions);
        this.seeds = seeds;
    }

    /** Roll wild strength, yield and quality stars onto a stack of seeds. */
    public static ItemStack rollStars(ItemStack seeds, RandomSource random) {
        // The three stars use the same configured weights but separate wildStars calls, so each is
        // rolled on its own.
        List<? extends Integer> weights = SelectionConfig.WILD_SEED_STAR_WEIGHTS.get();
        seeds.set(ModDataComponents.TOBACCO_STRENGTH_STARS.get(), Genetics.wildStars(random, weights));
        seeds.set(ModDataComponents.TOBACCO_YIELD_STARS.get(), Genetics.wildStars(random, weights));
        seeds.set(ModDataComponents.TOBACCO_QUALITY_STARS.get(), Genetics.wildStars(random, weights));
        // The given stack is changed in place and returned.
        return seeds;
    }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        // A fresh single-item stack is made on each application, so every loot roll gets its own
        // stars from the context's random source.
        generatedLoot.add(rollStars(new ItemStack(this.seeds), context.getRandom()));
        return generatedLoot;
    }

    @Override
    public MapCodec<? extends WildSeedsLootModifier> codec() {
        return CODEC;
    }
}
