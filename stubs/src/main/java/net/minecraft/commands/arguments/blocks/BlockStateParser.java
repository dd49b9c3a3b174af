// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.commands.arguments.blocks;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class BlockStateParser {
    private BlockStateParser() {
    }

    public static BlockResult parseForBlock(HolderLookup<Block> lookup, String input, boolean allowNbt) throws CommandSyntaxException {
        return parseForBlock(lookup, new StringReader(input), allowNbt);
    }

    public static BlockResult parseForBlock(HolderLookup<Block> lookup, StringReader reader, boolean allowNbt) throws CommandSyntaxException {
        int start = reader.getCursor();
        StringBuilder idText = new StringBuilder();
        while (reader.canRead() && ResourceLocation.isAllowedInResourceLocation(reader.peek())) idText.append(reader.read());
        ResourceLocation id = ResourceLocation.tryParse(idText.toString());
        if (id == null) {
            reader.setCursor(start);
            throw CommandSyntaxException.error("Invalid block id '" + idText + "'", reader);
        }
        Optional<Holder.Reference<Block>> block = lookup.get(ResourceKey.create(Registries.BLOCK, id));
        if (block.isEmpty()) {
            reader.setCursor(start);
            throw CommandSyntaxException.error("Unknown block type '" + id + "'", reader);
        }
        BlockState state = block.get().value().defaultBlockState();
        Map<Property<?>, Comparable<?>> properties = new LinkedHashMap<>();
        if (reader.canRead() && reader.peek() == '[') {
            reader.skip();
            reader.skipWhitespace();
            while (reader.canRead() && reader.peek() != ']') {
                reader.skipWhitespace();
                int keyStart = reader.getCursor();
                String key = reader.readString();
                Property<?> property = block.get().value().getStateDefinition().getProperty(key);
                if (property == null) {
                    reader.setCursor(keyStart);
                    throw CommandSyntaxException.error("Block " + id + " does not have property '" + key + "'", reader);
                }
                if (properties.containsKey(property)) {
                    reader.setCursor(keyStart);
                    throw CommandSyntaxException.error("Property '" + key + "' can only be set once for block " + id, reader);
                }
                reader.skipWhitespace();
                reader.expect('=');
                reader.skipWhitespace();
                int valueStart = reader.getCursor();
                String value = reader.readString();
                state = setValue(state, property, value, id, reader, valueStart, properties);
                reader.skipWhitespace();
                if (reader.canRead() && reader.peek() == ',') {
                    reader.skip();
                } else if (!reader.canRead() || reader.peek() != ']') {
                    throw CommandSyntaxException.error("Expected end of properties", reader);
                }
            }
            if (!reader.canRead()) throw CommandSyntaxException.error("Expected end of properties", reader);
            reader.skip();
        }
        CompoundTag nbt = null;
        if (reader.canRead() && reader.peek() == '{') {
            if (!allowNbt) throw CommandSyntaxException.error("Block entity data is not allowed here", reader);
            // Block entity data always fails in this stub, even when allowNbt is true, whereas
            // Minecraft parses it into the result's nbt field.
            throw CommandSyntaxException.error("Block entity data is not read by the stand-in", reader);
        }
        // Any character left after the state makes this stub fail, whereas Minecraft's parser
        // stops there and leaves the rest of the reader to its caller.
        if (reader.canRead()) throw CommandSyntaxException.error("Unexpected trailing data after block state", reader);
        return new BlockResult(state, properties, nbt);
    }

    private static <T extends Comparable<T>> BlockState setValue(BlockState state, Property<T> property, String value, ResourceLocation id,
                                                                StringReader reader, int valueStart, Map<Property<?>, Comparable<?>> properties)
            throws CommandSyntaxException {
        Optional<T> parsed = property.getValue(value);
        if (parsed.isEmpty()) {
            reader.setCursor(valueStart);
            throw CommandSyntaxException.error("Block " + id + " does not accept '" + value + "' for " + property.getName() + " property", reader);
        }
        properties.put(property, parsed.get());
        return state.setValue(property, parsed.get());
    }

    public record BlockResult(BlockState blockState, Map<Property<?>, Comparable<?>> properties, CompoundTag nbt) {
    }
}
