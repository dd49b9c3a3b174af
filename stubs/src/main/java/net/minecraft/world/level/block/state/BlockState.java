// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level.block.state;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

public class BlockState extends BlockBehaviour.BlockStateBase {
    /** {"Name": block id, "Properties": {name: value}}; properties left out keep the block's default. */
    public static final Codec<BlockState> CODEC = Codec.lazyInitialized(() -> RecordCodecBuilder.create(instance -> instance.group(
            BuiltInRegistries.BLOCK.byNameCodec().fieldOf("Name").forGetter(BlockState::getBlock),
            Codec.unboundedMap(Codec.STRING, Codec.STRING).optionalFieldOf("Properties", Map.of()).forGetter(BlockState::propertyNames)
    ).apply(instance, BlockState::withNames)));

    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) {
        super(owner, values);
    }

    @Override
    protected BlockState asState() {
        return this;
    }

    private Map<String, String> propertyNames() {
        Map<String, String> names = new LinkedHashMap<>();
        getValues().forEach((property, value) -> names.put(property.getName(), name(property, value)));
        return names;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String name(Property<T> property, Comparable<?> value) {
        return property.getName((T) value);
    }

    private static BlockState withNames(Block block, Map<String, String> names) {
        BlockState state = block.defaultBlockState();
        for (Map.Entry<String, String> entry : names.entrySet()) {
            state = with(state, block.getStateDefinition().getProperty(entry.getKey()), entry.getValue());
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState with(BlockState state, Property<T> property, String value) {
        return property == null ? state : property.getValue(value).map(parsed -> state.setValue(property, parsed)).orElse(state);
    }
}
