package net.norralix.quasium.recipe;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.norralix.quasium.item.EssenceBottleItem;

/**
 * A data-driven mixing recipe: a bottle of one kind of essence holding at least ml, plus the
 * catalyst item, gives the result item.
 *
 * essence: the ESSENCE_TYPE string (mint, berry, …)
 * ml: drawn from the bottle per run
 * catalyst: the item used alongside the bottle
 * result: the item produced
 * research: optional research tied to the recipe
 */
public record MixingRecipe(String essence, int ml, Item catalyst, Item result,
                           Optional<ResourceLocation> research) {
    /**
     * ml must be a positive integer, catalyst and result must be registered item ids, and research
     * may be left out.
     */
    public static final Codec<MixingRecipe> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.fieldOf("essence").forGetter(MixingRecipe::essence),
            ExtraCodecs.POSITIVE_INT.fieldOf("ml").forGetter(MixingRecipe::ml),
            BuiltInRegistries.ITEM.byNameCodec().fieldOf("catalyst").forGetter(MixingRecipe::catalyst),
            BuiltInRegistries.ITEM.byNameCodec().fieldOf("result").forGetter(MixingRecipe::result),
            ResourceLocation.CODEC.optionalFieldOf("research").forGetter(MixingRecipe::research)
    ).apply(instance, MixingRecipe::new));

    public boolean matches(ItemStack bottle, ItemStack catalystStack) {
        // The essence type is compared as an exact string. The bottle must hold at least ml, so a
        // bottle with more still matches.
        return EssenceBottleItem.typeOf(bottle).equals(essence)
                && EssenceBottleItem.amountOf(bottle) >= ml
                && catalystStack.is(catalyst);
    }

    /** The bottle after this recipe draws ml out of it. */
    public ItemStack drain(ItemStack bottle) {
        // Only ml is removed per run. Whatever is left stays in the returned bottle.
        return EssenceBottleItem.drained(bottle, ml);
    }

    /** A bottle holding exactly the essence and amount this recipe draws. */
    public ItemStack bottle() {
        // A bottle holding exactly the essence type and the ml this recipe draws.
        return EssenceBottleItem.of(essence, ml);
    }
}
