// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.client.renderer.block;

import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockState;

public class BlockModelShaper {
    // The model of a block state: the block's id with its property values (name=value, comma separated) as the variant.
    public static ModelResourceLocation stateToModelLocation(BlockState state) {
        StringBuilder variant = new StringBuilder();
        state.getValues().forEach((property, value) -> {
            if (!variant.isEmpty()) variant.append(',');
            variant.append(property.getName()).append('=').append(valueName(property, value));
        });
        return new ModelResourceLocation(BuiltInRegistries.BLOCK.getKey(state.getBlock()), variant.toString());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static String valueName(net.minecraft.world.level.block.state.properties.Property property, Comparable value) {
        return property.getName(value);
    }
}
