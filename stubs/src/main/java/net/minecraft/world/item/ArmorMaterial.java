// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.item;

import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.crafting.Ingredient;

/** What a set of armor is made of: defense per piece, enchantability, sound, repair item, texture layers. */
public record ArmorMaterial(Map<ArmorItem.Type, Integer> defense, int enchantmentValue, Holder<SoundEvent> equipSound,
        Supplier<Ingredient> repairIngredient, List<Layer> layers, float toughness, float knockbackResistance) {

    public int getDefense(ArmorItem.Type type) {
        return this.defense.getOrDefault(type, 0);
    }

    /** One texture layer of the worn armor, read from textures/models/armor/. */
    public static final class Layer {
        private final ResourceLocation assetName;
        private final String suffix;
        private final boolean dyeable;

        public Layer(ResourceLocation assetName) {
            this(assetName, "", false);
        }

        public Layer(ResourceLocation assetName, String suffix, boolean dyeable) {
            this.assetName = assetName;
            this.suffix = suffix;
            this.dyeable = dyeable;
        }

        public ResourceLocation texture(boolean innerModel) {
            return ResourceLocation.fromNamespaceAndPath(this.assetName.getNamespace(),
                    "textures/models/armor/" + this.assetName.getPath() + "_layer_" + (innerModel ? 2 : 1)
                            + this.suffix + ".png");
        }

        public boolean dyeable() {
            return this.dyeable;
        }
    }
}
