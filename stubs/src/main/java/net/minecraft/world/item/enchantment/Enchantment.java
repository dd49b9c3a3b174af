// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.item.enchantment;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;

/**
 * An enchantment (a datapack registry entry): its name and top level. What it does is keyed
 * on its registry key in EnchantmentHelper.
 */
public record Enchantment(Component description, int maxLevel) {
    public static final Codec<Enchantment> DIRECT_CODEC = RecordCodecBuilder.create(instance -> instance.group(
            ComponentSerialization.CODEC.fieldOf("description").forGetter(Enchantment::description),
            Codec.intRange(1, 255).fieldOf("max_level").forGetter(Enchantment::maxLevel)
    ).apply(instance, Enchantment::new));

    public int getMaxLevel() {
        return this.maxLevel;
    }
}
